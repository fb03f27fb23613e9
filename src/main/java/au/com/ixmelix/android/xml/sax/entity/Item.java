/*
 * Holds one feed item's title, description, link and published date as four plain strings behind
 * getters and setters. Nothing is parsed or checked here; publishedDate in particular stays as
 * text, so turning it into a date is left to whoever reads the item.
 */
package au.com.ixmelix.android.xml.sax.entity;

/**
 * One item of an RSS feed. Values are kept as the text found in the feed.
 */
public class Item {

    private String title;

    private String description;

    private String link;

    private String publishedDate;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getPublishedDate() {
        return publishedDate;
    }

    public void setPublishedDate(String publishedDate) {
        this.publishedDate = publishedDate;
    }

}
