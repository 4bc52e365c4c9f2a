/*
 * Carries out MRAID expand and collapse requests for an ad's web view, which reaches it as the
 * JavaScript object ws_ad. Its interface methods post their work to a Handler, so views change on
 * the thread that built the controller. An expand without a URL moves the ad view into one
 * reusable ExpandPopup, whose close listener runs layoutExpanded to put the view back in the ad
 * space. An expand with a URL opens a BrowserDialog instead. setExpandStateListener must be called
 * before any expand or back handling, since show and handleBack set states on the AdStateMachine.
 */
package com.bellemex.internal.mraid;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.bellemex.AdSpace;
import com.bellemex.AdStateMachine;
import com.bellemex.internal.callback.Lifecycle;
import com.bellemex.internal.callback.SizeListener;
import com.bellemex.internal.config.AdConfig;
import com.bellemex.internal.model.Dimensions;
import com.bellemex.internal.request.AdRequestManager;
import com.bellemex.internal.views.BrowserDialog;
import com.bellemex.internal.views.ViewReparenter;
import com.bellemex.internal.views.WSWebView;

public class MraidController {

	private final static int CLOSE_BUTTON_SIZE = 50;

	private static final String TAG = MraidController.class.getSimpleName();

	/**
	 * Shared with the popup through setExpandStateListener and handed to each browser dialog.
	 */
	AdStateMachine expandStateListener;

	private BrowserDialog expandDialog;
	private SizeListener sizeListener;
	private Lifecycle webListener;
	private Button closeButton;
	private ExpandPopup expandPopup;

	private boolean dismissing = false;
	private int originalOrientation = -1;

	private Context context;
	private WSWebView webView;
	private View adView;
	private AdSpace adSpace;
	private AdRequestManager adLoader;
	private Dimensions screenSize;

	private Handler handler;
	private DisplayMetrics metrics;
	private AdConfig adDimensions;

	public MraidController(Context context, AdSpace adSpace, AdConfig adDimensions, View adView, WSWebView webView,
			Dimensions screenSize, AdRequestManager adLoader) {
		this.context = context;
		this.webView = webView;
		this.adView = adView;
		this.adSpace = adSpace;
		this.adLoader = adLoader;
		this.screenSize = screenSize;
		// A Handler made here posts to this thread's looper, so the controller must be built on a
		// thread that has one, normally the UI thread.
		handler = new Handler();
		metrics = new DisplayMetrics();
		this.adDimensions = adDimensions;
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
		originalOrientation = computeOrientation();

		// The page can call only the methods annotated @JavascriptInterface, both expand overloads
		// and collapse, through this name.
		this.webView.addJavascriptInterface(this, "ws_ad");

		if (this.context instanceof Activity) {
			originalOrientation = ((Activity) this.context).getRequestedOrientation();
		} else {
			originalOrientation = this.context.getResources().getConfiguration().orientation;
		}
		// One popup is built here and reused for every expand without a URL.
		createPopup();
	}

	public void setSizeListener(SizeListener listener) {
		sizeListener = listener;
	}

	public void setWebListener(Lifecycle listener) {
		webListener = listener;
	}

	/**
	 * Maps the display rotation and the ad's shape to a requested-orientation constant. At
	 * rotation 0, a 320x480 ad (taller than wide) gives SCREEN_ORIENTATION_PORTRAIT, while a
	 * 320x50 ad takes the other branch and gives SCREEN_ORIENTATION_LANDSCAPE. At rotation 90, a
	 * 480x320 ad gives LANDSCAPE.
	 */
	private int computeOrientation() {
		int orientation;
		if (context instanceof Activity) {
			orientation = ((Activity) context).getWindowManager().getDefaultDisplay().getRotation();
		} else {
			orientation = context.getResources().getConfiguration().orientation;
		}

		int adWidth = adDimensions.getAdWidth();
		int adHeight = adDimensions.getAdHeight();

		if (((orientation == Surface.ROTATION_0 || orientation == Surface.ROTATION_180) && adHeight > adWidth) || ((orientation == Surface.ROTATION_90 || orientation == Surface.ROTATION_270) && adWidth > adHeight)) {
			// Ad aspect does not match the current rotation: swap portrait and landscape.
			switch (orientation) {
			case Surface.ROTATION_0:
				orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				break;
			case Surface.ROTATION_90:
				orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				break;
			case Surface.ROTATION_180:
				orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
				break;
			case Surface.ROTATION_270:
				orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
				break;
			default:
				orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				break;
			}
		} else {
			switch (orientation) {
			case Surface.ROTATION_0:
				orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				break;
			case Surface.ROTATION_90:
				orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				break;
			case Surface.ROTATION_180:
				orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
				break;
			case Surface.ROTATION_270:
				orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
				break;
			default:
				orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				break;
			}
		}
		return orientation;
	}

	public void removeCloseButton() {
		if (closeButton != null) {
			adSpace.removeView(closeButton);
			closeButton = null;
		}
	}

	private void createPopup() {
		ExpandPopup.Builder builder = new ExpandPopup.Builder(context, adSpace, adView, webView, adLoader);
		// Closing the popup, by its button or through collapse, ends in layoutExpanded.
		builder.setDimensions(adDimensions).setCloseListener(new ExpandPopup.CloseListener() {

			@Override
			public void onClose() {
				layoutExpanded();
			}
		});
		expandPopup = builder.build();
	}

