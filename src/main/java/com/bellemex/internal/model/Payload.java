package com.bellemex.internal.model;

public class Payload {

    private String name;
    private String url;
    private String type;
    private String content;
    private boolean ready = false;

    public Payload(String name, String url, String type, String content, boolean ready) {
        setName(name);
        setUrl(url);
        setType(type);
        setContent(content);
        setReady(ready);
    }

    public String getName() {
        return name;
    }

    private void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    private void setUrl(String url) {
        this.url = url;
    }

    private void setType(String type) {
        this.type = type;
    }

    private void setContent(String content) {
        this.content = content;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public boolean isReady() {
        return ready;
    }

}
