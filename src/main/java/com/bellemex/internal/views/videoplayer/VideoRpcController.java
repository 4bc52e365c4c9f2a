/*
 * Extends the audio controller into a video one for the page. createVideoDescriptor exports the
 * audio entries plus close and a set of layout and control properties, and each named setter below
 * forwards to the delegate or to its video view. The boolean show properties each pick one view by
 * an ID constant from PlayerControlsFactory. Attachment repeats the parent's sequence, and the
 * frame setter depends on it having run, because dp-to-pixel conversion uses the context captured
 * there.
 */
package com.bellemex.internal.views.videoplayer;

import com.bellemex.AdSpace;
import com.bellemex.internal.rpc.remote.AccessMode;
import com.bellemex.internal.rpc.remote.ParamType;
import com.bellemex.internal.rpc.remote.RemoteMethod;
import com.bellemex.internal.rpc.remote.RemoteObject;
import com.bellemex.internal.rpc.remote.RemoteProperty;
import com.bellemex.internal.rpc.dispatch.RemoteObjectDispatcher;
import com.bellemex.internal.util.SdkUtils;

import java.util.HashMap;

public class VideoRpcController extends AudioRpcController {

    private static final String TAG = "RPCVideoController";
    /**
     * The parent's adSpace field is private and this override does not call super, so the ad space
     * is kept here instead and the parent field stays unset.
     */
    private AdSpace videoAdSpace;


    // Builds the remote object description exported as "wisp.ai.Video"
    public static RemoteObject createVideoDescriptor() {
        // Holds the same play, pause, stop, src, currentTime and volume entries as the audio
        // descriptor, plus close and thirteen video properties. Each string must name a public
        // method below whose parameter matches its ParamType, with BOOLEAN to Boolean and HASHMAP
        // to HashMap.
        RemoteObject descriptor = new RemoteObject(VideoRpcController.class, "wisp.ai.Video");

        RemoteMethod play = new RemoteMethod("play", "play");
        RemoteMethod pause = new RemoteMethod("pause", "pause");
        RemoteMethod stop = new RemoteMethod("stop", "stop");
        RemoteMethod close = new RemoteMethod("close", "close");

        RemoteProperty src = new RemoteProperty("src", AccessMode.READ_WRITE, "setSource", ParamType.STRING);
        RemoteProperty currentTime = new RemoteProperty("currentTime", AccessMode.READ_WRITE, "setCurrentTime", ParamType.NUMBER);
        RemoteProperty volume = new RemoteProperty("volume", AccessMode.READ_WRITE, "setMediaVolume", ParamType.NUMBER);

        RemoteProperty controls = new RemoteProperty("controls", AccessMode.READ_WRITE, "controlsVisibility", ParamType.BOOLEAN);
        RemoteProperty closeButton = new RemoteProperty("closeButton", AccessMode.READ_WRITE, "showCloseButton", ParamType.BOOLEAN);
        RemoteProperty fullscreen = new RemoteProperty("fullscreen", AccessMode.READ_WRITE, "setFullscreen", ParamType.BOOLEAN);
        RemoteProperty fullscreenButton = new RemoteProperty("fullscreenButton", AccessMode.READ_WRITE, "showFullscreenButton", ParamType.BOOLEAN);
        RemoteProperty iconPath = new RemoteProperty("iconPath", AccessMode.READ_WRITE, "setProvicerIcon", ParamType.STRING);
        RemoteProperty closableDelay = new RemoteProperty("closableDelay", AccessMode.READ_WRITE, "setClosableDelay", ParamType.NUMBER);
        RemoteProperty title = new RemoteProperty("title", AccessMode.READ_WRITE, "setTitle", ParamType.STRING);
        RemoteProperty frame = new RemoteProperty("frame", AccessMode.READ_WRITE, "setVideoFrame", ParamType.HASHMAP);
        RemoteProperty playPauseButton = new RemoteProperty("playPauseButton", AccessMode.READ_WRITE, "showPlayPauseButton", ParamType.BOOLEAN);
        RemoteProperty timeLabel = new RemoteProperty("timeLabel", AccessMode.READ_WRITE, "showVideoTimeLabel", ParamType.BOOLEAN);
        RemoteProperty bufferingIndicator = new RemoteProperty("bufferingIndicator", AccessMode.READ_WRITE, "showBufferingIndicator", ParamType.BOOLEAN);
        RemoteProperty progressBar = new RemoteProperty("progressBar", AccessMode.READ_WRITE, "showProgressBar", ParamType.BOOLEAN);
        RemoteProperty controlsContainer = new RemoteProperty("controlsContainer", AccessMode.READ_WRITE, "showControlsContainer", ParamType.BOOLEAN);

        descriptor.addMethod(play);
        descriptor.addMethod(pause);
        descriptor.addMethod(stop);
        descriptor.addProperty(src);
        descriptor.addProperty(currentTime);
        descriptor.addProperty(controls);
        descriptor.addProperty(closeButton);
        descriptor.addProperty(fullscreen);
        descriptor.addProperty(fullscreenButton);
        descriptor.addProperty(iconPath);
        descriptor.addProperty(closableDelay);
        descriptor.addProperty(volume);
        descriptor.addProperty(title);
        descriptor.addMethod(close);
        descriptor.addProperty(frame);
        descriptor.addProperty(playPauseButton);
        descriptor.addProperty(timeLabel);
        descriptor.addProperty(bufferingIndicator);
        descriptor.addProperty(progressBar);
        descriptor.addProperty(controlsContainer);

        return descriptor;
    }


