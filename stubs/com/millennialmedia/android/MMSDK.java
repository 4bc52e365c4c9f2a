// Stand-in for the Millennial Media SDK's entry point (com.millennialmedia.android.MMSDK).
package com.millennialmedia.android;

import android.content.Context;

public class MMSDK {

    private static final int DEFAULT_AD_ID = 0x4d4d0001;

    static int logLevel;
    static Context context;

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static void initialize(Context appContext) {
        context = appContext;
    }

    /** The view id given to a banner. */
    public static int getDefaultAdId() {
        return DEFAULT_AD_ID;
    }
}
