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

        final String sessionKeyIndex = Provisioner.getInstance( adSpace.getState().getAdResponse() ).getSessionKeyIndex();
        // A null index writes nothing to the session values.
        if ( sessionKeyIndex != null ) {
            adSpace.getState().getSessionValues().putValue( "sessionKeyIndex", sessionKeyIndex );
        }

        // Location starts only with both a provider and permission.
        if ( adSpace.getLocationProvider() != null && adSpace.hasLocationPermission() ) {
            adSpace.getLocationProvider().start();
        }

        adSpace.flushErrors();
    }
}
