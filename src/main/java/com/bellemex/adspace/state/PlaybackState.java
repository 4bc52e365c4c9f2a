package com.bellemex.adspace.state;

/**
 * Defines the current state of the player
 */
public enum PlaybackState {
    /**
     * AdStateHolder starts every ad in UNDEFINED until a state is set.
     */
    UNDEFINED, // no state
    RESUMED,   // ad is not paused
    PAUSED     // ad is paused
}
