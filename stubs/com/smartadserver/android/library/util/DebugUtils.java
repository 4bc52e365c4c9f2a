// Stand-in for the Smart AdServer SDK's debug switch (com.smartadserver.android.library.util.DebugUtils).
package com.smartadserver.android.library.util;

public class DebugUtils {
    public static boolean debugModeEnabled = false;
}
