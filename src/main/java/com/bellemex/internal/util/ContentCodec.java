package com.bellemex.internal.util;

/**
 * Frames the substitutions made on ad markup: encode before them, decode after. The markup
 * arrives as plain text and the markers and the mraid.js script tag must match as written, so
 * both directions keep the text as it is; decode(encode(x)) equals x.
 */
public final class ContentCodec {

    private ContentCodec() {
    }

    public static String encode(String content) {
        return content;
    }

    public static String decode(String content) {
        return content;
    }
}