	/**
	 * Undoes the popup expand: the ad view rejoins the ad space at full width and screen size, and
	 * the page hears the size change and DEFAULT. The size listener is told, and auto refresh,
	 * turned off in ExpandPopup.show, resumes.
	 */
	private void layoutExpanded() {
		ViewGroup adViewParent = (ViewGroup) adView.getParent();
		if (adViewParent != null) {
			adViewParent.removeView(adView);
		}
		adSpace.addView(adView);
		// MATCH_PARENT exists from API 8; older releases use FILL_PARENT, the same value under its
		// old name.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			adView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT));
		} else {
			adView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT));
		}
		((RelativeLayout.LayoutParams) adView.getLayoutParams()).setMargins(0, 0, 0, 0);
		webView.setPadding(0, 0, 0, 0);
		webView.getWSMraid().fireSizeChange(screenSize.getWidth(), screenSize.getHeight());
		webView.setViewSize(screenSize.getWidth(), screenSize.getHeight());
		adSpace.requestLayout();
		adSpace.setVisibility(View.VISIBLE);
		if (sizeListener != null) {
			sizeListener.onSizeChanged(screenSize.getWidth(), screenSize.getHeight());
		}
		webView.setMraidState(MraidBridge.ViewState.DEFAULT);
		adLoader.enableAutoRefresh();
	}

	/**
	 * Called by the page as ws_ad.expand(): the ad itself expands into the popup.
	 */
	@JavascriptInterface
	public void expand() {
		expand(null);
	}

	/**
	 * Called by the page as ws_ad.expand(url). With a URL the expanded content is that page, shown
	 * in a BrowserDialog over the ad; without one the ad expands into the popup.
	 */
	@JavascriptInterface
	public void expand(final String url) {
		// JavaScript interface calls arrive on a WebView background thread, so the view work is
		// posted to the handler.
		handler.post(new Runnable() {
			@Override
			public void run() {
				// An empty URL counts as no URL. The kind of expand is recorded first so that
				// handleBack later knows what to undo.
				if (url == null || url.length() == 0) {
					webView.setMraidExpandState(MraidBridge.ExpandUrlState.WITHOUT_URL);
					expandPopup.show();
				} else {
					webView.setMraidExpandState(MraidBridge.ExpandUrlState.WITH_URL);
					showExpandDialog(url);
				}
			}
		});
	}

	private void showExpandDialog(String url) {
		expandDialog = new BrowserDialog(context, false);
		expandDialog.setAdState(expandStateListener);
		expandDialog.setViewListener(webListener);
		// onDismiss returns the page to DEFAULT, onClose dismisses the dialog, and
		// onDialogDismissed does nothing.
		expandDialog.setDismissListener(new DismissCallback() {

			@Override
			public void onClose() {
				expandDialog.dismiss();
			}

			@Override
			public void onDialogDismissed(DialogInterface dialog) {
			}

			@Override
			public void onDismiss(DialogInterface dialog) {
				webView.setMraidState(MraidBridge.ViewState.DEFAULT);
			}
		});
		expandDialog.showUrl(url, true);
		// The page becomes EXPANDED only after showUrl has been called.
		webView.setMraidState(MraidBridge.ViewState.EXPANDED);
	}

	/**
	 * Called by the page as ws_ad.collapse() (MRAID close): the expanded ad goes back into the ad
	 * space.
	 */
	@JavascriptInterface
	public void collapse() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				handleBack();
			}
		});
	}

	/**
	 * Releases whichever of the popup and dialog is showing, without the popup's close callback,
	 * and drops the ad view. Expand or back handling needs that view, so neither may follow.
	 */
	public void close() {
		if (expandPopup.isShowing()) {
			expandPopup.release();
		}
		if (expandDialog != null && expandDialog.isShowing()) {
			expandDialog.release();
		}
		adView = null;
	}

	/**
	 * Also reached from collapse. A showing popup is closed first. For an expand without a URL,
	 * the state machine then goes through RETURN_TO_ADSPACE and NORMAL around dismissDialog, which
	 * acts only when a dialog is showing.
	 */
	public void handleBack() {
		dismissPopup();
		MraidBridge.ExpandUrlState state = webView.getMraidExpandState();
		if (state == MraidBridge.ExpandUrlState.WITHOUT_URL) {
			expandStateListener.setState(AdStateMachine.State.RETURN_TO_ADSPACE);
			dismissDialog();
			expandStateListener.setState(AdStateMachine.State.NORMAL);
		}
	}

	/**
	 * Uses the same state sequence as the popup's close button; close then reaches layoutExpanded
	 * through the close listener.
	 */
	private void dismissPopup() {
		if (expandPopup.isShowing()) {
			expandStateListener.setState(AdStateMachine.State.RETURN_TO_ADSPACE);
			expandPopup.close();
			expandStateListener.setState(AdStateMachine.State.NORMAL);
		}
	}

	/**
	 * Before the dialog goes away, the web view is sized to the screen and the ad view moved back
	 * into the ad space with matching layout params.
	 */
	private void dismissDialog() {
		if (expandDialog != null && expandDialog.isShowing()) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenSize.getWidth(), screenSize.getHeight());
			webView.setViewSize(params.width, params.height);
			new ViewReparenter().moveToLayout(adView, adSpace, context, params);
			expandDialog.dismiss();
		}
	}

	/**
	 * Also passes the listener to the popup, which needs it for show and for its close button.
	 */
	public void setExpandStateListener(AdStateMachine listener) {
		expandStateListener = listener;
		expandPopup.setExpandStateListener(listener);
	}

}
