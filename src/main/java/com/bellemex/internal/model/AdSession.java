package com.bellemex.internal.model;

import com.bellemex.AdResponse;

public class AdSession {

    private AdResponse.Status placement;
    private AdResponse.Type format;
    private String url;
    private String title;
    private String description;
    private String imageUrl;
    private int width;
    private String token;
    private int index;
    private long requestedAt;
    private long loadedAt;
    private long expiresAt;
    private AdResponse.Animation2 primaryImage;
    private AdResponse.Animation2 secondaryImage;
    private Payload payload;
    private String sessionId;
    private ContentBundle settings;

    private boolean visible = false;
    private boolean clicked = false;
    private boolean tracked = false;
    private Notice handler = null;

    public AdResponse.Status getPlacement() {
        return placement;
    }

    public void setPlacement(AdResponse.Status placement) {
        this.placement = placement;
    }

    public AdResponse.Type getFormat() {
        return format;
    }

    public void setFormat(AdResponse.Type format) {
        this.format = format;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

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

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public long getRequestedAt() {
        return requestedAt;
    }

    public void setRequestedAt(long requestedAt) {
        this.requestedAt = requestedAt;
    }

    public long getExpiresAt() {
        return expiresAt;
    }

    public void setExpiresAt(long expiresAt) {
        this.expiresAt = expiresAt;
    }

    public long getLoadedAt() {
        return loadedAt;
    }

    public void setLoadedAt(long loadedAt) {
        this.loadedAt = loadedAt;
    }

    public void setPrimaryImage(AdResponse.Animation2 img1) {
        this.primaryImage = img1;
    }

    public void setSecondaryImage(AdResponse.Animation2 img2) {
        this.secondaryImage = img2;
    }

    public Payload getPayload() {
        return payload;
    }

    public void setPayload(Payload payload) {
        this.payload = payload;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public ContentBundle getSettings() {
        return settings;
    }

    public void setSettings(ContentBundle settings) {
        this.settings = settings;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setClicked(boolean clicked) {
        this.clicked = clicked;
    }

    public void setTracked(boolean tracked) {
        this.tracked = tracked;
    }

    public Notice getHandler() {
        return handler;
    }

    public void setHandler(Notice handler) {
        this.handler = handler;
    }

}
