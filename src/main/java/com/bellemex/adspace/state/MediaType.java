/*
 * Kind of media: audio or video.
 */
package com.bellemex.adspace.state;

public enum MediaType {
    AUDIO,
    VIDEO
}
