package com.bellemex;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.bellemex.adspace.AdSpaceController;
import com.bellemex.adspace.AdSpaceFactory;
import com.bellemex.adspace.control.AdQueue;
import com.bellemex.adspace.state.CloseAction;
import com.bellemex.adspace.state.PlaybackState;
import com.bellemex.internal.callback.Marker;
import com.bellemex.internal.rpc.controller.RemoteObjectAware;
import com.bellemex.internal.rpc.dispatch.RemoteObjectDispatcher;
import com.bellemex.internal.rpc.remote.RemoteMethod;
import com.bellemex.internal.rpc.remote.RemoteObject;
import com.bellemex.internal.views.videoplayer.AdSpaceBridge;
import com.bellemex.internal.views.videoplayer.AudioRpcController;
import com.bellemex.listener.AdSpaceEventListener;
import com.bellemex.listener.AdSpaceLayoutListener;
import com.bellemex.listener.AdSpaceStateListener;
import com.bellemex.listener.ErrorListener;
import com.bellemex.listener.LegacyAdSpaceListener;
import com.bellemex.rpc.RpcController;

import java.util.HashMap;
import java.util.Map;

/**
 * AdSpace could be initialized both programmatically and by including it in a 
 * layout from the xml declaration. Developer could register listeners to get 
 * notifications about the state of ad.
 */
public final class AdSpace extends RelativeLayout implements RemoteObjectAware {
    /**
     * Set in every constructor and cleared on detach. Every public method below dereferences it,
     * so none of them may be called after onDetachedFromWindow.
     */
    private AdSpaceController adController;
    private RemoteObjectDispatcher remoteController;

    /**
     * Creates instance of ad space without an ad space token.
     * @param context the context of the app
     **/
    public AdSpace(Context context) {
        // Empty token, no auto start, no auto update. Location is enabled by the next constructor.
        this(context, "", false, false);
    }

    public AdSpace(Context context, String adSpaceToken, boolean autoStart,
        boolean autoUpdate) {
        // Public constructors always pass true for location; only the private constructor
        // takes the flag.
        this(context, adSpaceToken, autoStart, autoUpdate, true);
    }

    private AdSpace(Context context, String adSpaceToken, boolean autoStart,
        boolean autoUpdate, boolean locationEnabled) {
        super(context);
        // attrs is null here, so the token-based factory call is used.
        initAdController(null, adSpaceToken, autoStart, autoUpdate, locationEnabled);
    }

    /**
     * XML constructor to support AdSpace being in layout xml.
     *
     * @param context the context of the app
     * @param attrs   XML attributes
     */
    public AdSpace(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * XML Constructor used if Ad is included inside layout XML.
     *
     * @param context      the context of the app
     * @param attrs        XML attributes
     * @param defaultStyle the default style
     */
    public AdSpace(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);
        // attrs selects the attribute-based factory call. The token and booleans are not passed to
        // it. A null attrs would instead take the token path with a null token.
        initAdController(attrs, null, false, false, true);
    }

    /**
     * autoStart and autoUpdate are the constructors' flags; with attrs they come from the layout.
     */
    private void initAdController(AttributeSet attrs, String adSpaceToken, boolean autoStart, boolean autoUpdate, boolean locationEnabled) {
        // The RPC singleton is initialised and this view registered before the controller is
        // created. Every construction registers the new instance again.
        RpcController.getInstance().init(this.getContext());
        RpcController.getInstance().registerAdSpace(this);
        if (attrs != null) {
            adController = new AdSpaceFactory().createAdFromAttributes(this, attrs);
        } else {
            adController = new AdSpaceFactory().createAd(this, adSpaceToken, autoStart, autoUpdate, locationEnabled);
        }
    }

