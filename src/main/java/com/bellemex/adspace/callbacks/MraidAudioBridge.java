/*
 * Relays progress callbacks to the primary web view's MRAID bridge. A float value is fired as the
 * audio level change event and a message as the voice state change event.
 */
package com.bellemex.adspace.callbacks;

import com.bellemex.adspace.AdSpaceController;
import com.bellemex.internal.callback.ProgressCallback;

public class MraidAudioBridge implements ProgressCallback {
    private AdSpaceController adSpace;

    public MraidAudioBridge( AdSpaceController adSpace ) {
        this.adSpace = adSpace;
    }

    @Override
    public void onProgress(float value) {
        // Any exception from the getter chain or from the fire call is swallowed, so that update
        // is simply dropped.
        try {
            adSpace.getPrimaryWebView().getWSWebView().getWSMraid().fireFloatEvent("fireAudioLevelChangeEvent", value);
        } catch( Exception exception){
            // skip it
        }
    }

    @Override
    public void onMessage( String message ) {
        try {
            adSpace.getPrimaryWebView().getWSWebView().getWSMraid().fireMraidEvent("fireVoiceStateChangeEvent", message);
        } catch( Exception exception){
            // skip it
        }
    }

}
