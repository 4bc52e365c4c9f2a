/*
 * Plays ad audio through a VideoPlayer held by the controller, created lazily and reused across
 * calls. A paused flag makes resume restart only audio this handler paused. Listener events are
 * relayed to the controller as audio start, end and stop notifications, around pausing and
 * resuming the controller's player.
 */
package com.bellemex.adspace.control;

import com.bellemex.AdResponse;
import com.bellemex.adspace.AdSpaceController;
import com.bellemex.adspace.state.MediaType;
import com.bellemex.internal.media.VideoPlayer;

public class AudioMediaHandler extends AdMediaHandler {
    private boolean paused = false;
    private boolean audioReady = false;
    private AdSpaceController owner;

    public AudioMediaHandler(AdSpaceController owner) {
        super(owner);
        this.owner = owner;
    }

    /**
     * On first use the player is created and this handler is registered as its listener. Later
     * calls reuse it after a reset. Ad, config, helper and settings must be non-null. Any
     * exception is swallowed, leaving the paused flag unchanged.
     */
    @Override
    public void play(String url) {
        try {
            // Set first so getUrl below returns this same URL, which is passed both as callback
            // info and as the player's second argument.
            this.url = url;
            if (owner.getAudioPlayer() == null) {
                owner.setAudioPlayer(new VideoPlayer(owner.getContext()));
                owner.getAudioPlayer().setListener(this);
            }

            // Reset on every call, so a new play discards whatever the shared player was doing.
            owner.getAudioPlayer().reset();

            AdResponse ad = owner.getState().getAd();
            owner.getAudioPlayer().setCallbackInfo(owner.getState().getConfig().getOpenUdid(),
                    owner.getState().getHelper().getAdId(), ad.getReqId(), ad.getAdId(),
                    getUrl(), owner.isRegulatedMode());

            owner.getAudioPlayer().play(url, getUrl());

            paused = false;
        } catch (Exception e) {

        }
    }


    @Override
    public void pause(String url) {
        // With no player nothing is paused and the flag stays as it was.
        if (owner.getAudioPlayer() != null) {
            owner.getAudioPlayer().pause(url);
            paused = true;
        }
    }

    @Override
    public void resume(String url) {
        if (owner.getAudioPlayer() != null && paused) {
            owner.getAudioPlayer().resume(url);
            paused = false;
        }
    }

    @Override
    public void stop() {
        try {
            if (owner.getAudioPlayer() != null) {
                owner.getAudioPlayer().stop();
                owner.getAudioPlayer().setListener(null);
                // Clearing the player makes the next play build a fresh one.
                owner.setAudioPlayer(null);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public boolean isPlaying() {
        boolean isPlaying = false;
        if (owner.getAudioPlayer() != null) {
            isPlaying = owner.getAudioPlayer().isPlaying();
        }
        return isPlaying;
    }

    @Override
    public boolean isBuffering() {
        // A paused handler never reports buffering, whatever the player says.
        return owner.getAudioPlayer() != null && owner.getAudioPlayer().isBuffering() && !paused;
    }

    @Override
    public void onVisibilityChanged(boolean visibility) {
        owner.pausePlayer();
        audioReady = false;
        // Caching is turned off while visibility is true and on again when it is false.
        owner.getState().getLoader().setCachingEnabled(!visibility);
        owner.notifyPlayerStart(MediaType.AUDIO);
    }

    @Override
    public void onShow() {
        owner.notifyPlayerEnd(MediaType.AUDIO);
        owner.resumePlayer();
    }

    @Override
    public void onHide() {
        owner.notifyPlayerStop(MediaType.AUDIO);
        owner.resumePlayer();
    }

    @Override
    public void destroy() {
        try {
            // Unlike stop, this does nothing unless the controller also has a current action.
            if (owner.getCurrentAction() != null && owner.getAudioPlayer() != null) {
                owner.getAudioPlayer().stop();
                owner.getAudioPlayer().setListener(null);
                owner.setAudioPlayer(null);
            }
        } catch (Exception e) {

        }
    }
}
