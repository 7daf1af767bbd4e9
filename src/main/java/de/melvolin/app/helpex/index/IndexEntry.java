package de.melvolin.app.helpex.index;

/**
 * An index keyword and the map target it links to.
 */
public class IndexEntry {
    private String title;
    private String link;

    public IndexEntry(String title, String link) {
        this.title = title;
        this.link = link;
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }
}
