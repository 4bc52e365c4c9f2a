/*
 * Four detail levels, each holding a number from 0 to 3 that toString returns as text.
 */
package com.bellemex.internal.views.videoplayer;

public enum DetailLevel {
    NOTHING(0),
    METADATA(1),
    SOMETHING(2),
    EVERYTHING(3);

    private int level;

    DetailLevel(int level) {
        this.level = level;
    }

    @Override
    public String toString() {
        return level + "";
    }
}
