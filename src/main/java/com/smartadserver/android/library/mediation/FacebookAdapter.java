package com.smartadserver.android.library.mediation;

import android.view.View;

import com.smartadserver.android.library.ui.SASAdView;

import java.util.HashMap;

/**
 * Adapter for the Facebook mediation SDK. This build holds no Facebook ads SDK, so the registry
 * leaves it out and a load reports a failure.
 */
public class FacebookAdapter implements AdapterInterface {

    @Override
    public void loadAd(SASAdView smartView, HashMap<String, String> loadingParams, AdapterCallback infoListener) {
        infoListener.onFailure("Facebook SDK not available");
    }

    /**
     * @return null, as no Facebook ad is ever loaded.
     */
    @Override
    public View getView() {
        return null;
    }

    @Override
    public void release() {
    }

    /**
     * Check in real time if the Facebook SDK is available.
     * @return true if SDK is available, false otherwise
     */
    @Override
    public boolean isSdkAvailable() {
        boolean available = true;
        try {
            Class.forName("com.facebook.ads.AdView");
        } catch (ClassNotFoundException e) {
            available = false;
        }
        return available;
    }
}
