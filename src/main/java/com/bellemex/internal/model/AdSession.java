/*
 * Mutable holder for one ad response's status, type, ids, error details, timing values,
 * animations, layout, content and notice. It does no validation or parsing: each setter stores its
 * argument as given, and each getter returns the stored value or reference. Whatever fills it
 * decides whether the fields agree with each other.
 */
package com.bellemex.internal.model;

import com.bellemex.AdResponse;

public class AdSession {

    private AdResponse.Status status;
    private AdResponse.Type type;
    /**
     * Ids are stored as given, and nothing checks them for null or emptiness.
     */
    private String reqId;
    private String adId;
    /**
     * Code and error text are independent strings; setting one leaves the other and the status
     * unchanged.
     */
    private String code;
    private String errorText;
    /**
     * Numeric fields start at 0 when never set, so an unset value reads the same as an explicit
     * zero.
     */
    private int updateFrequency;
    /**
     * This frequency is kept as a string, unlike the int one above, and is never parsed here.
     */
    private String locationCacheUpdateFrequency;
    private int showTime;
    private long passiveTimeMs;
    /**
     * No method here combines loadedAt with ttl or compares either with the clock.
     */
    private long loadedAt;
    private long ttl;
    private AdResponse.Animation inAnimation;
    private AdResponse.Animation outAnimation;
    /**
     * getAdLayout returns this same object, so the caller and the session share one Payload.
     */
    private Payload adLayout;
    private String contentType;
    /**
     * getContent returns this same bundle, so items added through it change what this session
     * holds.
     */
    private ContentBundle content;

    /**
     * These flags start false and the notice starts null until their setters run.
     */
    private boolean fadeIn = false;
    private boolean fadeOut = false;
    private boolean mraid = false;
    private Notice nuanceCredential = null;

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

    public int getUpdateFrequency() {
        return updateFrequency;
    }

    public void setUpdateFrequency(int updateFrequency) {
        this.updateFrequency = updateFrequency;
    }

    public void setLocationCacheUpdateFrequency(String locationCacheUpdateFrequency) {
        this.locationCacheUpdateFrequency = locationCacheUpdateFrequency;
    }

    public void setShowTime(int showTime) {
        this.showTime = showTime;
    }

    public int getShowTime() {
        return showTime;
    }

    public long getPassiveTimeMs() {
        return passiveTimeMs;
    }

    public void setPassiveTimeMs(long passiveTimeMs) {
        this.passiveTimeMs = passiveTimeMs;
    }

    public long getTtl() {
        return ttl;
    }

    public void setTtl(long ttl) {
        this.ttl = ttl;
    }

    public long getLoadedAt() {
        return loadedAt;
    }

    public void setLoadedAt(long loadedAt) {
        this.loadedAt = loadedAt;
    }

    public void setInAnimation(AdResponse.Animation inAnimation) {
        this.inAnimation = inAnimation;
    }

    public void setOutAnimation(AdResponse.Animation outAnimation) {
        this.outAnimation = outAnimation;
    }

    public Payload getAdLayout() {
        return adLayout;
    }

    public void setAdLayout(Payload adLayout) {
        this.adLayout = adLayout;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public ContentBundle getContent() {
        return content;
    }

    public void setContent(ContentBundle content) {
        this.content = content;
    }

    public void setFadeIn(boolean fadeIn) {
        this.fadeIn = fadeIn;
    }

    public void setFadeOut(boolean fadeOut) {
        this.fadeOut = fadeOut;
    }

    public void setMraid(boolean mraid) {
        this.mraid = mraid;
    }

    public Notice getNuanceCredential() {
        return nuanceCredential;
    }

    public void setNuanceCredential(Notice nuanceCredential) {
        this.nuanceCredential = nuanceCredential;
    }

}
