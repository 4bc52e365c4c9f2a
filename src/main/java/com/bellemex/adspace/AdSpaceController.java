package com.bellemex.adspace;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.RelativeLayout;
import android.widget.ViewSwitcher;

import com.bellemex.AdResponse;
import com.bellemex.AdSpace;
import com.bellemex.AdStateMachine;
import com.bellemex.adspace.control.AdHtmlBuilder;
import com.bellemex.adspace.control.AdMediaHandler;
import com.bellemex.adspace.control.AdQueue;
import com.bellemex.adspace.control.AdReadinessChecker;
import com.bellemex.adspace.control.AdSpaceListenerAdapter;
import com.bellemex.adspace.control.AdSpaceOwner;
import com.bellemex.adspace.control.AudioMediaHandler;
import com.bellemex.adspace.control.MediaSessionHandler;
import com.bellemex.adspace.control.VideoMediaHandler;
import com.bellemex.adspace.helpers.AdAttributeReader;
import com.bellemex.adspace.helpers.AdDialogHelper;
import com.bellemex.adspace.helpers.AdIdHolder;
import com.bellemex.adspace.helpers.ScreenReceiver;
import com.bellemex.adspace.callbacks.AdSpaceListeners;
import com.bellemex.adspace.callbacks.LifecycleForwarder;
import com.bellemex.adspace.callbacks.MraidAudioBridge;
import com.bellemex.adspace.callbacks.SizeChangeForwarder;
import com.bellemex.adspace.state.AdBounds;
import com.bellemex.adspace.state.AdStateHolder;
import com.bellemex.adspace.state.CacheStatus;
import com.bellemex.adspace.state.CloseAction;
import com.bellemex.adspace.state.LoadStatus;
import com.bellemex.adspace.state.MediaType;
import com.bellemex.adspace.state.PlaybackState;
import com.bellemex.adspace.state.Position;
import com.bellemex.adspace.tasks.CalendarLoadTask;
import com.bellemex.adspace.tasks.VideoPlaybackTask;
import com.bellemex.adspace.tasks.SessionKeyTask;
import com.bellemex.exception.ErrorCode;
import com.bellemex.exception.NoSIDFoundException;
import com.bellemex.exception.NotSufficientPermissionException;
import com.bellemex.exception.WSException;
import com.bellemex.internal.animation.AnimationManager;
import com.bellemex.internal.audio.VoiceInputController;
import com.bellemex.internal.callback.Completable;
import com.bellemex.internal.callback.Dismissable;
import com.bellemex.internal.callback.Lifecycle;
import com.bellemex.internal.callback.Marker;
import com.bellemex.internal.callback.Refreshable;
import com.bellemex.internal.callback.SimpleAnimationListener;
import com.bellemex.internal.config.AdConfig;
import com.bellemex.internal.device.DeviceUtils;
import com.bellemex.internal.model.ActionItem;
import com.bellemex.internal.model.AnimationPair;
import com.bellemex.internal.model.BaseItem;
import com.bellemex.internal.model.Dimensions;
import com.bellemex.internal.model.LinkItem;
import com.bellemex.internal.model.Notice;
import com.bellemex.internal.mraid.MraidController;
import com.bellemex.internal.mraid.MraidBridge.PlacementType;
import com.bellemex.internal.mraid.MraidBridge.ViewState;
import com.bellemex.internal.request.BaseLocationListener;
import com.bellemex.internal.request.LocationTracker;
import com.bellemex.internal.request.Provisioner;
import com.bellemex.internal.util.SdkUtils;
import com.bellemex.internal.util.StringUtils;
import com.bellemex.internal.media.VideoPlayer;
import com.bellemex.internal.views.AdVideoView;
import com.bellemex.internal.views.AdWebView;
import com.bellemex.internal.views.SplashDialog;
import com.bellemex.internal.views.WSViewSwitcher;
import com.bellemex.internal.views.WSWebView;
import com.bellemex.internal.views.videoplayer.AdSpaceBridge;
import com.bellemex.internal.views.videoplayer.AudioRpcController;
import com.bellemex.internal.views.videoplayer.ListenerRegistry;
import com.bellemex.listener.AdSpaceEventListener;
import com.bellemex.listener.AdSpaceLayoutListener;
import com.bellemex.listener.AdSpaceStateListener;
import com.bellemex.listener.ErrorListener;
import com.bellemex.listener.LegacyAdSpaceListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Manages the internal business logic of an AdSpace part of the API.
 *
 * @see AdSpace
 */
public class AdSpaceController {
    /**
     * Whether this AdSpace is hidden
     */
    private boolean hidden = false;
    /**
     * Whether the host has been paused
     */
    private boolean paused = false;
    /**
     * Callback manager for rpc messages
     */
    private ListenerRegistry rpcManager;
    /**
     * JavaScript interface exposed to ads as "wr_ad"
     */
    private VoiceInputController wrAdInterface;
    /**
     * AdSpace animations holder
     */
    private AnimationManager animationManager;
    /**
     * A link to the modal view of the current ad
     */
    private SplashDialog modalView;
    /**
     * A link to the adSpace object for this controller
     */
    private final AdSpace adSpace;
    /**
     * Record and handle currently performed actions
     */
    private AdMediaHandler pendingAction;
    /**
     * AdSpace view switcher
     */
    private ViewSwitcher viewSwitcher;
    /**
     * A link to the currently active video player status listener
     */
    private VideoPlayer audioPlayer;
    /**
     * Tracks the device location
     */
    private LocationTracker locationProvider;
    /**
     * Handler used to post work to the thread that created this controller
     */
    private Handler handler;
    /**
     * Notifies the Ad Space owner on different Ad Space events
     */
    private AdSpaceListeners listenerHolder;
    /**
     * Settings handler used to detect if a user can be located
     */
    private DeviceUtils permissionChecker;
    /**
     * Primary web view that is used as default
     */
    private AdWebView primaryWebView;
    /**
     * Secondary web view
     */
    private AdWebView secondaryWebView;
    /**
     * View switcher for primary and secondary web views
     */
    private WSViewSwitcher wsViewSwitcher;
    /**
     * Handles MRAID modal JS API functionality for mraid compliant ads
     */
    private MraidController mraidController;
    /**
     * Holds all managers needed by the AdSpace
     */
    private AdSpaceState adState;
    /**
     * Video view, used for media ads
     */
    public AdVideoView adVideoView;

