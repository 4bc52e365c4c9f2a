/*
 * Wraps LocationManager to feed coarse, low-power location updates to one caller-set listener.
 * startUpdates picks a provider and registers an internal listener that forwards non-null fixes.
 * It then passes the last known fix, if any, straight to the listener. stopUpdates unregisters,
 * and release also drops the listener and the manager; startUpdates looks the manager up again, so
 * tracking can be restarted.
 */
package com.bellemex.internal.request;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

public final class LocationTracker
{
    // Class fields
    private static final long         LOCATION_MIN_UPDATE_DISTANCE = 1000;     // m
    /**
     * Updates are requested at most every ten minutes, and only after the device moves about 1000
     * m.
     */
    private static final long         LOCATION_MIN_UPDATE_TIME     = 1000 * 60 * 10;        // msec
    public static final String        TAG                          = LocationTracker.class.getSimpleName();
    // Instance fields
    
    private LocationManager           locationManager;
    private Criteria                  criteria;
    private Context                   context;

    private LocationListener          listener;

    /**
     * Reads the listener field at each update, so setListener takes effect without re-registering;
     * updates that arrive while it is null are dropped.
     */
    private LocationListener          locationListener             = new BaseLocationListener() {
                                                                       @Override
                                                                       public void onLocationChanged(Location location)
                                                                       {
                                                                           if (listener != null && location != null)
                                                                           {
                                                                               listener.onLocationChanged(location);
                                                                           }
                                                                       }
                                                                   };

    public LocationTracker(Context context)
    {
        super();

        this.context = context;
        criteria = new Criteria();
        // These criteria matter only when neither GPS nor network supplies a provider and
        // getBestProvider has to choose.
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
    }

    // Starts listening for location updates: calls onLocationChanged on listener
    // * Uses the last known GPS or network location as the initial value
    public void startUpdates()
    {
        boolean gpsEnabled = false;
        boolean networkEnabled = false;
        String provider = null;
        Location location = null;

        // Find provider
        locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);

        if (locationManager != null)
        {
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // try both providers
            if (gpsEnabled)
            {
                try
                {
                    location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    // GPS is chosen once it is enabled and the lookup does not throw, even when
                    // the lookup returns no fix; the network block below then replaces it if
                    // network is enabled.
                    provider = LocationManager.GPS_PROVIDER;
                }
                catch (Exception e)
                {

                }

            }
            if (location == null && networkEnabled)
            {
                try
                {
                    location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    provider = LocationManager.NETWORK_PROVIDER;
                }
                catch (Exception e)
                {

                }
            }

            // Reached only when neither provider was chosen. getBestProvider with true considers
            // enabled providers only and may return null, in which case no updates are requested.
            if (provider == null)
            {
                // select best provider
                provider = locationManager.getBestProvider(criteria, true);
            }

            if (provider != null)
            {
                // Removing first keeps repeated startUpdates calls from registering the same
                // listener twice.
                stopUpdates();
                locationManager.requestLocationUpdates(provider, LOCATION_MIN_UPDATE_TIME, LOCATION_MIN_UPDATE_DISTANCE, locationListener);
            }

            // start listener with last known location as initial
            if (location != null && listener != null)
            {
                // Runs on the caller's thread after registering, so the listener gets this fix
                // first and live updates later.
                this.listener.onLocationChanged(location);
            }
        }
    }

    public void stopUpdates()
    {
        if (locationManager != null)
        {
            locationManager.removeUpdates(locationListener);
        }
    }

    public void setListener(LocationListener listener)
    {
        this.listener = listener;
    }

    /**
     * Call when this object is no longer in use to release internal resources and listeners.
     */
    public void release()
    {
        stopUpdates();
        setListener(null);
        locationManager = null;
    }
}
