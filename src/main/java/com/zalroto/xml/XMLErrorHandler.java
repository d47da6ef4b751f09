package com.zalroto.xml;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Has two modes. In fail-fast mode every warning, error or fatal error is logged and thrown at
 * once. In log-only mode, entered through initExceptionLog, each one is only queued.
 */
public class XMLErrorHandler implements ErrorHandler 
{
    /**
     * Hold the logger for this class
     */
    private Logger logger = Logger.getLogger(getClass());

    /**
     * Internal member data : a list of exceptions
     */
    private List<SAXException> m_exceptions = null;

    /**
     * Method initExceptionLog
     */
    public void initExceptionLog()
    {
        // Switches to log-only mode for good. Calling it again drops anything queued so far.
        m_exceptions = new ArrayList<SAXException>();
    }

    /**
     * Method getExceptionLogs
     *
     * @return the exceptions logged so far 
     */
    public List<? extends Exception> getExceptionLogs()
    {
        // Null unless initExceptionLog was called, so callers check the mode before reading the
        // size.
        return m_exceptions;
    }

    /* (non-Javadoc)
     * Method warning
     *
     * @param exception
     *
     * @throws SAXException
     */
    public void warning( SAXParseException exception ) throws SAXException
    {
        // In fail-fast mode even a warning stops the parse, because it is thrown just like an
        // error.
        String msg = "XML parser warning at line number " + exception.getLineNumber()
            + " - " + exception.getMessage();

        // if in log-only mode
        if ( m_exceptions != null )
        {
            // Only the message text is kept. The line number survives inside it, but the original
            // exception does not, and nothing goes to the logger in this mode.
            m_exceptions.add( new SAXException( msg ));
        }
        else
        {
            // log warning
            logger.warn( msg );

            // throw exception to fail workflow
            throw new SAXException( msg );
        }
    }

    /* (non-Javadoc)
     * Method error
     *
     * @param ex
     *
     * @throws SAXException
     */
    public void error( SAXParseException ex ) throws SAXException
    {
        String msg = "XML parser error at line number " + ex.getLineNumber()
            + " - " + ex.getMessage();

        // if in log-only mode
        if ( m_exceptions != null )
        {
            m_exceptions.add( new SAXException( msg ));
        }
        else
        {
            // log error, throw exception to fail workflow
            logger.error( msg );
            throw new SAXException( msg );
        }
    }

    /**
     * Method fatalError
     *
     * @param exception
     *
     * @throws SAXException
     */
    public void fatalError( SAXParseException exception ) throws SAXException
    {
        String msg = "XML parser fatal error at line number " + exception.getLineNumber()
            + " - " + exception.getMessage();

        // if in log-only mode
        if ( m_exceptions != null )
        {
            m_exceptions.add( new SAXException( msg ));
        }
        else
        {
            // log error, throw exception to fail workflow
            logger.fatal( msg );
            throw new SAXException( msg );
        }
    }
}
