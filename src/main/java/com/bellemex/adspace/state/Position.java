package com.bellemex.adspace.state;

/**
 * An enumeration of the different positions the ad should have in the app's view hierarchy.
 */
public enum Position {
    // ad will displayed at the top of the content view
    UP,

    // ad will be displayed at the bottom of the content view
    DOWN,

    // ad will take up the full screen of the device
    FULLSCREEN
}
