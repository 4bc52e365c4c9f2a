/*
 * Hosts the ad's web content: a WSWebView with a close button, plus a RemoteObjectDispatcher that
 * holds remote object descriptors and is exposed to page script as the JavaScript interface "sdk".
 * A scroll listener, registered only while the view is attached to a window, checks on each scroll
 * whether any part of the web view is on screen and passes that to setMraidViewable. Closing is
 * left to a Dismissable set by the host. release tears down the bridge and the web view, and
 * detaching also calls it when the parent state machine reports it is not active.
 */
package com.bellemex.internal.views;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.bellemex.AdSpace;
import com.bellemex.AdStateMachine;
import com.bellemex.adspace.control.MediaSessionHandler;
import com.bellemex.internal.calendar.CalendarRemoteObject;
import com.bellemex.internal.callback.Dismissable;
import com.bellemex.internal.config.AdConfig;
import com.bellemex.internal.rpc.controller.AdEndRemoteController;
import com.bellemex.internal.rpc.controller.ControllerHolder;
import com.bellemex.internal.rpc.controller.TestRemoteController;
import com.bellemex.internal.rpc.dispatch.RemoteObjectDispatcher;
import com.bellemex.internal.rpc.remote.RemoteObject;
import com.bellemex.internal.util.ResourceDrawables;
import com.bellemex.internal.util.SdkUtils;
import com.bellemex.internal.views.videoplayer.AudioRpcController;
import com.bellemex.internal.views.videoplayer.VideoRpcController;
import com.bellemex.internal.views.camera.RpcCameraController;

public final class AdWebView extends RelativeLayout {
	/**
	 * Fixed id set on the web view.
	 */
	private static final int WEBVIEW_ID = 1000034;
	private static final int DEFAULT_BUTTON_WIDTH = 50;
	private ImageButton closeButton;
	private boolean closable = false;
	private WSWebView webView;
	private Context context;
	/**
	 * Only pause and resume read or write this, and each flips it only while a web view exists.
	 */
	private boolean paused = false;
	private Handler handler;
    private AdConfig adConfig;
	private RemoteObjectDispatcher jsBridge;
	private Dismissable closeListener;
	private ViewTreeObserver.OnScrollChangedListener scrollListener;

	/**
	 * Checked on detach: release runs only when this is set and isActive returns false.
	 */
	AdStateMachine parentViewSwitcher;
	private AdSpace adSpace;

    /**
     * setupCloseListener runs after initWebView because the close button is created there.
     */
    public AdWebView( AdSpace adSpace, Context context, AdConfig adConfig ) {
		super(context);
		this.context = context;
		this.adConfig = adConfig;
		this.adSpace = adSpace;
		initWebView();
        setupCloseListener();
	}

    private void initWebView() {
        handler = new Handler();
        setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

        createCloseButton();
		createWebView();

		// The close button is added first, so the web view draws above it; updateCloseButton
		// raises the button with bringToFront when it is shown.
		addView(closeButton);
		addView(webView);

        initScrollListener();

        // Each addRemoteObject registers one descriptor with the dispatcher before the holder is
        // exposed to page script under the name "sdk".
        jsBridge = new RemoteObjectDispatcher(new NoOpStringListener());
		jsBridge.setWebView(webView);
		jsBridge.setAdSpace(adSpace);
		jsBridge.addRemoteObject(VideoRpcController.createVideoDescriptor());
		jsBridge.addRemoteObject(AudioRpcController.createDescriptor());
		jsBridge.addRemoteObject(TestRemoteController.createTestObject());
		jsBridge.addRemoteObject(CalendarRemoteObject.buildDescriptor());
		jsBridge.addRemoteObject(AdEndRemoteController.createAdEndObject());
		RemoteObject mediaSession = MediaSessionHandler.buildDescriptor();
		jsBridge.addRemoteObject(mediaSession);
		// The page's media sessions are counted by the ad space's own handler, not a new one.
		jsBridge.bindController(MediaSessionHandler.getCurrent(), mediaSession);
		jsBridge.addRemoteObject(RpcCameraController.createDescriptor());

		// The holder wraps the dispatcher; addJavascriptInterface exposes it to page script as
		// "sdk".
		ControllerHolder jsRPCHolder = new ControllerHolder(jsBridge);
		webView.addJavascriptInterface(jsRPCHolder, "sdk");
	}

    private void initScrollListener() {
        scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // release sets webView to null while this listener can still be registered, so the
                // check keeps late scroll events from failing.
                if (webView != null) {
                    setViewable(webView);
                }
            }
        };
    }

    public void setOnAdCloseListener(Dismissable handler) {
		closeListener = handler;	
	}

    private void createWebView(){
        webView = new WSWebView(context, adConfig);
        webView.setId(WEBVIEW_ID);
        LayoutParams webViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        webView.setLayoutParams(webViewParams);
    }

    private void createCloseButton() {
        closeButton = new ImageButton(context);
        LayoutParams closeButtonParams = (new RelativeLayout.LayoutParams(SdkUtils.dpToPx(context, DEFAULT_BUTTON_WIDTH), SdkUtils.dpToPx(context, DEFAULT_BUTTON_WIDTH)));
        closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        closeButton.setLayoutParams(closeButtonParams);
        closeButton.setBackgroundDrawable(new BitmapDrawable(context.getResources(), ResourceDrawables.getBitmap("modalClose")));
        closeButton.setVisibility(View.GONE);
    }

    private void setupCloseListener() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeListener != null) {
                    closeListener.dismiss();
                }
            }
        });
    }

	/**
	 * Posted, so closable is read when the task runs; call setClosable first. The button starts
	 * GONE and becomes INVISIBLE rather than GONE when not closable.
	 */
	public void updateCloseButton() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (closable) {
                    closeButton.setVisibility(View.VISIBLE);
                    closeButton.bringToFront();
                } else {
                    closeButton.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

	public WSWebView getWSWebView() {
		return webView;
	}

	public void setClosable(boolean close) {
		this.closable = close;
	}

	public ImageButton getCloseButton() {
		return closeButton;
	}

	public void pause() {
		if (!paused) {
			if (null != webView) {
				paused = true;
			}
		}
	}

	public void resume() {
		if (paused) {
			if (null != webView) {
				paused = false;
			}
		}
	}

	/**
	 * Pending posted tasks are dropped before the references are cleared; the web view loses its
	 * "sdk" interface and is destroyed.
	 */
	public void release() {
		handler.removeCallbacksAndMessages(null);
		if (null != webView) {
			webView.removeJavascriptInterface("sdk");
			webView.destroy();
		}
		webView = null;
		closeButton.setBackgroundDrawable(null);
		this.pause();
		jsBridge = null;
		parentViewSwitcher = null;
	}

    /**
     * The hit rect is scratch space: getLocalVisibleRect overwrites it, and its boolean result,
     * true when any part of the web view is visible, alone sets the viewable flag.
     */
    private void setViewable(final WSWebView webView) {
        Rect hitRect = new Rect();
        getHitRect(hitRect);
        if (webView.getLocalVisibleRect(hitRect)) {
            webView.setMraidViewable(true);
        } else {
            webView.setMraidViewable(false);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered on attach and removed on detach, so scroll checks run only while the view is
        // in a window.
        super.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        super.onDetachedFromWindow();

        // A detach while the parent state machine is still active keeps the web view alive for
        // reattachment.
        if ( parentViewSwitcher != null && !parentViewSwitcher.isActive() ) {
            release();
        }
    }

	public void setParentViewSwitcherState ( AdStateMachine parentViewSwitcher ) {
		this.parentViewSwitcher = parentViewSwitcher;
	}
}
