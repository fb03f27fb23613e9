package au.com.ixmelix.android.xml.sax.service;

import au.com.ixmelix.android.xml.sax.entity.Item;
import au.com.ixmelix.android.xml.sax.handler.DefaultEventHandler;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;

/**
 * Default implementation of {@link ReallySimpleSyndicationService}.
 */
public final class DefaultReallySimpleSyndicationService implements ReallySimpleSyndicationService {

    private static final String USER_AGENT_ANDROID = "Android/m3-rc37a";

    /**
     * One factory is shared by all calls, while each call builds its own parser, because a SAX
     * parser holds parse state.
     */
    private static final SAXParserFactory parserFactory = SAXParserFactory.newInstance();

    static {
        // The handler matches local names, which a parser reports only when namespace-aware.
        parserFactory.setNamespaceAware(true);
    }

    /**
     * Default implementation is using SAX RSS handler.
     */
    @Override
    public List<Item> getItems(String feedUrl) throws RSSException {
        DefaultEventHandler defaultEventHandler = new DefaultEventHandler();
        try {
            URL url = new URL(feedUrl);
            URLConnection urlConnection = url.openConnection();
            // The header is set before getInputStream, which is when the request is sent; setting
            // it afterwards would fail.
            urlConnection.setRequestProperty("User-Agent", USER_AGENT_ANDROID);
            SAXParser parser = parserFactory.newSAXParser();
            XMLReader reader = parser.getXMLReader();
            // Do not resolve external entities from the remote feed
            try {
                // Both features are turned off before parsing starts so that the feed cannot make
                // the parser fetch external entities.
                reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXNotRecognizedException ignored) {
                // feature not available on this parser
            } catch (SAXNotSupportedException ignored) {
                // feature not available on this parser
            }
            reader.setContentHandler(defaultEventHandler);
            // The handler also acts as the error handler, so non-fatal parse errors fall back to
            // the DefaultHandler behaviour.
            reader.setErrorHandler(defaultEventHandler);
            // The stream is closed once parsed, or when parsing fails.
            try (InputStream inputStream = urlConnection.getInputStream()) {
                reader.parse(new InputSource(inputStream));
            }
        } catch (MalformedURLException ex) {
            // Every failure, including a bad URL, reaches the caller as an RSSException that keeps
            // the original exception as its cause.
            throw new RSSException(ex.getMessage(), ex);
        } catch (IOException ex) {
            throw new RSSException(ex.getMessage(), ex);
        } catch (ParserConfigurationException ex) {
            throw new RSSException(ex.getMessage(), ex);
        } catch (SAXException ex) {
            throw new RSSException(ex.getMessage(), ex);
        }
        // Items are returned in document order, and an empty list is returned when the feed
        // contains no item elements.
        return defaultEventHandler.getItems();
    }

}
