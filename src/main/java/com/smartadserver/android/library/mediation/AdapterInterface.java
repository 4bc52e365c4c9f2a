package com.smartadserver.android.library.mediation;

import android.view.View;

import com.smartadserver.android.library.ui.SASAdView;

import java.util.HashMap;

/**
 * This interface is the one to implement when implemented an adapter to a mediation platform.
 * To handle mediation, we implement an adapter layer which defines some simple API between the Smart SDK and
 * the third party SDK.
 */
public interface AdapterInterface {

    /**
     * Supplied by Smart to loadAd; the adapter reports failures, a finished load and clicks
     * through it.
     */
    interface AdapterCallback {
        // tells Smart that an error occurred while loading the ad. Reason is conveyed in the error param.
        public void onFailure(String error);

        // tells Smart that the ad is loaded; returns true if the ad should be shown, false otherwise.
        public boolean shouldShow();

        // the interaction event
        public void onInteraction();
    }

    /**
     * The adapter must keep infoListener to report the outcome later.
     */
    public void loadAd(SASAdView smartView, HashMap<String, String> loadingParams, AdapterCallback infoListener);
    public View getView();
    /**
     * Drops the callback and view and frees third-party objects.
     */
    public void release();
    public boolean isSdkAvailable();
}
