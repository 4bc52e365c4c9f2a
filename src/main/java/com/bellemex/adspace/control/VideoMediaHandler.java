/*
 * Plays ad video in the controller's adVideoView, pointing the view back at this handler before
 * each start. A paused flag makes resume restart only video this handler paused. Modal ad spaces
 * always fill at the screen size from config. Listener events toggle the controller's visible
 * view, pause or resume its player, send video notifications and, when modal, show the modal view
 * again.
 */
package com.bellemex.adspace.control;

import com.bellemex.adspace.AdSpaceController;
import com.bellemex.adspace.state.MediaType;
import com.bellemex.internal.util.SdkUtils;

public class VideoMediaHandler extends AdMediaHandler {
    private boolean paused = false;
    private boolean videoReady = false;
    private AdSpaceController owner;

    public VideoMediaHandler(AdSpaceController owner) {
        super(owner);
        this.owner = owner;
    }

    @Override
    public void play(String url) {
        // The previous URL becomes the callback info, since this.url is replaced only inside
        // startPlayback; dimensions must already be computed, as AdHtmlBuilder does.
        startPlayback(url, this.url, false, false, owner.getState().getDimensions().getWidth(), owner.getState().getDimensions().getHeight());
    }

    /**
     * Starts playback using the provided media payload.
     */
    public void startPlayback(String url, String callbackInfo, boolean closable, boolean requestFullscreen, int width, int height) {

        this.url = url;

        // With no video view the call does nothing except store the URL.
        if (owner.adVideoView != null) {
            owner.adVideoView.setAdMediaHandler(this);
            // For example a non-modal call with fullscreen requested and 300 by 250 fills at 300
            // by 250, while a modal one always fills at the parsed screen width and height.
            boolean shouldFill = owner.isModal() || requestFullscreen;
            int playerWidth = owner.isModal() ? SdkUtils.parsePixels(owner.getState().getConfig().getScreenWidth()) : width;
            int playerHeight = owner.isModal() ? SdkUtils.parsePixels(owner.getState().getConfig().getScreenHeight()) : height;

            owner.adVideoView.setVideoInfo(owner.getState().getConfig().getOpenUdid(),
                    owner.getState().getHelper().getAdId(), owner.getState().getAd().getReqId(), owner.getState().getAd().getAdId(),
                    callbackInfo, owner.isRegulatedMode());

            owner.adVideoView.startVideo(url, callbackInfo, closable, shouldFill, playerWidth, playerHeight);

            paused = false;
        }
    }

    @Override
    public void pause(String url) {
        // Pausing pauses the view, and resume plays it again only if the pause actually happened.
        if (owner.adVideoView != null) {
            owner.adVideoView.pauseVideo();
            paused = true;
        }
    }

    @Override
    public void resume(String url) {
        if (owner.adVideoView != null && paused) {
            owner.adVideoView.playVideo();
            paused = false;
        }
    }

    @Override
    public void stop() {
        try {
            // Stops playback but keeps the current action, unlike destroy.
            if (owner.adVideoView != null) {
                owner.adVideoView.stopVideo();
            }
        } catch (Exception e) {

        }
    }

    @Override
    public boolean isPlaying() {
        boolean isPlaying = false;
        if (owner.adVideoView != null) {
            isPlaying = owner.adVideoView.isPlaying();
        }
        return isPlaying;
    }

    @Override
    public boolean isBuffering() {
        // Reports buffering whenever the view has started and this handler has not paused it.
        return owner.adVideoView != null && owner.adVideoView.isStarted() && !paused;
    }

    @Override
    public void onVisibilityChanged(boolean visibility) {
        owner.pausePlayer();
        videoReady = false;
        owner.getState().getLoader().setCachingEnabled(!visibility);
        owner.toggleVisibleView(true);
        owner.notifyPlayerStart(MediaType.VIDEO);
    }

    @Override
    public void onShow() {
        owner.resumePlayer();
        owner.toggleVisibleView(false);
        owner.notifyPlayerEnd(MediaType.VIDEO);
        // Modal spaces show their modal view again after playback ends or stops.
        if (owner.getModalView() != null && owner.isModal()) {
            owner.getModalView().show();
        }
    }

    @Override
    public void onHide() {
        owner.resumePlayer();
        owner.toggleVisibleView(false);
        owner.notifyPlayerStop(MediaType.VIDEO);
        if (owner.getModalView() != null && owner.isModal()) {
            owner.getModalView().show();
        }
    }

    @Override
    public void destroy() {
        try {
            // Acts only when there is a current action, and then clears it.
            if (owner.getCurrentAction() != null && owner.adVideoView != null) {
                owner.adVideoView.stopVideo();
                owner.setCurrentAction(null);
            }
        } catch (Exception e) {

        }
    }
}
