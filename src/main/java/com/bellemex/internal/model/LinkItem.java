package com.bellemex.internal.model;

/**
 * "Link" item holding a label, a URL and an autoPlay flag
 */
public class LinkItem extends BaseItem {

    public LinkItem(String label, String url, boolean autoPlay) {
        setLabel(label);
        setUrl(url);
        setAutoPlay(autoPlay);
    }

}
