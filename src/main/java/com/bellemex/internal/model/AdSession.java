package com.bellemex.internal.model;

import com.bellemex.AdResponse;

public class AdSession {

    private AdResponse.Status status;
    private AdResponse.Type type;
    private String reqId;
    private String adId;
    private String code;
    private String errorText;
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

    public AdResponse.Status getStatus() {
        return status;
    }

    public void setStatus(AdResponse.Status status) {
        this.status = status;
    }

    public AdResponse.Type getType() {
        return type;
    }

    public void setType(AdResponse.Type type) {
        this.type = type;
    }

    public String getReqId() {
        return reqId;
    }

    public void setReqId(String reqId) {
        this.reqId = reqId;
    }

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getErrorText() {
        return errorText;
    }

    public void setErrorText(String errorText) {
        this.errorText = errorText;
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
