/*
 * Three media cache outcomes: no media, cached, or not cached.
 */
package com.bellemex.adspace.state;

public enum CacheStatus {
    NO_MEDIA, MEDIA_CACHED, MEDIA_NOT_CACHED
}
