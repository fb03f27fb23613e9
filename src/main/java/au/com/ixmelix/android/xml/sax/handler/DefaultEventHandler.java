package au.com.ixmelix.android.xml.sax.handler;

import au.com.ixmelix.android.xml.sax.entity.Item;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * RSS 2.0 rss xml SAX handler.
 * 
 * 1. onStartElement, process the attributes
 * 2. onEndElement, process the end of element
 * 3. onContent, process the text content
 */
public class DefaultEventHandler extends DefaultHandler {

    private static final String PUBLISHED_DATE = "pubDate";

    private static final String DESCRIPTION = "description";

    private static final String LINK = "link";

    private static final String TITLE = "title";

    private static final String ITEM = "item";

    private List<Item> items = new ArrayList<Item>();

    /**
     * Starts at -1 so the first item element moves it to index 0, matching the position of the
     * item just added.
     */
    private int currentItemIndex = -1;

    private String currentLocalName;

    private boolean inItem = false;

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException {
        // Only the local name is tracked, so namespaced elements such as a prefixed title still
        // match the plain names.
        currentLocalName = localName;
        if (ITEM.equals(localName)) {
            inItem = true;
            // The index always equals items.size() - 1 after an item starts, so characters() can
            // fetch the current item by index.
            currentItemIndex++;
            items.add(new Item());
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        if (ITEM.equals(localName)) {
            // currentLocalName is left unchanged at the end of an element, so text arriving after a
            // closing tag is still matched to the last element seen.
            inItem = false;
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        String value = new String(ch, start, length);
        // Whitespace-only chunks are dropped; a value split across several characters() calls
        // (SAX splits text at entities and line breaks) is joined.
        if (inItem && value.trim().length() != 0) {
            Item currentItem = items.get(currentItemIndex);
            if (TITLE.equals(currentLocalName)) {
                currentItem.setTitle(join(currentItem.getTitle(), value));
            }
            if (DESCRIPTION.equals(currentLocalName)) {
                currentItem.setDescription(join(currentItem.getDescription(), value));
            }
            if (LINK.equals(currentLocalName)) {
                currentItem.setLink(join(currentItem.getLink(), value));
            }
            if (PUBLISHED_DATE.equals(currentLocalName)) {
                currentItem.setPublishedDate(join(currentItem.getPublishedDate(), value));
            }
        }
    }

    private static String join(String previous, String value) {
        return previous == null ? value : previous + value;
    }

    /**
     * @return List&lt;Item&gt; all the items received.
     */
    public List<Item> getItems() {
        return items;
    }

}
