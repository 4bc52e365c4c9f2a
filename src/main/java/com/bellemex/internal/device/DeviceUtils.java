/*
 * Answers static questions about a Context. It checks whether the app holds given permissions
 * through checkCallingOrSelfPermission, whether a connected network is active, and whether voice
 * input and calendar features can work. getDisabledDeviceCapabilities joins the names of the
 * missing features. An instance only holds the location-provider flag.
 */
package com.bellemex.internal.device;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bellemex.internal.mraid.MraidBridge;
import com.bellemex.internal.util.PermissionChecker;

/**
 * Permission and capability checks of the device, and whether the app lets the ad space use
 * location.
 */
public class DeviceUtils {

    /**
     * Starts true until setDefaultLocationProvider changes it.
     */
    private boolean defaultLocationProvider = true;

    public void setDefaultLocationProvider(boolean defaultLocationProvider) {
        this.defaultLocationProvider = defaultLocationProvider;
    }

    public boolean isDefaultLocationProvider() {
        return defaultLocationProvider;
    }

    private static boolean granted(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasRequiredPermissions(Context context) {
        // Both permissions are needed.
        return granted(context, Manifest.permission.INTERNET) && granted(context, Manifest.permission.ACCESS_NETWORK_STATE);
    }

    public static boolean hasLocationPermission(Context context) {
        // Either fine or coarse location is enough.
        return granted(context, Manifest.permission.ACCESS_FINE_LOCATION) || granted(context, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public static boolean isNetworkAvailable(Context context) {
        try {
            // False when there is no active network, when the active one is not connected, or when
            // a SecurityException is raised.
            NetworkInfo active = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            return active != null && active.isConnected();
        } catch (SecurityException e) {
            return false;
        }
    }

    public static boolean supportsNuance(Context context) {
        // Needs both the RECORD_AUDIO permission and a microphone feature.
        return granted(context, Manifest.permission.RECORD_AUDIO)
                && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_MICROPHONE);
    }

    public static boolean supportsCalendar(Context context) {
        // Delegates to PermissionChecker for the CALENDAR feature.
        return new PermissionChecker(context).hasPermission(MraidBridge.Feature.CALENDAR);
    }

    /**
     * The capabilities that ads may need and this device lacks, comma separated; "" when none.
     */
    public static String getDisabledDeviceCapabilities(Context context) {
        String nuance = supportsNuance(context) ? "" : "nuance";
        String calendar = supportsCalendar(context) ? "" : "calendar";
        // The comma appears only when both are missing: "nuance,calendar". With only calendar
        // missing the result is "calendar", and with neither missing it is "".
        return nuance + (nuance.length() > 0 && calendar.length() > 0 ? "," : "") + calendar;
    }
}
