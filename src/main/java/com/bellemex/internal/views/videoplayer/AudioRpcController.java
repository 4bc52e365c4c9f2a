/*
 * Exposes a media player to a remote page over an RPC layer: createDescriptor names the callable
 * methods and writable properties, and the public methods below forward each one to an
 * AvPlayerController delegate. The controller is built first and then attached through
 * setRemoteObjectController, which takes the ad space, its state and the web view's context from
 * the dispatcher. Events come back through sendEvent, because the delegate is given this object as
 * its callback.
 */
package com.bellemex.internal.views.videoplayer;

import android.content.Context;
import android.util.Log;

import com.bellemex.AdSpace;
import com.bellemex.adspace.state.PlaybackState;
import com.bellemex.internal.rpc.controller.RemoteObjectAware;
import com.bellemex.internal.rpc.remote.AccessMode;
import com.bellemex.internal.rpc.remote.ParamType;
import com.bellemex.internal.rpc.remote.RemoteMethod;
import com.bellemex.internal.rpc.remote.RemoteObject;
import com.bellemex.internal.rpc.remote.RemoteProperty;
import com.bellemex.internal.rpc.dispatch.RemoteObjectDispatcher;

import java.util.Random;

public class AudioRpcController implements RemoteObjectAware, AvPlayerController.EventCallback {

    private static final String TAG = "RPCAudioController";
    protected AvPlayerController delegate;
    protected RemoteObjectDispatcher remoteController;
    protected int instanceId;
    protected Context context;
    protected PlaybackState adState;
    private AdSpace adSpace;


    // Builds the remote object description exported as "wisp.ai.Audio"
    public static RemoteObject createDescriptor() {
        // Each RemoteMethod and RemoteProperty refers to a method of this class by a plain string,
        // and each ParamType matches that setter's parameter (STRING to String, NUMBER to Number),
        // so renaming a method here means changing its string too.
        RemoteObject descriptor = new RemoteObject(AudioRpcController.class, "wisp.ai.Audio");

        RemoteMethod play = new RemoteMethod("play", "play");
        RemoteMethod pause = new RemoteMethod("pause", "pause");
        RemoteMethod stop = new RemoteMethod("stop", "stop");

        RemoteProperty src = new RemoteProperty("src", AccessMode.READ_WRITE, "setSource", ParamType.STRING);
        RemoteProperty currentTime = new RemoteProperty("currentTime", AccessMode.READ_WRITE, "setCurrentTime", ParamType.NUMBER);
        RemoteProperty volume = new RemoteProperty("volume", AccessMode.READ_WRITE, "setMediaVolume", ParamType.NUMBER);
        descriptor.addMethod(play);
        descriptor.addMethod(pause);
        descriptor.addMethod(stop);
        descriptor.addProperty(src);
        descriptor.addProperty(currentTime);
        descriptor.addProperty(volume);

        return descriptor;
    }

    public AudioRpcController() {
        delegate = new AvPlayerController(this);
        // nextInt(1000) yields 0 to 999, so the id ranges from 1 to 1000; it tags log lines and is
        // passed to createRemoteView.
        instanceId = new Random().nextInt(1000) + 1;
        Log.d(TAG, "New instance created: " + instanceId);
    }

    @Override
    public void setRemoteObjectController(RemoteObjectDispatcher controller) {
        // The steps run in this order because each one reads what the one before stored: the
        // dispatcher yields the ad space, the ad space yields the state and the bridge, and the
        // bridge is set on the delegate before setContainer.
        this.remoteController = controller;
        adSpace = this.remoteController.getAdSpace();
        adState = adSpace.getProvidedAdState();
        setBridge(adSpace.createRemoteView(this, instanceId));
        context = this.remoteController.getWebView().getContext();
        delegate.setContainer(context, adSpace);
    }

    public void play() {
        delegate.play();
    }

    public void pause() {
        delegate.suspend();
    }

    public void stop() {
        delegate.stop();
    }

    public void setSource(String url) {
        delegate.setSource(url, false);
    }

    public void setCurrentTime(Number seconds) {
        // Any Number subtype is accepted and narrowed to float, so an integer 3 becomes 3.0f; a
        // null argument throws NullPointerException.
        delegate.setCurrentTime(seconds.floatValue());
    }

    /**
     * Volume is between 0-1.
     */
    public void setMediaVolume(Number volume) {
        delegate.setVolume(volume.floatValue());
    }

    public void onAdSpaceResumed() {
        Log.d(TAG, "Method called: adSpaceResumed() " + instanceId);
        delegate.resumeView();
    }

    public void onAdSpacePaused() {
        Log.e(TAG, "Method called: adSpacePaused() " + instanceId);
        delegate.onBackground();
    }

    @Override
    public void sendEvent(String eventName, Object eventData) {
        Log.d(TAG, "Sending event: " + eventName +  ", Value: " + eventData + ", Id: " + instanceId);
        // Until setRemoteObjectController has run, remoteController is null, so events are only
        // logged and not delivered.
        if (remoteController != null) {
            remoteController.invokeRemote(this, eventName, eventData);
        }
    }

    protected void setBridge(AdSpaceBridge bridge) {
        delegate.setBridge(bridge);
    }

}
