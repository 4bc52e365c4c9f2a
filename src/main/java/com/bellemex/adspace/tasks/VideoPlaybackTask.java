/*
 * Replaces the ad space's current action with a new VideoMediaHandler and starts playback with the
 * URL, name, closable and fullscreen flags, and width and height the task was built with. Nothing
 * is read from the ad space until run.
 */
package com.bellemex.adspace.tasks;

import com.bellemex.adspace.AdSpaceController;
import com.bellemex.adspace.control.VideoMediaHandler;

/**
 * Each run builds a fresh handler, so running the same task twice stops the first handler and
 * plays again from a new one.
 */
public class VideoPlaybackTask implements Runnable {
    private AdSpaceController adSpace;
    private String url;
    private String name;
    private boolean closable;
    private boolean fullscreen;
    private int width;
    private int height;

    public VideoPlaybackTask(AdSpaceController adSpace, String url, String name, boolean closable, boolean fullscreen, int width, int height) {
        this.adSpace = adSpace;
        this.url = url;
        this.name = name;
        this.closable = closable;
        this.fullscreen = fullscreen;
        this.width = width;
        this.height = height;
    }

    @Override
    public void run() {
        // The running action is stopped before being replaced; the cast below relies on the new
        // VideoMediaHandler being current.
        adSpace.stopAction();
        adSpace.setCurrentAction(new VideoMediaHandler(adSpace));
        ((VideoMediaHandler)adSpace.getCurrentAction()).startPlayback(url, name, closable, fullscreen, width, height);
    }
}