    @Override
    public void setRemoteObjectController(RemoteObjectDispatcher controller) {
        // Mirrors the parent's attach sequence step for step, reading the ad space into
        // videoAdSpace; context must be set here before setVideoFrame can convert units.
        this.remoteController = controller;
        videoAdSpace = this.remoteController.getAdSpace();
        adState = videoAdSpace.getProvidedAdState();
        setBridge(videoAdSpace.createRemoteView(this, instanceId));
        context = this.remoteController.getWebView().getContext();
        delegate.setContainer(context, videoAdSpace);
    }

    @Override
    public void setSource(String url) {
        // Passes true where the audio controller passes false; the rest of the call is the same.
        delegate.setSource(url, true);
    }

    public void close() {
        delegate.release();
    }

    public void setFullscreen(Boolean fullscreen) {
        delegate.setFullscreen(fullscreen);
    }

    /**
     * The frame is in the page's units (dp): x, y, width and height.
     */
    public void setVideoFrame(HashMap<String, Object> frame) {
        // Each of the four keys must be present and hold a Number. A missing key gives null, and
        // toPx then throws NullPointerException; a value of another type throws
        // ClassCastException.
        delegate.setVideoFrame(toPx(frame.get("x")), toPx(frame.get("y")), toPx(frame.get("width")), toPx(frame.get("height")));
    }

    private int toPx(Object dp) {
        // intValue truncates before conversion, so 10.7 dp becomes 10 dp. This reads the context
        // stored during attach, which is null before that.
        return SdkUtils.dpToPx(context, ((Number) dp).intValue());
    }

    public void controlsVisibility(Boolean visible) {
        // Enables or disables the controls as a whole, separately from the per-control toggles
        // below.
        delegate.getVideoView().setControlsEnabled(visible);
    }

    public void showCloseButton(Boolean shown) {
        // Each show method passes one view ID from PlayerControlsFactory along with the flag; the
        // close button ID belongs to the top bar.
        delegate.getVideoView().showControl(PlayerControlsFactory.CLOSE_BUTTON_ID, shown);
    }

    public void showFullscreenButton(Boolean shown) {
        delegate.getVideoView().showControl(PlayerControlsFactory.EXPAND_BUTTON, shown);
    }

    public void showPlayPauseButton(Boolean shown) {
        delegate.getVideoView().showControl(PlayerControlsFactory.PLAY_BUTTON_ID, shown);
    }

    public void showVideoTimeLabel(Boolean shown) {
        delegate.getVideoView().showControl(PlayerControlsFactory.PROGRESS_TEXT, shown);
    }

    public void showBufferingIndicator(Boolean shown) {
        // PROGRESS_SPINNER_ID is the ID that createSpinner assigns; the spinner inside the bottom
        // bar has none.
        delegate.getVideoView().showControl(PlayerControlsFactory.PROGRESS_SPINNER_ID, shown);
    }

    public void showProgressBar(Boolean shown) {
        // SEEKBAR_ID is the thin bar above the bottom controls.
        delegate.getVideoView().showControl(PlayerControlsFactory.SEEKBAR_ID, shown);
    }

    public void showControlsContainer(Boolean shown) {
        // This ID reaches the container that holds both the seek bar and the bottom bar.
        delegate.getVideoView().showControl(PlayerControlsFactory.RELATIVE_BOTTOM_MASTER_ID, shown);
    }

    public void setProvicerIcon(String iconPath) {
        delegate.getVideoView().setProviderIcon(iconPath);
    }

    public void setClosableDelay(Number seconds) {
        // intValue drops the fraction, so 2.9 seconds becomes 2.
        delegate.getVideoView().setClosableDelay(seconds.intValue());
    }

    public void setTitle(String title) {
        delegate.getVideoView().setTitle(title);
    }


}
