package com.bellemex.adspace.control;

import com.bellemex.adspace.AdSpaceController;
import com.bellemex.internal.callback.ViewListener;

/**
 * Abstract contract for media playback handlers bound to an ad.
 */
public abstract class AdMediaHandler implements ViewListener {
    /**
     * Protected so subclasses can record the current media URL when playback starts.
     */
    protected String url;
    private AdSpaceController owner;

    public AdMediaHandler(AdSpaceController owner) {
        this.owner = owner;
    }

    public String getUrl() {
        return url;
    }

    public abstract void stop();

    /**
     * Starts playback of the supplied media.
     */
    public abstract void play(String id);

    /**
     * Pauses playback of the supplied media.
     */
    public abstract void pause(String id);

    public abstract boolean isPlaying();

    /**
     * Resumes playback of the supplied media.
     */
    public abstract void resume(String id);

    public abstract boolean isBuffering();

    /**
     * Releases the playback resources.
     */
    public abstract void destroy();
}
