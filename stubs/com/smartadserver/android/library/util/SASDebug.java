// Stand-in for the Smart AdServer SDK's debug switch (com.smartadserver.android.library.util.SASDebug).
package com.smartadserver.android.library.util;

public class SASDebug {
    public static boolean enabled = false;
}
