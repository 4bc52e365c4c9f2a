/*
 * Shows an expanded MRAID ad in a PopupWindow laid over the ad space. close empties the popup,
 * dismisses it and calls the CloseListener so the owner can put the content view back. release
 * does the same teardown without that callback and drops its view and state references. The state
 * machine must be set before show or any close-button click.
 */
package com.bellemex.internal.mraid;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.bellemex.AdSpace;
import com.bellemex.AdStateMachine;
import com.bellemex.internal.config.AdConfig;
import com.bellemex.internal.model.Dimensions;
import com.bellemex.internal.request.AdRequestManager;
import com.bellemex.internal.util.ResourceDrawables;
import com.bellemex.internal.util.SdkUtils;
import com.bellemex.internal.views.WSWebView;

class ExpandPopup {

	private final static int CLOSE_BUTTON_SIZE = 50;

	private Button closeButton;
	private Context context;
	private AdSpace adSpace;
	private AdRequestManager loader;
	private WSWebView webView;
	private View contentView;
	private Dimensions screenSize;
	private AdConfig dimensions;
	private DisplayMetrics metrics;
	private RelativeLayout container;

	private PopupWindow popupWindow;

	private ExpandPopup(Builder builder) {
		context = builder.context;
		adSpace = builder.adSpace;
		loader = builder.loader;
		webView = builder.webView;
		contentView = builder.contentView;
		screenSize = builder.screenSize;
		closeListener = builder.closeListener;
		// When the builder has no dimensions, a fresh AdConfig is made from the context.
		if (builder.dimensions == null) {
			dimensions = new AdConfig(context);
		} else {
			dimensions = builder.dimensions;
		}
		metrics = new DisplayMetrics();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getMetrics(metrics);

		container = new RelativeLayout(context);
		container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		popupWindow = new PopupWindow(container, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// With clipping off, the popup window may extend beyond the screen's bounds.
		popupWindow.setClippingEnabled(false);
	}

	/**
	 * Clears the dismiss listener before dismissing and never calls the CloseListener; since the
	 * ad space, views and state machine are dropped, show must not follow.
	 */
	public void release() {
		popupWindow.setOnDismissListener(null);
		container.removeAllViews();
		adSpace = null;
		webView = null;
		contentView = null;
		closeButton = null;
		expandStateListener = null;
		popupWindow.dismiss();
	}

	/**
	 * Removing the views first detaches the content view so the CloseListener can add it back to
	 * the ad space. The popup stays usable, because show rebuilds the close button.
	 */
	public void close() {
		container.removeAllViews();
		closeButton = null;
		popupWindow.dismiss();
		if (closeListener != null) {
			closeListener.onClose();
		}
	}

	/**
	 * Moves the content view into the popup under a close button and shows the popup over the ad
	 * space at the MRAID max size, below the top offset. The page hears EXPANDED and its new size;
	 * auto refresh waits until the popup closes. expandStateListener must be set.
	 */
	public void show() {
		expandStateListener.setState(AdStateMachine.State.MOVING_TO_DIALOG);
		// A view can have only one parent, so the content view leaves its current one before
		// entering the container.
		ViewGroup parent = (ViewGroup) contentView.getParent();
		if (parent != null) {
			parent.removeView(contentView);
		}
		container.addView(contentView);
		closeButton = new Button(context);
		RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(SdkUtils.dpToPx(context, CLOSE_BUTTON_SIZE),
				SdkUtils.dpToPx(context, CLOSE_BUTTON_SIZE));
		// Added after the content view, the button sits at the container's top right and draws
		// above the content.
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		closeButton.setLayoutParams(closeParams);
		closeButton.setBackgroundDrawable(new BitmapDrawable(context.getResources(), ResourceDrawables.getBitmap("modalClose")));
		CloseButtonClickListener clickListener = new CloseButtonClickListener();
		clickListener.popup = this;
		closeButton.setOnClickListener(clickListener);
		container.addView(closeButton);

		int width = dimensions.getMaxWidth();
		// The screen height is parsed from a string and the top offset subtracted: 1920 with an
		// offset of 100 gives 1820. A non-numeric string throws NumberFormatException.
		int height = Integer.parseInt(dimensions.getScreenHeight()) - dimensions.getTopOffset();
		webView.setViewSize(width, height);
		popupWindow.setWidth(width);
		popupWindow.setHeight(height);
		// Anchored to the ad space's window at x 0 and y equal to the top offset, so the popup
		// covers the screen below that offset.
		popupWindow.showAtLocation(adSpace, Gravity.NO_GRAVITY, 0, dimensions.getTopOffset());
		expandStateListener.setState(AdStateMachine.State.NORMAL);
		// Auto refresh stays off while expanded; MraidController.layoutExpanded turns it back on
		// after close.
		loader.disableAutoRefresh();
		webView.setMraidState(MraidBridge.ViewState.EXPANDED);
		webView.getWSMraid().fireSizeChange(width, height);
	}

	public boolean isShowing() {
		return popupWindow.isShowing();
	}

	/**
	 * Receives the state changes from show and from the close button; null after release.
	 */
	AdStateMachine expandStateListener;

	public void setExpandStateListener(AdStateMachine expandStateListener) {
		this.expandStateListener = expandStateListener;
	}

	interface CloseListener {

		void onClose();
	}

	private CloseListener closeListener;

	/**
	 * Collects the required context, views and manager; the close listener and dimensions are
	 * optional and default to null.
	 */
	static class Builder {
		private CloseListener closeListener = null;
		private AdConfig dimensions = null;
		private Dimensions screenSize = null;
		private AdSpace adSpace;
		private AdRequestManager loader;
		private Context context;
		private View contentView;
		private WSWebView webView;

		public Builder(Context context, AdSpace adSpace, View contentView,
				WSWebView webView, AdRequestManager loader) {
			this.adSpace = adSpace;
			this.loader = loader;
			this.context = context;
			this.contentView = contentView;
			this.webView = webView;
		}

		public Builder setCloseListener(CloseListener listener) {
			closeListener = listener;
			return this;
		}

		public Builder setDimensions(AdConfig dimensions) {
			this.dimensions = dimensions;
			return this;
		}

		public ExpandPopup build() {
			return new ExpandPopup(this);
		}
	}
}
