/*
 * Holds the URL, name and autoplay flag that link and action items inherit; the public setters let
 * any caller change them after construction.
 */
package com.bellemex.internal.model;

/**
 * Base Object
 */

public class BaseItem {

    private String url;
    private String name;
    private boolean autoPlay;


    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }
}
