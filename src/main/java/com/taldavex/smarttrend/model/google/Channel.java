package com.taldavex.smarttrend.model.google;

import java.util.ArrayList;
import java.util.List;

/**
 * The channel of the hot-trends feed.
 */
public class Channel {

    private String atomLink;
    private String title;
    private String link;
    private String description;
    private List<Item> items;

    public void setAtomLink(String atomLink) {
        this.atomLink = atomLink;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Empty when the feed has no item (the parser then sets null).
     */
    public List<Item> getItems() {
        if (items == null) {
            items = new ArrayList<Item>();
        }
        return items;
    }

    public void setItems(List<Item> items) {
        this.items = items;
    }
}
