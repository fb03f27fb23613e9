package au.com.ixmelix.android.xml.sax.service;

import au.com.ixmelix.android.xml.sax.entity.Item;

import java.util.List;

/**
 * Service for handle the RSS 2.0 with SAX callback.
 */
public interface ReallySimpleSyndicationService {

    /**
     * Simply handles the feeding into RSS 2.0 (rss) and just returns the
     * {@link List} of {@link Item}.
     * 
     * @param feedUrl {@code String} URL to the rss location.
     * @return List&lt;Item&gt; list of Item in the order they appear in the feed.
     * @throws RSSException
     *             - handle parse exception.
     */
    List<Item> getItems(String feedUrl) throws RSSException;

}
