package com.bellemex.internal.request;

import android.location.LocationListener;
import android.os.Bundle;

/**
 * A LocationListener that only has to handle new fixes; the provider callbacks do nothing.
 */
public abstract class BaseLocationListener implements LocationListener {

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
