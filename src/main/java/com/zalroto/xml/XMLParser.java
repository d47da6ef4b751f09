package com.zalroto.xml;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Parses and validates one XML document against XML Schema when constructed, then offers lookups
 * on the resulting DOM. Each instance owns its factory and error handler, so settings do not leak
 * between parsers.
 */
public class XMLParser
{
    /**
     * Hold the parser document
     */
    private Document document;

    /**
     * Hold the XML document factory
     */
    private DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

    /**
     * Hold the error handler
     */
    private XMLErrorHandler errhandler = new XMLErrorHandler();

    /**
     * Constructor 
     *
     * This parser will use the schema definition specified by the XMLSchema-instance namespace
     *   without local definition. (xsi:schemaLocation)
     *
     * Any errors will be logged and then thrown.
     * 
     * @param xmlSource the location of the xml source file. This represents either a file on 
     *    the file system, or an embedded resource on the module classpath.
     *
     * @throws Throwable - (IOException, ParserConfigurationException, SAXException) 
     */
    public XMLParser( String xmlSource )
        throws IOException, ParserConfigurationException, SAXException
    {
        // Fail-fast: the first parser warning or error is logged and thrown.
        this( xmlSource, true );
    }

    /**
     * Constructor 
     *
     * This parser will use the schema definition specified by the XMLSchema-instance namespace
     *   without local definition. (xsi:schemaLocation)
     *
     * @param xmlSource the location of the xml source file. This represents either a file on 
     *    the file system, or an embedded resource on the module classpath.
     * @param failFast whether the parsing should throw exceptions as 
     *      they happen or queue message for later consumption
     *
     * @throws Throwable - (IOException, ParserConfigurationException, SAXException) 
     */
    public XMLParser( String xmlSource, boolean failFast )
        throws IOException, ParserConfigurationException, SAXException
    {
        // Without a schema source the document must name its own schema through
        // xsi:schemaLocation.
        this( xmlSource, null, failFast );
    }

    /**
     * Construct the parser 
     *
     * @param xmlSource the location of the xml source file. This represents either a file on 
     *    the file system, or an embedded resource on the module classpath.
     * @param schemaSource the schema definition of the XML file
     * @param failFast whether the parsing should throw exceptions as 
     *      they happen or queue message for later consumption
     *
     * @throws Throwable - (IOException, ParserConfigurationException, SAXException) 
     */
    public XMLParser( String xmlSource, String schemaSource, boolean failFast )
        throws IOException, ParserConfigurationException, SAXException
    {
        // validate input arguments
        if ( xmlSource == null )
        {
            throw new IllegalArgumentException( "Null xml data source is not allowed" );
        }

        // set log-only mode if requested
        if ( ! failFast )
        {
            // Must happen before parsing, since the handler's list stays null otherwise. The check
            // after parsing tests failFast first so it never reads that null list.
            errhandler.initExceptionLog();
        }

        // configure document builder factory
        factory.setNamespaceAware( true );
        // Validation plus the schema language below means checking against XML Schema instead of a
        // DTD.
        factory.setValidating( true );
        factory.setAttribute( "http://java.sun.com/xml/jaxp/properties/schemaLanguage", 
            "http://www.w3.org/2001/XMLSchema" );

        // do not resolve external entities
        factory.setFeature( "http://xml.org/sax/features/external-general-entities", false );
        factory.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );

        // specify the schema source if it is not defined in the XML document
        if ( schemaSource != null )
        {
            // The schema is looked up on the system class path only, not on the file system as the
            // XML source is.
            factory.setAttribute( "http://java.sun.com/xml/jaxp/properties/schemaSource", 
                ClassLoader.getSystemResourceAsStream( schemaSource ));
        }

        // build document using the logging error handler
        DocumentBuilder builder   = factory.newDocumentBuilder();
        builder.setErrorHandler( errhandler );

        // look in the file system
        File f = new File( xmlSource );
        // An existing file wins over a class path resource of the same name. If neither exists,
        // the resource stream is null and DocumentBuilder.parse rejects it with
        // IllegalArgumentException.
        if ( f.exists() )
        {
            document = builder.parse( f );
        }
        else
        {
            // else look in the module-relative system resources
            document = builder.parse( ClassLoader.getSystemResourceAsStream( xmlSource ));
        }
        
