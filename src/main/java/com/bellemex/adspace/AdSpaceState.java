/*
 * Holds the mutable state of one ad space, which the controller and its helpers share and change
 * through plain accessors. While an ad is built, the current response, generated tag, computed
 * dimensions and auto-play item are written here, and the status flag decides whether a new load
 * may begin. initialize must run after settings are set, because it reads the auto-start flag from
 * them. It must also run before anything uses the loader, bounds or error list.
 */
package com.bellemex.adspace;

import android.content.Context;
import android.location.Location;

import com.bellemex.AdResponse;
import com.bellemex.adspace.helpers.AdIdHolder;
import com.bellemex.adspace.state.AdBounds;
import com.bellemex.adspace.state.AdStateHolder;
import com.bellemex.adspace.state.CloseAction;
import com.bellemex.adspace.state.LoadStatus;
import com.bellemex.exception.WSException;
import com.bellemex.internal.config.AdConfig;
import com.bellemex.internal.model.AnimationPair;
import com.bellemex.internal.model.BaseItem;
import com.bellemex.internal.model.Dimensions;
import com.bellemex.internal.request.AdRequestManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Per-ad-space state. Config, bounds, loader and errors stay null until initialize runs.
 */
public class AdSpaceState {

    private AdRequestManager loader;
    private AdResponse ad;
    private AdConfig config;
    private AnimationPair animations = null;
    private AdIdHolder helper;
    /**
     * Empty until AdHtmlBuilder stores the markup built for a response.
     */
    private String tag = "";
    private AdBounds bounds;
    private AdStateHolder settings;
    private BaseItem autoPlayItem;
    private Location location;
    private Dimensions dimensions;

    // Status Flags
    private CloseAction closeAction = CloseAction.DESTROY;
    /**
     * Starts as READY, the only status from which AdReadinessChecker begins a new preparation.
     */
    private LoadStatus status = LoadStatus.READY;

    // Errors
    private List<WSException> errors;

    public int requestCode = 150001;

    protected AdSpaceState() {
    }

    public AdRequestManager getLoader() {
        return loader;
    }

    public AdResponse getAd() {
        return ad;
    }


    public void setAd(AdResponse ad) {
        this.ad = ad;
    }

    public AdConfig getConfig() {
        return config;
    }


    public AnimationPair getAnimations() {
        return animations;
    }

    public void setAnimations(AnimationPair animations) {
        this.animations = animations;
    }

    public AdIdHolder getHelper() {
        return helper;
    }

    public void setHelper(AdIdHolder helper) {
        this.helper = helper;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public AdBounds getBounds() {
        return bounds;
    }

    public AdStateHolder getSettings() {
        return settings;
    }

    public void setSettings(AdStateHolder settings) {
        this.settings = settings;
    }

    public BaseItem getAutoPlayItem() {
        return autoPlayItem;
    }

    public void setAutoPlayItem(BaseItem autoPlayItem) {
        this.autoPlayItem = autoPlayItem;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    /**
     * Unlike setLocation, a null fix is ignored, so the last known location is kept.
     */
    public void updateLocation(Location location) {
        if (location != null) {
            this.location = location;
        }
    }

    public CloseAction getCloseAction() {
        return closeAction;
    }

    public void setCloseAction(CloseAction closeAction) {
        this.closeAction = closeAction;
    }

    public LoadStatus getStatus() {
        return status;
    }

    public void setStatus(LoadStatus status) {
        this.status = status;
    }

    public Dimensions getDimensions() {
        return dimensions;
    }

    public void setDimensions(Dimensions dimensions) {
        this.dimensions = dimensions;
    }

    public List<WSException> getErrors() {
        return errors;
    }

    /**
     * Throws if called before initialize, since the list is created there.
     */
    public void addError(WSException error) {
        errors.add(error);
    }

    /**
     * Requires a helper to have been set, because there is no null check.
     */
    public String getSid() {
        return helper.getAdId();
    }

    public boolean hasAutoPlayItem() {
        return getAutoPlayItem() != null;
    }

    /**
     * Calling it again replaces config, loader and error list, dropping errors gathered so far,
     * and sets bounds back to a new AdBounds of all zeros. AdHtmlBuilder sizes those bounds later,
     * when the view has layout params and a parent.
     */
    public void initialize(Context context, AdSpaceController adSpaceController) {
        config = new AdConfig(context);
        config.setAutoStart(settings.isAutoStart());
        bounds = new AdBounds(0, 0, 0, 0);
        loader = new AdRequestManager(context, adSpaceController);
        errors = new ArrayList<WSException>();
    }
}
