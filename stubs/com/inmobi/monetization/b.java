// Stand-in for the InMobi SDK's error code (com.inmobi.monetization.b, obfuscated name).
package com.inmobi.monetization;

public enum b {
    INVALID_REQUEST
}
