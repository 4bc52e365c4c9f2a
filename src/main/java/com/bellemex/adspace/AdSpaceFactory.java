/*
 * Creates an AdSpaceController for an AdSpace view, either from an app key and start, update and
 * location flags or from inflated layout attributes.
 */
package com.bellemex.adspace;

import android.util.AttributeSet;

import com.bellemex.AdSpace;

public class AdSpaceFactory {

    public AdSpaceController createAd(AdSpace view, String appKey, boolean autoStart, boolean autoUpdate, boolean locationEnabled) {
        return new AdSpaceController(view, appKey, autoStart, autoUpdate, locationEnabled);
    }

    public AdSpaceController createAdFromAttributes(AdSpace view, AttributeSet attrs) {
        return new AdSpaceController(view, attrs);
    }
}