    /**
     * Callback of layout process
     *
     * @param w    the width of view
     * @param h    the height of view
     * @param oldw the old width of view
     * @param oldh the old height of view
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Forwarded after the superclass has handled the change, with both the new and old sizes,
        // while the controller is live (a view attached again after detach has none).
        if (adController != null) {
            adController.onSizeChanged(w, h, oldw, oldh);
        }
    }

    /**
     * Passes window visibility changes on to the ad controller.
     *
     * @param visibility the visibility of view
     */
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (adController != null) {
            adController.onWindowVisibilityChanged(visibility);
        }
    }

    /**
     * Destroys and releases the ad controller.
     */
    @Override
    protected void onDetachedFromWindow() {
        // The controller is destroyed first and only then dropped. Once detached, this view cannot
        // be used again because the controller reference is null; attached again (fragment or list
        // reuse) it shows nothing, and its next detach has nothing to destroy.
        super.onDetachedFromWindow();
        if (adController != null) {
            adController.destroy();
            releaseAdController();
        }
    }

    /**
    * Registers AdSpaceEventListener
    * @param eventListener - Listener object which will be called, when AdSpace is loading or it's loaded
    **/
    public void setAdEventListener(AdSpaceEventListener eventListener) {
        adController.setEventListener(eventListener);
    }

    /**
    * Registers AdSpaceLayoutListener
    * @param animationListener - Listener object which will be called, when AdSpace start transition from one state to another one
    **/
    public void setAdAnimationEventListener(AdSpaceLayoutListener animationListener) {
        adController.setLayoutListener(animationListener);
    }

    /**
    * Registers ErrorListener
    * @param adErrorEventListener - Listener object which will be called, when AdSpace has error
    **/
    public void setAdErrorEventListener(ErrorListener adErrorEventListener) {
        adController.setErrorListener(adErrorEventListener);
    }

    /**
    * Registers AdSpaceStateListener
    * @param mediaSessionListener - Listener object which will be called, when AdSpace change it's state
    **/
    public void setAdMediaSessionEventListener(AdSpaceStateListener mediaSessionListener) {
        adController.setAdStateListener(mediaSessionListener);
    }
    
    /**
    * Registers LegacyAdSpaceListener
    * @param mediaEventListener - Listener object which will be called, when AdSpace's media state is changed
    **/
    public void setAdMediaEventListener(LegacyAdSpaceListener mediaEventListener) {
        adController.setLegacyAdSpaceListener(mediaEventListener);
    }
    
    /**
     * Does nothing.
     */
    public void onAdReady() {
    }

    /**
     * Starts the engine for querying and playing the ad.
     */
    public void start() {
        adController.startLifecycle();
    }

    /**
     * Stops the engine for querying and playing the ad.
     */
    public void stop() {
        adController.stopLifecycle();
    }

    /**
     * Arguments go straight to the controller; instanceId is passed unchanged.
     */
    public AdSpaceBridge createRemoteView(AudioRpcController rpcController, int instanceId) {
        return adController.addRpcListener(rpcController, instanceId);
    }

    /**
     * Returns info about the next ad.
     * @see AdResponse
     */
    public AdResponse getNextAdInfo() {
        return adController.getLoadedAd();
    }

    /**
     * Returns the currently playing ad info. See AdResponse.
     */
    public AdResponse getCurrentAdInfo() {
        // Assumes the controller always has a state; getFrameDictionary relies on the same chain.
        return adController.getState().getAd();
    }

    /**
     * Provides collection of appended during initialization parameters.
     *
     * @return Map of appended during creation parameters
     */
    public Map<String, String> getExtraParameters() {
        return adController.getAdParams();
    }

    /**
    * Provides the ability for programmatic controlling if the ad view should automatically start playing or not. 
     * @param value - A boolean value of auto start flag
     */
    public void setAutoStart(boolean value) {
        adController.setAutoStart(value);
    }

    /**
    * Sets whether this view updates its ad automatically.
     * @param autoUpdate - A boolean value of auto update flag
     */
    public void setAutoUpdate(boolean autoUpdate) {
        adController.setAutoUpdate(autoUpdate);
    }

    /**
    * Returns currently set ad space token
     * @return adSpaceToken - Currently set ad space token
     */
    public String getSID() {
        return adController.getAdToken();
    }

    /**
    * Sets a new ad space token
     * @param sid - A new ad space token
     */
    public void setSID(String sid) {
        adController.setSid(sid);
    }

    /**
    * Returns whether the AdSpace is in regulated mode.
     * @see #setRegulatedMode
     */
    public boolean getRegulatedMode() {
        return adController.isRegulatedMode();
    }

    /**
    * Provides the ability for programmatic set the AdSpace behavior.
     * @param value - A boolean value of regulated mode.
     * @see #getRegulatedMode
     */
    public void setRegulatedMode(boolean value) {
        adController.setRegulatedMode(value);
    }

    /**
    * Provides the opportunity for enabling the location of device at request.
     * @param enable - A boolean value about enabling the location of device at request.
     */
    public void setGPSEnabled(boolean enable) {
        adController.setLocationEnabled(enable);
    }

    public AdQueue getQueueHandler() {
        return adController.getAdQueue();
    }

    /**
    * Tells that animation enabled for this AdSpace
     * @see #setAnimationEnabled
     */
    public boolean getAnimationEnabled() {
        return adController.isAnimationEnabled();
    }

    /**
    * Sets that enables/disables animation for this instance of AdSpace
     * @param enabled - A boolean value about if animation will be enabled or not
     */
    public void setAnimationEnabled(boolean enabled) {
        adController.setAnimationEnabled(enabled);
    }

    /**
    * Returns currently playing ad state.
     * @see PlaybackState
     */
    public PlaybackState getProvidedAdState() {
        return adController.getSdkState();
    }

    /**
    * Allows developer to provide an action which will happen when an ad is closed
     * @see CloseAction
     */
    public void setAdEndAction(CloseAction action) {
        adController.setCloseAction(action);
    }

    /**
    * Returns the action that happens when an ad is closed
     * @see CloseAction
     */
    public CloseAction getAdEndAction() {
        return adController.getCloseAction();
    }

    /**
    * Allows developer to provide an event listener which will be used to fire certain sound events on the AdSpace object.
     */
    public void setAdSoundsEvenetListener(Marker adSpaceSoundEventListener) {
        adController.setSoundListener(adSpaceSoundEventListener);
    }

    /**
     * Runs only after destroy(), so the reference is never dropped while the controller is live.
     */
    private void releaseAdController() {
        this.adController = null;
    }

    @Override
    public void setRemoteObjectController(RemoteObjectDispatcher controller) {
        remoteController = controller;
    }

    /**
     * Describes the properties this view exposes as a remote object.
     */
    public static RemoteObject describeRemoteObject() {
        // Remote property names map to getters of this class given as strings. Renaming
        // getFrameDictionary, getRegulatedMode or getSID requires updating the matching string
        // here.
        RemoteObject remoteObject = new RemoteObject(AdSpace.class, "wisp.ctrl.AdSpace");
        remoteObject.addMethod(new RemoteMethod("adSpaceFrame", "getFrameDictionary"));
        remoteObject.addMethod(new RemoteMethod("regulatedMode", "getRegulatedMode"));
        remoteObject.addMethod(new RemoteMethod("sid", "getSID"));
        return remoteObject;
    }

    /**
     * See {@link #describeRemoteObject()}
     */
    public HashMap<String, Number> getFrameDictionary() {
        // Returns the bounds' x, y, width and height keyed by name, exposed remotely as adSpaceFrame.
        return adController.getState().getBounds().toMap();
    }
}
