package com.bellemex.internal.model;

/**
 * "Link" item holding a URL, a name and an autoPlay flag
 */
public class LinkItem extends BaseItem {

    public LinkItem(String url, String name, boolean autoPlay) {
        setUrl(url);
        setName(name);
        setAutoPlay(autoPlay);
    }

}