    private AdQueue adQueue;
    /**
     * State shared with the web views and their parent view switcher
     */
    AdStateMachine switcherState;
    /**
     * Used to hold the AdSpace progression between different states
     */
    private AdReadinessChecker lifecycleHandler;
    /**
     * Routes media message to handlers
     */
    private MediaSessionHandler eventCoordinator;
    /**
     * Routes media messages from and to the HTML JS API
     */
    private AdSpaceBridge adSpaceBridge;
    /**
     * Pauses and resumes the ad space when the screen goes off and is unlocked
     */
    private ScreenReceiver screenReceiver;
    /**
     * Waits on the shared provisioner; removed when this ad space is released
     */
    private Refreshable provisionedListener;

    /**
     * Creates a controller for the given ad space with the given ad word and settings.
     */
    protected AdSpaceController(AdSpace adSpace, String adWord, boolean autoStart, boolean autoUpdate, boolean locationEnabled) {
        this.adSpace = adSpace;
        adState = new AdSpaceState();
        adState.setHelper(new AdIdHolder(adWord));
        adState.setSettings(new AdStateHolder(autoStart, autoUpdate, locationEnabled));
        initialize();
        permissionChecker.setDefaultLocationProvider(locationEnabled);
    }

    protected AdSpaceController(AdSpace adSpace, AttributeSet attrs) {
        this.adSpace = adSpace;
        adState = new AdSpaceState();
        adState.setHelper(new AdIdHolder(""));
        adState.setSettings(new AdStateHolder(true, true, true));
        initialize();
        new AdAttributeReader(this).readAttributes(getContext(), attrs);
    }

    /**
     * Initialize all local variables and check if the SDK has all required
     * permissions.
     */
    private void initialize() {
        this.lifecycleHandler = new AdReadinessChecker(this);
        Context context = this.getContext();
        this.adQueue = new AdQueue();
        this.adState.initialize(context, this);
        this.listenerHolder = new AdSpaceListeners();
        this.eventCoordinator = new MediaSessionHandler(this.adSpace, this, this.listenerHolder);
        this.adSpaceBridge = new AdSpaceBridge(this.adSpace, this.eventCoordinator);
        this.rpcManager = new ListenerRegistry();
        this.handler = new Handler();
        this.permissionChecker = new DeviceUtils();
        this.screenReceiver = new ScreenReceiver(this);
        IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        screenFilter.addAction(Intent.ACTION_USER_PRESENT);
        context.registerReceiver(this.screenReceiver, screenFilter);
        this.initWhenReady();
        if (hasRequiredPermissions()) {
            createViews();
        }
    }

    /**
     * Waits until the provisioner is ready and then posts a {@link SessionKeyTask}.
     */
    private void initWhenReady() {
        final Provisioner provisioner = Provisioner.getInstance(this.adState.getConfig());

        this.provisionedListener = new Refreshable() {

            @Override
            public void refresh() {
                provisioner.removeListener(this);
                AdSpaceController.this.handler.post(new SessionKeyTask(AdSpaceController.this));
            }
        };

        if (provisioner.isProvisioned()) {
            this.handler.post(new SessionKeyTask(this));
        } else {
            provisioner.addListener(this.provisionedListener);
            provisioner.provision();
        }
    }

    /**
     * Create the view switcher. Switches between WebView and VideoView in order
     * to show media Ads
     */
    public void createViews() {
        switcherState = new AdStateMachine();
        Context context = this.getContext();
        RelativeLayout.LayoutParams viewLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        this.viewSwitcher = new ViewSwitcher(context);
        this.viewSwitcher.setId(this.adState.requestCode);
        this.viewSwitcher.setLayoutParams(viewLayout);
        this.viewSwitcher.setMeasureAllChildren(false);

        this.wsViewSwitcher = new WSViewSwitcher(context, this.handler);
        this.wsViewSwitcher.setLayoutParams(viewLayout);
        this.wsViewSwitcher.setMeasureAllChildren(false);
        this.wsViewSwitcher.setNoneAnimatedAdViewSwitchListerner(new LifecycleForwarder(this));

        this.setupFlipHandlers();

        this.primaryWebView = createWebView(context);
        this.secondaryWebView = createWebView(context);
        this.wsViewSwitcher.addView(primaryWebView);
        this.wsViewSwitcher.addView(secondaryWebView);
        this.viewSwitcher.addView(wsViewSwitcher);

        this.adVideoView = createVideoView();
        RelativeLayout layout = new RelativeLayout(context);
        layout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        layout.addView(adVideoView);
        this.viewSwitcher.addView(layout);

        this.locationProvider = new LocationTracker(context);
        this.adState.setAnimations(new AnimationPair());

        this.animationManager = new AnimationManager();
        this.adSpace.addView(viewSwitcher);
        this.adState.getLoader().setListener(new AdSpaceListenerAdapter(this));
        updateLocationTracking();
        this.updateAdPosition();
        this.animationManager.putParam("deltaY", String.valueOf(this.adState.getBounds().getX()));
    }

    /**
     * Used to listen to adSpace requests.
     *
     * @param listener The listener.
     */
    public void setEventListener(AdSpaceEventListener listener) {
        this.listenerHolder.setEventListener(listener);
    }

    /**
     * Used to listen to ad layout events.
     *
     * @param listener The listener.
     */
    public void setLayoutListener(AdSpaceLayoutListener listener) {
        this.listenerHolder.setLayoutListener(listener);
    }

    /**
     * Used to listen to error events of the ad space. Errors and warnings will
     * be reported here.
     *
     * @param listener The listener.
     */
    public void setErrorListener(ErrorListener listener) {
        this.listenerHolder.setErrorListener(listener);
    }

    /**
     * Sets a listener to intercept SDK actions
     */
    public void setLegacyAdSpaceListener(LegacyAdSpaceListener listener) {
        this.listenerHolder.setLegacyListener(listener);
        this.adSpaceBridge.setAdListener(listener);
    }

    /**
     * Set a listener to follow the loading states of an adSpace
     *
     * @param listener An implementation of {@link AdSpaceStateListener}
     */
    public void setAdStateListener(AdSpaceStateListener listener) {
        this.listenerHolder.setStateListener(listener);
    }

    /**
     * Use this method to replace the default close button action with a custom
     * one
     *
     * @param action Your implementation of {@link CloseAction}
     */
    public void setCloseAction(CloseAction action) {
        this.adState.setCloseAction(action);
    }

    public CloseAction getCloseAction() {
        return this.adState.getCloseAction();
    }

