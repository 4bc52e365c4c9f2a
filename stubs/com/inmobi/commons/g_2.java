// Stand-in for the InMobi SDK's settings class (com.inmobi.commons.g_2, obfuscated name), which cannot
// be had here: log level, initialisation with the app id, and the user's location.
package com.inmobi.commons;

import android.app.Activity;
import android.location.Location;

public class g_2 {

    /** Log levels. */
    public enum a_2 {
        VERBOSE
    }

    static a_2 logLevel;
    static String appId;
    static Location location;

    public static void a(a_2 level) {
        logLevel = level;
    }

    public static void a(Activity activity, String id) {
        appId = id;
    }

    public static void a(Location loc) {
        location = loc;
    }
}
