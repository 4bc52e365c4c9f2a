/*
 * Pauses the ad space when the screen turns off and resumes it when the user unlocks the device,
 * but only if this receiver did the pausing.
 */
package com.bellemex.adspace.helpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bellemex.adspace.AdSpaceController;

public class ScreenReceiver extends BroadcastReceiver {
    private AdSpaceController adSpace;
    /**
     * Set only when this receiver paused the ad space, so an unlock never resumes a pause made
     * elsewhere.
     */
    private boolean resumePending;

    public ScreenReceiver( AdSpaceController adSpace ) {
        this.adSpace = adSpace;
    }

    @Override
    public void onReceive( Context context, Intent intent ) {
        final String action = intent.getAction();
        if ( action.equals( Intent.ACTION_USER_PRESENT ) ) {
            if ( resumePending && adSpace.isPaused() ) {
                adSpace.onHostResumed();
                resumePending = false;
            }
        } else if ( action.equals( Intent.ACTION_SCREEN_OFF ) ) {
            // A screen-off while the ad space is already paused changes nothing.
            if ( !adSpace.isPaused() ) {
                adSpace.onHostPaused();
                resumePending = true;
            }
        }
    }
}