    public void setSoundListener(Marker listener) {
        this.listenerHolder.setSoundListener(listener);
    }

    /**
     * Attaches or detaches the location listener of the current {@link LocationTracker}
     * depending on the location permission.
     */
    private void updateLocationTracking() {
        if (this.locationProvider != null) {
            if (hasLocationPermission()) {
                this.locationProvider.setListener(new LocationUpdateListener());
            } else {
                this.locationProvider.stopUpdates();
                this.locationProvider.setListener(null);
            }
        }
    }

    /**
     * Update the position of the AdSpace
     */
    private void updateAdPosition() {
        int[] location = new int[2];
        this.adSpace.getLocationOnScreen(location);
        if (location.length >= 2) {
            this.adState.getBounds().setPosition(location[0], location[1]);
        }

        int height = Integer.valueOf(this.adState.getConfig().getScreenHeight());
        if (height > 0) {
            if ((height / 2) > this.adState.getBounds().getX()) {
                this.adState.getSettings().setCollapsedPosition(Position.DOWN);
                this.adState.getSettings().setExpandedPosition(Position.UP);
            } else {
                this.adState.getSettings().setCollapsedPosition(Position.UP);
                this.adState.getSettings().setExpandedPosition(Position.DOWN);
            }
            this.animationManager.setAnimationName(this.adState.getSettings().getCollapsedPosition());

        }
    }

    public boolean hasRequiredPermissions() {
        boolean hasPermissions = true;
        if (!DeviceUtils.hasRequiredPermissions(this.getContext())) {
            this.adState.addError(new NotSufficientPermissionException());
            hasPermissions = false;
        }
        return hasPermissions;
    }

    public boolean hasValidSid() {
        boolean isValid = true;
        if (StringUtils.isBlank(this.adState.getHelper().getAdId())) {
            this.handleException(new NoSIDFoundException());
            isValid = false;
        }
        return isValid;
    }

    public void flushErrors() {
        for (WSException e : this.adState.getErrors()) {
            this.handleException(e);
        }
        this.adState.getErrors().clear();
    }

    /**
     * Passes the current device id and location to the loader.
     */
    private void dispatchSessionUpdate() {
        if (this.adState.getLoader() != null) {
            this.adState.getLoader().updateLocation(this.adState.getSid(), this.adState.getLocation());
        }
    }

    /**
     * Creates a new {@link AdWebView} by the given context.
     *
     * @param context The context for the new view.
     * @return The new {@link AdWebView}.
     */
    private AdWebView createWebView(Context context) {
        AdWebView adWebView = new AdWebView(this.adSpace, context, this.adState.getConfig());
        adWebView.setParentViewSwitcherState(switcherState);
        WSWebView webview = adWebView.getWSWebView();
        webview.setParentViewSwitcherState(switcherState);
        webview.addJavascriptInterface(new AdSpaceOwner(this), "ad");
        webview.addJavascriptInterface(this.wrAdInterface, "wr_ad");
        webview.setWSWebViewEventListener(createWebViewListener());
        webview.setModalViewEventListener(createModalListener());
        adWebView.setOnAdCloseListener(new Dismissable() {
            @Override
            public void dismiss() {
                AdSpaceController.this.closeAd();
            }
        });

        return adWebView;
    }

    private AdVideoView createVideoView() {
        return new AdVideoView(getContext(), this.adState.getConfig());
    }

    private void startModalHelper() {
        this.modalView = new AdDialogHelper(this, this.viewSwitcher, this.switcherState).createDialog();
    }

    public void removeViewSwitcher(ViewSwitcher viewSwitcher) {
        this.adSpace.removeView(viewSwitcher);
    }

    /**
     * Setup the MRAID controller
     */
    public void setupMraidController() {

    	WSWebView webView;
    	
        if (this.adState.getSettings().isFirstAd()) {
        	webView = this.primaryWebView.getWSWebView();
        } else {
        	webView = this.secondaryWebView.getWSWebView();
        }

        webView.setMraidCompliancy(true);
        this.mraidController = new MraidController(this.getContext(), this.adSpace, this.adState.getConfig(),
                this.viewSwitcher, webView, this.adState.getDimensions(), this.adState.getLoader());
        this.mraidController.setWebListener(createModalListener());
        this.mraidController.setSizeListener(new SizeChangeForwarder(this));
        this.mraidController.setExpandStateListener(switcherState);
    }

    private void setupFlipHandlers() {
        wrAdInterface = new VoiceInputController(this.adState.getConfig());
        wrAdInterface.setStatusListener(new MraidAudioBridge(this));
        this.wrAdInterface.setMediaSessions(this.eventCoordinator);
    }

    /**
     * Set AdSpace visibility state.
     */
    private void setVisibilityState(int visibility) {
        this.adSpace.setVisibility(visibility);
    }

    /**
     * Set ad space visibility to visible.
     */
    private void makeVisible() {
        this.setVisibilityState(View.VISIBLE);
    }

    /**
     * @param url        The url of the video.
     * @param name       The name of the video.
     * @param closable   Whether the video can be closed.
     * @param fullscreen Whether the video plays fullscreen.
     * @param width      Width of the video.
     * @param height     Height of the video.
     */
    public void postVideoPlayback(String url, String name, boolean closable, boolean fullscreen, int width, int height) {
        VideoPlaybackTask task = new VideoPlaybackTask(this, url, name, closable, fullscreen, width, height);
        this.handler.post(task);
    }

    /**
     * Returns the context of this AdSpace.
     *
     * @return The context.
     */
    public Context getContext() {
        return this.adSpace.getContext();
    }

    public LocationTracker getLocationProvider() {
        return this.locationProvider;
    }

    /**
     * Returns the {@link AdWebView} that is currently being displayed.
     *
     * @return The current {@link AdWebView} instance.
     */
    public AdWebView getPrimaryWebView() {
        return this.primaryWebView;
    }

    /**
     * Use this method to be directed to a specific app on the users device, or
     * activate apps on the device.
     *
     * @param intentParams - Keys for the application launching
     */
    public void startAction(String intentParams) {
        this.stopAction();
        this.pendingAction = new AudioMediaHandler(this);
        this.pendingAction.play(intentParams);
    }

    /**
     * Stop an action from launching, or stop the launching of an action.
     */
    public void stopAction() {
        if (this.pendingAction != null && (this.pendingAction.isPlaying() || this.pendingAction.isBuffering())) {
            this.pendingAction.stop();
        }
        this.pendingAction = null;
    }

