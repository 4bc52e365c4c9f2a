package com.bellemex.internal.callback;

/**
 * Marker interface without methods.
 */
public interface Marker {
}
