package com.bellemex.internal.views.videoplayer;

import android.content.Context;
import android.widget.ProgressBar;

/**
 * The player's seek bar: a horizontal progress bar that WsVideoView moves with the playback time.
 */
public class CustomProgressBar extends ProgressBar {

    public CustomProgressBar(Context context) {
        super(context, null, android.R.attr.progressBarStyleHorizontal);
    }
}