    /**
     * Forwards an error back to the HTML content that was served as part of an
     * ad, as well as to the application using this API
     *
     * @param errorCode A code matching a failure event
     * @param identifier The name of the action the failure occurred on
     * @param e An exception that occurred which might have prevented the action from succeeding
     */
    public void handleError(ErrorCode errorCode, String identifier, Exception e) {
		this.primaryWebView.getWSWebView().fireMraidErrorEvent(identifier, errorCode.toString());
		this.dispatchError(errorCode, identifier, e);
    }

    /**
     * Used to flush current values.
     */
    private void resetState() {
        this.adState.setStatus(LoadStatus.READY);
        this.hidden = false;
        this.adState.getSettings().setModal(false);
        this.primaryWebView.getWSWebView().resetMraidState();
        this.primaryWebView.setClosable(false);
        this.secondaryWebView.getWSWebView().resetMraidState();
        this.secondaryWebView.setClosable(false);
        this.stopAction();

        this.exitMraid();

        this.resumeWebViews();
    }

    private void exitMraid() {
        if (this.mraidController != null && this.primaryWebView.getWSWebView().getMraidState() != ViewState.DEFAULT) {
            RelativeLayout.LayoutParams expandedLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            expandedLayout.setMargins(0, 0, 0, 0);
            this.viewSwitcher.setLayoutParams(expandedLayout);
            this.mraidController.removeCloseButton();
            this.mraidController.handleBack();

        }
        this.mraidController = null;
    }

    /**
     * Post a message from the app to the html code for a specific ad.
     * Communication is done through message queuing.
     *
     * @param id    The message id.
     * @param param The message itself.
     */
    public void postMessage(String id, String param) {
        CalendarLoadTask task = new CalendarLoadTask(this, id, param);
        this.handler.post(task);
    }

    /**
     * Starts the lifecycle handler.
     */
    public void startLifecycle() {
        this.lifecycleHandler.checkReadiness();
    }

    /**
     * Stops the lifecycle handler.
     */
    public void stopLifecycle() {
        this.lifecycleHandler.stop();
    }

    /**
     * Loads an {@link AdResponse} into the AdSpace.
     *
     * @param ad The ad to load.
     */
    public void loadAd(AdResponse ad) {
        if (this.adState.getAd() != null) {
            this.adState.getSettings().setAdSettings(this.adState.getAd().getType());
        }

        this.adState.setAd(ad);

        if (Looper.myLooper() == Looper.getMainLooper()) {
            this.resetState();
            this.buildHtml();
            this.startVoiceInput();
            this.showContent();
            this.flushErrors();
        } else {
            this.handler.post(new Runnable() {

                @Override
                public void run() {
                    AdSpaceController.this.resetState();
                    AdSpaceController.this.buildHtml();
                    AdSpaceController.this.startVoiceInput();
                    AdSpaceController.this.showContent();
                    AdSpaceController.this.flushErrors();
                }
            });
        }
    }

    private void pauseWebViews() {
        if (this.primaryWebView != null && this.secondaryWebView != null) {
            this.primaryWebView.pause();
            this.secondaryWebView.pause();
        }
    }

    /**
     * Resumes both web views.
     */
    private void resumeWebViews() {
        if (this.primaryWebView != null && this.secondaryWebView != null) {
            this.primaryWebView.resume();
            this.secondaryWebView.resume();
        }
    }

    /**
     * Generic handler for {@code android.app.Activity#onPause} events
     */
    public void onHostPaused() {
        this.paused = true;
        this.adState.getSettings().setPlaybackState(PlaybackState.PAUSED);
        if (this.getContext() instanceof Activity) {
            this.pausePlayer();
            this.pauseActionIfActive();
            this.pauseWebViews();
        }

        if (this.rpcManager != null) {
            this.rpcManager.pauseAll();
        }
    }

    /**
     * Generic handler for {@code android.app.Activity#onResume} events
     */
    public void onHostResumed() {
        this.paused = false;
        if (this.getContext() instanceof Activity) {
            this.resumePlayer();
            this.resumeAction();
            this.resumeWebViews();
        }

        this.adState.getSettings().setPlaybackState(PlaybackState.RESUMED);
        if (this.rpcManager != null) {
            this.rpcManager.resumeAll();
        }
    }

