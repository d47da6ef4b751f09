/*
 * Tests XMLParser, which parses a file, validates it against a schema and offers lookups on the
 * resulting DOM. The first test loads order.xml from the class path against order.xsd and checks
 * attribute reads, list and single child lookups, and boolean parsing. The second test lets the
 * file name its own schema. The third compares the single error reported with fail-fast on against
 * all errors gathered with it off.
 */
package com.zalroto.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class XMLParserTest
{
    @Test
    public void validatesAgainstClassPathSchemaThenLooksUp() throws Exception
    {
        final XMLParser parser = new XMLParser( "order.xml", "order.xsd", true );
        final Node order = parser.getRootNode( "order" );
        assertEquals( "7", parser.getAttributeValue( order, "id" ));

        final List<Node> items = parser.getChildNodes( order, "item" );
        assertEquals( 3, items.size());
        // With three matching item children, the single-child lookup is expected to return null,
        // not the first match.
        assertNull( parser.getChildNode( order, "item" ));
        assertTrue( parser.getBooleanAttributeValue( items.get( 0 ), "gift" ));
        assertFalse( parser.getBooleanAttributeValue( items.get( 1 ), "gift" ));
        // The third item's gift attribute is expected to fail boolean parsing with
        // IllegalArgumentException instead of defaulting to false.
        assertThrows( IllegalArgumentException.class, () -> parser.getBooleanAttributeValue( items.get( 2 ), "gift" ));

        // A root lookup fails both for a name that exists only as a child and for a name absent
        // from the file.
        assertThrows( RuntimeException.class, () -> parser.getRootNode( "item" ));
        assertThrows( RuntimeException.class, () -> parser.getRootNode( "missing" ));
    }

    @Test
    public void fileNamesItsOwnSchema() throws Exception
    {
        // No schema is passed here, so validation relies on the schema named inside named.xml.
        XMLParser parser = new XMLParser( "src/test/resources/named.xml" );
        Node item = parser.getChildNode( parser.getRootNode( "order" ), "item" );
        assertEquals( "z9", parser.getAttributeValue( item, "sku" ));
    }

    @Test
    public void failFastStopsAtFirstErrorAndLogOnlyGathersAll()
    {
        String first = assertThrows( SAXException.class, () -> new XMLParser( "bad.xml", "order.xsd", true )).getMessage();
        assertTrue( first.contains( "line number 2" ));
        assertFalse( first.contains( "line number 3" ));

        String all = assertThrows( SAXException.class, () -> new XMLParser( "bad.xml", "order.xsd", false )).getMessage();
        assertTrue( all.contains( "line number 2" ));
        assertTrue( all.contains( "line number 3" ));
    }
}
