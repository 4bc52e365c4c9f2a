package com.bellemex.internal.model;

/**
 * "Link" item holding a label, a URL and an enabled flag
 */
public class LinkItem extends BaseItem {

    public LinkItem(String label, String url, boolean enabled) {
        setLabel(label);
        setUrl(url);
        setEnabled(enabled);
    }

}
