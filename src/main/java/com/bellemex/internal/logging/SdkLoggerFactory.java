package com.bellemex.internal.logging;

/**
 * Factory for SDK logger instances.
 */
public class SdkLoggerFactory {
    /**
     * Creates a new instance of {@link com.bellemex.internal.logging.SdkLogger}.
     *
     * @param clazz the class to create the logger for, shouldn't be null.
     * @return the new {@link com.bellemex.internal.logging.SdkLogger} instance.
     */
    public static SdkLogger getLogger(Class clazz) {
        // The full class name becomes both the logger name and its caller filter. A null class
        // throws NullPointerException.
        return new SdkLogger(clazz.getName());
    }

}
