/*
 * Adapts AdCallback events to controller calls, one call per event, and keeps no state of its own
 * beyond the controller it forwards to.
 */
package com.bellemex.adspace.control;

import com.bellemex.AdResponse;
import com.bellemex.adspace.AdSpaceController;
import com.bellemex.adspace.state.CacheStatus;
import com.bellemex.exception.ErrorCode;
import com.bellemex.internal.callback.AdCallback;

/**
 * Forwards callbacks to the controller. onAdReady loads the given ad, onNoAd reports removal,
 * onLoadStarted reports loaded, and failures go to handleError.
 */
public class AdSpaceListenerAdapter implements AdCallback {
    private AdSpaceController owner;

    public AdSpaceListenerAdapter(AdSpaceController owner) {
        this.owner = owner;
    }

    @Override
    public void onAdReady(AdResponse ad) {
        owner.loadAd(ad);
    }

    @Override
    public void onNoAd() {
        owner.notifyAdRemoved();
    }

    @Override
    public void onLoadStarted() {
        owner.notifyAdLoaded();
    }

    @Override
    public void onLoaded(AdResponse.Type type) {
        // The response type and cache status are passed through unchanged.
        owner.notifyAdMode(type);
    }

    @Override
    public void onResult(CacheStatus status) {
        owner.notifyAdEvent(status);
    }

    @Override
    public void onFailure(Object failer, ErrorCode code, String message, Exception e) {
        // The object reporting the failure is dropped; only code, message and exception reach the
        // controller.
        owner.handleError(code, message, e);
    }
}
