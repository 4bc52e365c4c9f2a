/*
 * Prepares an ad request. It adds the session key index to the loader's parameters when one
 * exists, starts location updates when allowed, then flushes errors.
 */
package com.bellemex.adspace.tasks;

import com.bellemex.adspace.AdSpaceController;
import com.bellemex.internal.request.Provisioner;

public class SessionKeyTask implements Runnable {
    private AdSpaceController adSpace;

    public SessionKeyTask( AdSpaceController adSpace ) {
        this.adSpace = adSpace;
    }

    @Override
    public void run() {

        final String sessionKeyIndex = Provisioner.getInstance( adSpace.getState().getConfig() ).getSessionKeyIndex();
        // A null index adds no request parameter.
        if ( sessionKeyIndex != null ) {
            adSpace.getState().getLoader().addParameter( "sessionKeyIndex", sessionKeyIndex );
        }

        // Both checks must pass. Otherwise location updates are skipped, but errors are still
        // flushed.
        if ( adSpace.getLocationProvider() != null && adSpace.hasLocationPermission() ) {
            adSpace.getLocationProvider().startUpdates();
        }

        adSpace.flushErrors();
    }
}