    public AdSpaceBridge addRpcListener(AudioRpcController rpcController, int instanceId) {
        this.rpcManager.addListener(rpcController, instanceId);
        return this.adSpaceBridge;
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * Returns the ad request params for this instance.
     *
     * @return The ad request params.
     */
    public Map<String, String> getAdParams() {
        return this.adState.getLoader().getParameters();
    }

    /**
     * Notifies the event listener that the ad space is shown
     */
    public void notifyAdOpened() {
        // notify listener when add is opened
        if (this.listenerHolder.getEventListener() != null && adState.getAd() != null) {
            this.listenerHolder.getEventListener().showAdSpaceWithCallback(this.adSpace, adState.getAd().getType());
        }
    }

    /**
     * Notify the AdSpace controller owner that the add is hidden
     */
    public void notifyAdHidden() {
        this.hidden = true;
        // notify listener when add is hidden
        if (this.listenerHolder.getEventListener() != null && this.adState.getAd() != null) {
            this.listenerHolder.getEventListener().hideAdSpaceWithCallback(this.adSpace, this.adState.getAd().getType());
        }
    }

    /**
     * Notifies the event listener on the handler thread that the ad space is shown
     */
    public void notifyAdLoaded() {
        if (this.listenerHolder.getEventListener() != null) {
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    // notify listener when add is loaded
                    if (AdSpaceController.this.listenerHolder.getEventListener() != null) {
                        AdSpaceController.this.listenerHolder.getEventListener().showAdSpace(AdSpaceController.this.adSpace);
                    }
                }
            });
        }

    }

    /**
     * Notifies the event listener on the handler thread that the ad space is hidden
     */
    public void notifyAdRemoved() {
        this.handler.post(new Runnable() {

            @Override
            public void run() {
                AdSpaceController.this.adState.setStatus(LoadStatus.READY);
                // notify listener when hiding add
                if (AdSpaceController.this.listenerHolder.getEventListener() != null) {
                    AdSpaceController.this.listenerHolder.getEventListener().hideAdSpace(AdSpaceController.this.adSpace);
                }
            }
        });

    }

    /**
     * Notify that the in animation has started.
     */
    public void notifyAnimStarted() {
        if (listenerHolder.getEventListener() != null) {
            listenerHolder.getEventListener().showAdSpaceAnimated(adSpace, adState.getSettings().isAnimationEnabled(), this.adState.getAd().getType());
        }
    }

    /**
     * Notify that the in animation has ended.
     */
    public void notifyAnimEnded() {
        if (listenerHolder.getEventListener() != null) {
            listenerHolder.getEventListener().hideAdSpaceAnimated(adSpace, adState.getSettings().isAnimationEnabled(), this.adState.getAd().getType());
        }
    }

    public void notifyAnimOutStarted() {
        if (listenerHolder.getEventListener() != null) {
            listenerHolder.getEventListener().resizeAdSpaceAnimated(adSpace, adState.getSettings().isAnimationEnabled(), this.getEffectiveAdType());
        }
    }

    public void notifyAnimOutEnded() {
        if (listenerHolder.getEventListener() != null) {
            listenerHolder.getEventListener().collapseAdSpace(adSpace, adState.getSettings().isAnimationEnabled(), this.getEffectiveAdType());
        }
    }

    public void notifyPlayerStart(MediaType mediaType) {
        this.pauseEvents();
        if (listenerHolder.getLegacyListener() != null) {
            listenerHolder.getLegacyListener().onAdShownLegacy(adSpace, mediaType);
        }
    }

    public void notifyPlayerEnd(MediaType mediaType) {
        if (listenerHolder.getLegacyListener() != null) {
            listenerHolder.getLegacyListener().onAdHiddenLegacy(adSpace, mediaType);
        }
        this.resumeEvents();
    }

    public void notifyPlayerStop(MediaType mediaType) {
        if (listenerHolder.getLegacyListener() != null) {
            listenerHolder.getLegacyListener().onAdUpdatedLegacy(adSpace, mediaType);
        }
        this.resumeEvents();
    }

    public void notifyCollapse(int width, int height, int x, int y) {
        if (listenerHolder.getLayoutListener() != null) {
            listenerHolder.getLayoutListener().onCollapse(adSpace, x, y, width, height);
        }
    }

    public void notifyMove(int width, int height, int x, int y) {
        if (listenerHolder.getLayoutListener() != null) {
            listenerHolder.getLayoutListener().onMove(adSpace, x, y, width, height);
        }
    }

    public void notifyBoundsChanged(int width, int height, int x, int y) {
        if (listenerHolder.getLayoutListener() != null) {
            listenerHolder.getLayoutListener().onBoundsChanged(adSpace, x, y, height, width);
        }
    }

    public void notifyExpand(int width, int height, int x, int y) {
        if (listenerHolder.getLayoutListener() != null) {
            listenerHolder.getLayoutListener().onExpand(adSpace, x, y, width, height);
        }
    }

    public void notifyPositionChanged(int x, int y) {
        if (listenerHolder.getLayoutListener() != null) {
            listenerHolder.getLayoutListener().onPositionChanged(adSpace, x, y);
        }
    }

    public void dispatchError(final ErrorCode id, String error, final Exception e) {
        this.adState.setStatus(LoadStatus.READY);
        if (this.listenerHolder.getErrorListener() != null) {
            if (error == null || error.length() < 1) {
                error = "Unknown SDK error occured.";
            }
            final String finalError = error;
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    if (AdSpaceController.this.listenerHolder.getErrorListener() != null) {
                        AdSpaceController.this.listenerHolder.getErrorListener().reportError(AdSpaceController.this.adSpace, id, finalError, e);
                    }
                }
            });
        }
    }

    /**
     * Reports the exception to the error listener.
     *
     * @param exception An exception containing a message
     */
    public void handleException(WSException exception) {
        this.dispatchError(exception.getErrorCode(), exception.getMessage(), exception);
    }

    private void buildHtml() {
        new AdHtmlBuilder(this).buildHtml();
    }
    
    private void startVoiceInput() {
    	if(adState.getAd()!=null) {
	    	Notice nuanceCredential = adState.getAd().getNuanceCredential();
	    	if (nuanceCredential != null) {
	    		
	    		String emptyStr = "";
	    		
	    		Provisioner provisioner = Provisioner.getInstance(adState.getConfig());
	    		
	    		String sessionKey = provisioner.getSessionKey();
	    		
	    		emptyStr = sessionKey == null ? emptyStr : sessionKey;
	    		
	    		wrAdInterface.start(this.getContext(), nuanceCredential, adState.getAd().getAdId(), emptyStr);	    		
	    	}
    	}
    }

    /**
     * Applies the view size of the given dimensions to both web views.
     */
    public void applyViewSize(Dimensions dimensions) {
        int width = dimensions.getWidth();
        int height = dimensions.getHeight();
        int y = dimensions.getScale();
        // apply ad space tag dimensions
        if (adState.getAd() != null) {
            if (adState.getAd().getType() == AdResponse.Type.SPLASH || !adState.getAd().isAutoScale()) {
                this.primaryWebView.getWSWebView().setViewSize(width, height);
                this.secondaryWebView.getWSWebView().setViewSize(width, height);
            } else {
                this.primaryWebView.getWSWebView().setViewSize(width, height, y);
                this.secondaryWebView.getWSWebView().setViewSize(width, height, y);
            }
        }
    }

    /**
     * Used to request a layout on internal UI elements
     */
    public void requestLayoutAll() {
        this.primaryWebView.requestLayout();
        this.secondaryWebView.requestLayout();
        this.wsViewSwitcher.requestLayout();
        this.viewSwitcher.requestLayout();
    }


    /**
     * Method that is called when the adSpace webView loads a new ad view. Used
     * to initiate animations and update the view to the latest changes.
     */
    private void onContentReady() {
        this.makeVisible();
        this.primaryWebView.getWSWebView().setMraidPlacementType(PlacementType.INLINE);
        this.secondaryWebView.getWSWebView().setMraidPlacementType(PlacementType.INLINE);

        this.requestLayoutAll();
        this.adSpace.bringToFront();

        this.setupAnimations();
        this.runEntryAnimation();

        this.primaryWebView.updateCloseButton();

        // play any actions set by the app
        this.handleDelayedAction();

        this.adState.setStatus(LoadStatus.READY);
        if (this.primaryWebView.getWSWebView().getWSMraid() != null && this.mraidController != null) {
            this.primaryWebView.getWSWebView().setMraidCurrentPosition(this.adSpace);
            this.primaryWebView.getWSWebView().setMraidDefaultPosition(this.adSpace);
        }
    }

    private void loadHtmlContent() {
        if (adState.getDimensions() != null) {
            this.applyViewSize(adState.getDimensions());
        }

        this.primaryWebView = (AdWebView) this.wsViewSwitcher.getCurrentView();
        this.secondaryWebView = (AdWebView) this.wsViewSwitcher.getNextView();

        if (adState.getSettings().isFirstAd()) {
        	if (primaryWebView != null && primaryWebView.getWSWebView() != null) {
        		primaryWebView.getWSWebView().loadDataWithBaseURL("http://engine.example", adState.getTag(), "text/html", "utf-8", "about:blank");
        	}
        } else {
        	if (secondaryWebView != null && secondaryWebView.getWSWebView() != null) {
        		secondaryWebView.getWSWebView().loadDataWithBaseURL("http://engine.example", adState.getTag(), "text/html", "utf-8", "about:blank");
        	}
        }
    }

    /**
     * Run the entry animation of the ad.
     */
    private void runEntryAnimation() {
        AdStateHolder adSettings = this.adState.getSettings();
        if (adSettings.isFirstAd() && adSettings.isAnimationEnabled() && this.adState.getAnimations() != null) {
            new HashMap<>().put("deltaY", this.adState.getConfig().getScreenHeight());
            AnimationSet in = this.adState.getAnimations().getInAnimation();

            in.setAnimationListener(new SimpleAnimationListener() {
                Dimensions dimensions = adState.getDimensions();
                AdBounds bounds = adState.getBounds();

                @Override
                public void onAnimationStart(Animation animation) {
                    AdSpaceController.this.notifyAnimStarted();
                    AdSpaceController.this.notifyCollapse(dimensions.getWidth(), dimensions.getHeight(), this.bounds.getY(),
                            this.bounds.getX());
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    AdSpaceController.this
                            .notifyMove(dimensions.getWidth(), dimensions.getHeight(), bounds.getY(), bounds.getX());
                    AdSpaceController.this.notifyAnimEnded();

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        AdSpaceController.this.primaryWebView.getWSWebView().setLayerType(View.LAYER_TYPE_NONE, null);
                        AdSpaceController.this.secondaryWebView.getWSWebView().setLayerType(View.LAYER_TYPE_NONE, null);
                    }
                }
            });

            this.adSpace.startAnimation(in);
        } else if (adSettings.isFirstAd()) {
            this.notifyAnimStarted();
            this.notifyAnimEnded();
        }

        adSettings.setFirstAd(false);
    }

    /**
     * Close the AdSpace.
     */
    private void releaseResources() {
        if (this.mraidController != null) {
            this.mraidController.close();
        }
        this.listenerHolder.clearListeners();
        this.closeAdState();
        this.getContext().unregisterReceiver(this.screenReceiver);
        Provisioner.getInstance(this.adState.getConfig()).removeListener(this.provisionedListener);

        this.adState.setAd(null);
        this.releaseLocation();
        this.releaseActionHandler();
        this.releaseModal();
        this.handler.removeCallbacksAndMessages(null);

        if (this.adVideoView != null) {
            this.adVideoView.release();
            this.adVideoView = null;
        }

        if(this.wsViewSwitcher!=null) {
            this.wsViewSwitcher.release();
        }

        this.adSpace.clearAnimation();

        if(this.viewSwitcher!=null) {
        	this.viewSwitcher.removeAllViews();
        }
        
        this.viewSwitcher = null;
    }

    /**
     * Closes the loader of the current ad state.
     */
    private void closeAdState() {
        this.adState.getLoader().destroy();
    }

    /**
     * Disables the current {@link LocationTracker} and clears any resources tied to it.
     */
    private void releaseLocation() {
        if (this.locationProvider != null) {
            this.locationProvider.release();
            this.locationProvider = null;
        }
    }

    /**
     * Checks if the current {@link AdMediaHandler} is null.
     * If not discards of any resources tied to it and remove it.
     */
    private void releaseActionHandler() {
        if (this.pendingAction != null) {
            this.pendingAction.destroy();
            this.pendingAction = null;
        }
    }

    private void releaseModal() {
        if (this.modalView != null) {
            this.modalView.dismissIfNeeded();
            this.modalView = null;
        }
    }

    public SplashDialog getModalView() {
        return this.modalView;
    }

    public VideoPlayer getAudioPlayer() {
        return audioPlayer;
    }

    public void setAudioPlayer(VideoPlayer audioPlayer) {
        this.audioPlayer = audioPlayer;
    }

    public Lifecycle createModalListener() {
        return new Lifecycle() {
            private AdStateHolder settings;

            @Override
            public void onStart() {
                AdSpaceController.this.clearFocus();
                AdSpaceController.this.pausePlayer();
                this.settings = AdSpaceController.this.adState.getSettings();

                if (this.settings.isModal() && AdSpaceController.this.modalView != null) {
                    AdSpaceController.this.modalView.cancelHide();
                }
            }

            @Override
            public void onStop() {
                AdSpaceController.this.resumePlayer();

                if (AdSpaceController.this.hidden) {
                    AdSpaceController.this.notifyAdHidden();
                }

                if (AdSpaceController.this.primaryWebView.getWSWebView() != null) {
                    AdSpaceController.this.primaryWebView.getWSWebView().setModalChildViewShowing(false);
                }

                if (this.settings.isModal() && AdSpaceController.this.modalView != null) {
                    AdSpaceController.this.modalView.scheduleHide();
                }
            }
        };
    }

    private Completable createWebViewListener() {
        return new Completable() {

            @Override
            public void onComplete() {
            	AdSpaceController.this.onContentReady();
            }

            @Override
            public void onResult(String id, String param) {
            	AdSpaceController.this.postMessage(id, param);
            }
        };
    }

    /**
     * Setup all animations for the AdSpace
     */
    private void setupAnimations() {
        AdStateHolder adSettings = this.adState.getSettings();
        AnimationPair animationPair = this.adState.getAnimations();
        Dimensions dimensions = this.adState.getDimensions();
        AdBounds bounds = this.adState.getBounds();

        if (adSettings.isAnimationEnabled()) {
            this.adState.setAnimations(this.animationManager.applyAnimations(animationPair, this.adState.getAd()));
        }

        if(adSettings.isFirstAd()) {
            if(adSettings.isAnimationEnabled()) {
                if(animationPair!=null) {
                    AnimationSet out = animationPair.getOutAnimation();
                    out.setAnimationListener(new SimpleAnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                            AdSpaceController.this.notifyAnimOutStarted();
                            AdSpaceController.this.notifyBoundsChanged(dimensions.getWidth(), dimensions.getHeight(), bounds.getY(),bounds.getX());
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            AdSpaceController.this.notifyExpand(dimensions.getWidth(), dimensions.getHeight(), bounds.getY(), bounds.getX());
                            AdSpaceController.this.notifyAnimOutEnded();
                        }

                    });

                    // apply it
                    this.wsViewSwitcher.setOutAnimation(out);
                }
            }
        } else {

            if(adSettings.isAnimationEnabled()) {

                if(animationPair!=null) {
                    // apply an listener
                    AnimationSet in = animationPair.getInAnimation();
                    in.setAnimationListener(new SimpleAnimationListener(){
                        @Override
                        public void onAnimationStart(Animation animation) {
                            AdSpaceController.this.notifyAnimStarted();
                            AdSpaceController.this.notifyCollapse(dimensions.getWidth(), dimensions.getHeight(), bounds.getY(),bounds.getX());
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            AdSpaceController.this.notifyMove(dimensions.getWidth(), dimensions.getHeight(), bounds.getY(), bounds.getX());
                            AdSpaceController.this.notifyAnimEnded();
                        }
                    });
                    // apply it
                    this.wsViewSwitcher.setInAnimation(in);

                    // apply an listener
                    AnimationSet out = animationPair.getOutAnimation();
                    out.setAnimationListener(new SimpleAnimationListener(){

                        @Override
                        public void onAnimationStart(Animation animation) {
                            AdSpaceController.this.notifyAnimOutStarted();
                            AdSpaceController.this.notifyBoundsChanged(dimensions.getWidth(), dimensions.getHeight(), bounds.getY(),bounds.getX());
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            AdSpaceController.this.notifyExpand(dimensions.getWidth(), dimensions.getHeight(), bounds.getY(), bounds.getX());
                            AdSpaceController.this.notifyAnimOutEnded();
                        }

                    });
                    // apply it
                    this.wsViewSwitcher.setOutAnimation(out);
                }
            }
            this.refreshWebViews();
        }
    }

    private void refreshWebViews() {
        this.wsViewSwitcher.showNext();
        this.primaryWebView = (AdWebView) this.wsViewSwitcher.getCurrentView();
        this.secondaryWebView = (AdWebView) this.wsViewSwitcher.getNextView();
    }

    /**
     * Shows the splash dialog for splash ads, otherwise loads the html content.
     */
    private void showContent() {
        AdResponse ad = this.adState.getAd();
        if (ad != null && ad.getType() == AdResponse.Type.SPLASH) {
            this.adState.getSettings().setModal(true);
            startModalHelper();
        } else {
            loadHtmlContent();
        }
    }

    /**
     * Check if any actions have been performed before the HTML content has been
     * loaded.
     */
    public void handleDelayedAction() {
        if (adState.hasAutoPlayItem()) {

            BaseItem entry = adState.getAutoPlayItem();

            if (entry instanceof LinkItem) {
                this.startAction(entry.getUrl());
            } else if (entry instanceof ActionItem) {
                ActionItem extended = (ActionItem) entry;
                playVideo(entry.getUrl(), extended.getName(), extended.isClosable(), extended.isFullscreen(), extended.getWidth(), extended.getHeight());
            }
        }
    }

    /**
     * Plays a video of the ad; a width or height of "auto" takes the ad's own, others are pixels
     * such as "320" or "320px".
     */
    public void playVideo(String url, String name, boolean closable, boolean fullscreen, String w, String h) {
        Dimensions dimensions = this.adState.getDimensions();
        int width = 0;
        int height = 0;

        if (w.equalsIgnoreCase("auto")) {
            width = dimensions.getWidth();
        } else {
            width = SdkUtils.parsePixels(w);
        }

        if (h.equalsIgnoreCase("auto")) {
            height = dimensions.getHeight();
        } else {
            height = SdkUtils.parsePixels(h);
        }

        postVideoPlayback(url, name, closable, fullscreen, width, height);
    }

    /**
     * Closes the ad, from the page or the close button: a splash dialog is dismissed; otherwise
     * COLLAPSE gives the ad its collapsed size and DESTROY hides the ad space and stops it.
     */
    public void closeAd() {
        this.stopAction();
        if (this.modalView != null && this.isModal()) {
            this.modalView.dismiss();
        } else if (this.adState.getCloseAction() == CloseAction.COLLAPSE) {
            this.resizeAd(false);
        } else {
            this.setVisibilityState(View.GONE);
            this.notifyAdHidden();
            this.stopLifecycle();
        }
    }

    /**
     * Gives both web views the ad's expanded size, or its collapsed size again.
     */
    public void resizeAd(boolean expanded) {
        Dimensions dimensions = this.adState.getDimensions();
        if (expanded) {
            Dimensions expandedSize = new Dimensions();
            expandedSize.setWidth(dimensions.getExpandedWidth());
            expandedSize.setHeight(dimensions.getExpandedHeight());
            expandedSize.setScale(dimensions.getExpandedScale());
            dimensions = expandedSize;
        }
        this.applyViewSize(dimensions);
        this.requestLayoutAll();
    }


    /**
     * Sets the auto start flag.
     *
     * @param autoStart The flag.
     */
    public void setAutoStart(boolean autoStart) {
        this.adState.getSettings().setAutoStart(autoStart);
    }

    /**
     * Sets the auto update flag and cancels the loader updates when it is disabled.
     *
     * @param autoUpdate The flag.
     */
    public void setAutoUpdate(boolean autoUpdate) {
        this.adState.getSettings().setAutoUpdate(autoUpdate);
        if (!autoUpdate) {
            this.adState.getLoader().stopRefreshing();
        }
    }

    /**
     * Returns the ad configuration.
     *
     * @return An instance of {@link AdConfig}
     */
    public AdConfig getSettings() {
        return this.adState.getConfig();
    }


    /**
     * Set the zone id.
     *
     * @param sid The sid to set.
     */
    public void setSid(String sid) {
        this.adState.getHelper().setAdId(sid);
        if (this.hasValidSid()) {
            this.dispatchSessionUpdate();
        }
    }

    /**
     * Checks if the ad space is in regulated mode.
     *
     * @return The <b>regulatedMode</b> flag.
     */
    public boolean isRegulatedMode() {
        return this.adState.getSettings().isRegulatedMode();
    }

    /**
     * Sets the <b>regulatedMode</b> flag. It can be used to enable or disable
     * the regulated mode on runtime.
     *
     * @param regulatedMode The flag.
     */
    public void setRegulatedMode(boolean regulatedMode) {
        this.adState.getSettings().setRegulatedMode(regulatedMode);
        this.dispatchSessionUpdate();
        this.adState.getConfig().setRegulatedMode(regulatedMode);
    }


    /**
     * Checks if the location permission is granted.
     *
     * @return The flag.
     */
    public boolean hasLocationPermission() {
        return this.permissionChecker.isDefaultLocationProvider() && DeviceUtils.hasLocationPermission(this.getContext());
    }

    /**
     * Enables or disables the <b>defaultLocationProvider</b>.
     *
     * @param defaultLocationProvider The flag.
     */
    public void setLocationEnabled(boolean defaultLocationProvider) {
        this.permissionChecker.setDefaultLocationProvider(defaultLocationProvider);
        // sanity check
        if (!this.hasLocationPermission()) {
            defaultLocationProvider = false;
        }

        if (!defaultLocationProvider) {
            this.adState.setLocation(null);
        }

        this.dispatchSessionUpdate();

        this.updateLocationTracking();
        // location tracking can be turned on
        if (defaultLocationProvider && this.locationProvider != null) {
            this.locationProvider.startUpdates();
        }
        this.adState.getSettings().setLocationEnabled(defaultLocationProvider);
    }


    /**
     * Checks the flag that enables the ad space animations.
     *
     * @return The flag.
     */
    public boolean isAnimationEnabled() {
        return this.adState.getSettings().isAnimationEnabled();
    }

    /**
     * Sets the flag that enables the ad space animations
     *
     * @param enabled Whether the animations are enabled
     */
    public void setAnimationEnabled(boolean enabled) {
        this.adState.getSettings().setAnimationEnabled(enabled);
        if (!enabled) {
            // animations disabled, clear any existing animations
            this.adState.setAnimations(new AnimationPair());
        }
    }

    /**
     * Checks if the ad is shown in the modal view.
     *
     * @return The flag.
     */
    public boolean isModal() {
        return this.adState.getSettings().isModal();
    }

    ///////////////////////////////////////////////////
    ///////////  Public API support methods  //////////
    ///////////////////////////////////////////////////

    /**
     * Use this method to end everything related to the adSpace.
     */
    public void destroy() {
        this.releaseResources();
    }

    /**
     * Hide the ad space.
     */
    public void hideAd() {
        try {
            if (this.pendingAction != null) {
                this.pendingAction.stop();
                this.toggleVisibleView(false);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Used to find out the current {@link PlaybackState} of the ad
     * space.
     *
     * @return An instance of {@link PlaybackState} which represents a lifecycle
     * event.
     */

    public PlaybackState getSdkState() {
        return this.adState.getSettings().getPlaybackState();
    }

    public void clearFocus() {
        this.adSpace.clearFocus();
    }

    public AdMediaHandler getCurrentAction() {
        return pendingAction;
    }

    public AdSpace getAdSpace() {
        return this.adSpace;
    }

    public MraidController getMraidController() {
        return mraidController;
    }

    public Handler getHandler() {
        return this.handler;
    }

    public AdResponse getLoadedAd() {
        return this.adState.getLoader().getCurrentAdSpace();
    }

    public AdQueue getAdQueue() {
        return adQueue;
    }

    public AdSpaceState getState() {
        return adState;
    }

    public String getAdToken() {
        return adState.getSid();
    }

    public void pauseEvents() {
        this.eventCoordinator.claim();
    }

    public void resumeEvents() {
        this.eventCoordinator.release();
    }

    private AdResponse.Type getEffectiveAdType() {
        AdResponse.Type type = this.adState.getSettings().getAdSettings();
        type = type == null ? this.adState.getAd().getType() : type;
        return type;
    }

    public void toggleVisibleView(boolean show) {
        if (show) {
            if (this.viewSwitcher.getCurrentView() == this.wsViewSwitcher) {
                this.viewSwitcher.showNext();
            }
        } else {
            if (this.viewSwitcher.getCurrentView() != this.wsViewSwitcher) {
                this.viewSwitcher.showNext();
            }
        }

        this.requestLayoutAll();
    }

    public void notifyAdMode(final AdResponse.Type type) {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                if (AdSpaceController.this.listenerHolder.getEventListener() != null) {
                    AdSpaceController.this.listenerHolder.getEventListener().resizeAdSpace(AdSpaceController.this.adSpace, type);
                }
            }
        });

    }

    public void notifyAdEvent(final CacheStatus status) {
        this.handler.post(new Runnable() {

            @Override
            public void run() {
                if (AdSpaceController.this.listenerHolder.getEventListener() != null) {
                    AdSpaceController.this.listenerHolder.getEventListener().showAdSpaceWithTransition(AdSpaceController.this.adSpace, status);
                }
            }
        });

    }

    public void setCurrentAction(VideoMediaHandler currentAction) {
        this.pendingAction = currentAction;
    }

    public void onWindowVisibilityChanged(int visibility) {
        if (visibility == View.GONE) {
            this.hideAd();
        } else if (visibility == View.VISIBLE
                && this.getState().getSettings().isAutoStart()
                && this.adState.getSettings().isFirstAd()) {
            this.startLifecycle();
        }
    }

    public void pausePlayer() {
        this.adState.getLoader().disableAutoRefresh();
    }

    public void resumePlayer() {
        this.adState.getLoader().enableAutoRefresh();
    }

    public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        width = Math.round(width / this.adState.getConfig().getDensity());
        this.adState.getLoader().setAdSpaceWidth(width);
    }

    private void pauseActionIfActive() {
        try {
            if (this.pendingAction != null && (this.pendingAction.isBuffering() || this.pendingAction.isPlaying())) {
                this.pendingAction.pause(this.pendingAction.getUrl());
            }
        } catch (Exception e) {

        }
    }

    private void resumeAction() {
        try {
            if (this.pendingAction != null && !this.pendingAction.isPlaying()) {
                this.pendingAction.resume(this.pendingAction.getUrl());
            }
        } catch (Exception e) {

        }
    }

    /**
     * Updates the stored location and the loader when a new location is detected
     */
    private class LocationUpdateListener extends BaseLocationListener {
        @Override
        public void onLocationChanged(Location location) {
            AdSpaceController.this.adState.updateLocation(location);
            AdSpaceController.this.adState.getLoader().setLocation(location);
        }
    }

}