        // if any errors were logged (and we are not in fail-fast mode)
        if ( ! failFast && errhandler.getExceptionLogs().size() > 0 )
        {
            // In log-only mode every problem is gathered first, then reported together in one
            // exception with one message per line.
            StringBuffer sb = new StringBuffer( "The following parser errors were found: \n" );
            for ( Exception ex : errhandler.getExceptionLogs() )
            {
                sb.append( ex.getMessage());
                sb.append( "\n" );
            }
            throw new SAXException( sb.toString());
        }
    }

    /**
     * Method getRootNode
     * 
     * @return the root node of the XML document
     */
    public final Node getRootNode( String tagName )
    {
        Node node = null;

        // if a tagName is passed in
        if ( tagName != null )
        {
            // Searches the whole document, not only the top level, so the tag must occur exactly
            // once anywhere. Zero or several matches throw.
            NodeList nodes = document.getElementsByTagName( tagName );
            // if not exactly one root node was detected
            if ( nodes.getLength() > 1 || nodes.getLength() < 1 )
            {
                throw new RuntimeException( "Single node " + tagName + " is required" );
            }
            else
            {
                // else get the first node
                node = nodes.item( 0 );
            }
        }
        else
        {
            throw new IllegalArgumentException( "Illegal argument - tag name is null" );
        }

        return node;
    }

    /**
     * Method getChildNodes
     *
     * @param node is the node to find children for
     * @param tagName is the tag name of the child node
     * 
     * @return the children node of this node with the specified tag name
     */
    public final ArrayList<Node> getChildNodes( Node node, String tagName )
    {
        ArrayList<Node> nodeList = new ArrayList<Node>();
        // iterate through all children of the current node
        if ( tagName != null )
        {
            // Only direct children are checked, matched by node name as written, prefix included.
            // Text and comment nodes never match an element name, and an empty list means no
            // match.
            NodeList nodes = node.getChildNodes();
            for ( int i = 0; i < nodes.getLength(); i++ ) 
            {
                Node childNode = nodes.item( i );
    
                if ( childNode.getNodeName().equals( tagName ) )
                {
                    nodeList.add( childNode );
                }
            }
        }
        else
        {
            throw new IllegalArgumentException( "Illegal argument - tag name is null" );
        }

        return nodeList;
    }

    /**
     * Method getChildNode
     *
     * @param node is the node to find children for
     * @param tagName is the tag name of the child node
     * 
     * @return the single child node of this node with the specified tag name
     */
    public final Node getChildNode( Node node, String tagName )
    {
        Node n = null;
        if ( tagName != null )
        {
            // Null stands for both no match and more than one match, so callers cannot tell them
            // apart.
            ArrayList<Node> nodeList = getChildNodes( node, tagName );
            if ( nodeList.size() == 1 )
            {
                n = nodeList.get( 0 );
            }
        }
        else
        {
            throw new IllegalArgumentException( "Illegal argument - tag name is null" );
        }
        return n;
    }

    /**
     * Method getBooleanAttributeValue
     *
     * @param node
     * @param name
     * 
     * @return the boolean value of an attribute
     */
    public final boolean getBooleanAttributeValue( Node node, String name )
    {
        // internal data
        boolean b = false;

        // get the value
        String value = getAttributeValue( node, name );

        // if the value is non-null
        if ( value != null )
        {
            // Case is ignored, so "TRUE" and "False" are accepted. A missing attribute yields
            // false, and any other text throws.
            if ( value.toLowerCase().equals( "true" ) )
            {
                b = true;
            }
            else if ( value.toLowerCase().equals( "false" ) )
            {
                b = false;
            }
            else
            {
                throw new IllegalArgumentException( 
                    "Invalid attribute value for: " + name + " " + node.getNodeName() );
            }
        }

        return b;
    }

    /**
     * Method getAttributeValue
     *
     * @param node
     * @param name
     * 
     * @return the value of an attribute node
     */
    public final String getAttributeValue( Node node, String name )
    {
        // internal data
        String value = null;

        // get the attribute node
        NamedNodeMap attributes = node.getAttributes();
        // Only element nodes have attributes. For other nodes, and for an absent attribute, the
        // result is null.
        if ( attributes != null )
        {
            Node attribute = attributes.getNamedItem( name );
            if ( attribute != null )
            {
                value = attribute.getNodeValue();
            }
        }

        return value;
    }
}
