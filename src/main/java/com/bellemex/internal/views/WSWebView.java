/*
 * A WebView that hosts ad content and routes its navigations. Calendar markers found in URLs go to
 * the Completable listener. Non-http schemes become intents for other apps. http(s) links open
 * either in an external browser or in a BrowserDialog. When MRAID compliancy is on, each non-blank
 * page gets a new MraidBridge in onPageStarted. onPageFinished then pushes the screen size, the
 * max size and the ready event before reporting the load. Scripts run by posting "javascript:"
 * URLs on a Handler made in initWebView. The view's size is fixed by setViewSize rather than by
 * layout. release tears everything down, and it is called automatically on detach when the parent
 * ad state is inactive.
 */
package com.bellemex.internal.views;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bellemex.AdSpace;
import com.bellemex.AdStateMachine;
import com.bellemex.internal.config.AdConfig;
import com.bellemex.internal.callback.Completable;
import com.bellemex.internal.callback.Lifecycle;
import com.bellemex.internal.mraid.DismissCallback;
import com.bellemex.internal.mraid.MraidBridge;
import com.bellemex.internal.mraid.MraidBridge.Rect;
import com.bellemex.internal.mraid.MraidBridge.Bounds;
import com.bellemex.internal.mraid.MraidBridge.ExpandUrlState;
import com.bellemex.internal.mraid.MraidBridge.Size;
import com.bellemex.internal.mraid.MraidBridge.PlacementType;
import com.bellemex.internal.mraid.MraidBridge.Dimension;
import com.bellemex.internal.mraid.MraidBridge.ViewState;
import com.bellemex.internal.util.SdkUtils;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public final class WSWebView extends WebView {

	private static final String PARAMETER_VALUE_YES = "YES";
	private static final String PARAMETER_VALUE_TRUE = "TRUE";
	private static final int DEFAULT_FULL_LOADING = 100;
	/**
	 * A calendar marker must split into exactly two space-separated tokens, passed on as data and
	 * uid.
	 */
	private static final int DEFAULT_CALENDAR_URL_COUNT = 2;
	private static final int DEFAULT_STYLE = 0;
	private Handler handler;
	/**
	 * viewWidth and viewHeight drive onMeasure and are the fallback size in getAdSpaceSize; all
	 * three fields stay 0 until setViewSize is called.
	 */
	private int viewWidth, viewHeight, initialScale;
	private boolean mraidCompliancy = false;
	private boolean modalChildViewShowing = false;
	/**
	 * Consulted in onDetachedFromWindow and handed to each BrowserDialog opened from a link.
	 */
	AdStateMachine parentSwitcher;
	private String currentUrl = null;
	private Completable webViewEventListener;
	private Lifecycle modalViewEventListener;
	private BrowserDialog modalDialog;
	private MraidBridge mraidBridge;
	private Context context;
	private AdConfig adSpaceConfig;

	public WSWebView(Context context, AdConfig adSpaceConfig) {
		this(context, null, DEFAULT_STYLE, adSpaceConfig);
	}

	public WSWebView(Context context, AttributeSet attrs, int defStyle,
			AdConfig adSpaceConfig) {
		super(context, attrs, defStyle);
		this.context = context;
		this.adSpaceConfig = adSpaceConfig;
		initWebView();
	}

	protected void initWebView() {
		// The no-argument Handler binds to the looper of the constructing thread, so every script
		// posted through evaluateJavascript runs there.
		this.handler = new Handler();
		setBackgroundColor(Color.TRANSPARENT);
		setHorizontalScrollBarEnabled(false);
		setVerticalScrollBarEnabled(false);
		setFocusable(true);
		setFocusableInTouchMode(true);
		getSettings().setLoadWithOverviewMode(true);
		getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		getSettings().setDomStorageEnabled(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			getSettings().setAllowUniversalAccessFromFileURLs(false);
			getSettings().setAllowFileAccessFromFileURLs(false);
		}

		applyTargetApiSettings();
		getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		getSettings().setJavaScriptEnabled(true);
		getSettings().setGeolocationEnabled(true);

		setWebViewClient(new CustomWebViewClient());
		setWebChromeClient(new GeolocationChromeClient());
		// resumeTimers applies to all WebViews in the process, not only this one.
		this.resumeTimers();
		setOnLongClickListener(new ConsumeLongClickListener());

		// software rendering from Lollipop on
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void applyTargetApiSettings() {
	}

	public void setViewSize(int width, int height, int initialScale) {
		this.viewWidth = width;
		this.viewHeight = height;
		this.initialScale = initialScale;
		setInitialScale(this.initialScale);
		requestLayout();
	}

	/**
	 * Keeps the previously set initialScale, which is 0 if the three-argument overload was never
	 * called.
	 */
	public void setViewSize(int width, int height) {
		this.viewWidth = width;
		this.viewHeight = height;
		setInitialScale(this.initialScale);
		requestLayout();
	}

	/**
	 * Position is the on-screen location minus the configured top offset, and the size falls back
	 * to the view size. Each value is converted to dp and sent as a JSON string inside single
	 * quotes. For example, a screen y of 250 px with a top offset of 50 sends y as the dp value of
	 * 200 px. Any exception is swallowed, so nothing is sent.
	 */
	public void setMraidCurrentPosition(AdSpace adSpace) {
		if (mraidCompliancy) {
			try {
				JSONObject positionParams = new JSONObject();
				int x = 0, y = 0, width = 0, height = 0;
				int[] posXY = getPositionOnScreen(adSpace);
				x = posXY[0];
				y = posXY[1];
				int[] widthHeight = getAdSpaceSize(adSpace);
				width = widthHeight[0];
				height = widthHeight[1];
				positionParams.put(MraidBridge.rectToName(Rect.X),
						String.valueOf(SdkUtils.pxToDp(x, context)));
				positionParams.put(MraidBridge.rectToName(Rect.Y),
						String.valueOf(SdkUtils.pxToDp(y, context)));
				positionParams.put(MraidBridge.rectToName(Rect.WIDTH),
						String.valueOf(SdkUtils.pxToDp(width, context)));
				positionParams.put(MraidBridge.rectToName(Rect.HEIGHT),
						String.valueOf(SdkUtils.pxToDp(height, context)));
				this.evaluateJavascript("mraid.setCurrentPosition('"
						+ positionParams.toString() + "');");
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Same computation as setMraidCurrentPosition, but uses the Bounds key names and calls
	 * mraid.setDefaultPosition.
	 */
	public void setMraidDefaultPosition(AdSpace adSpace) {
		if (mraidCompliancy) {
			try {
				JSONObject positionParams = new JSONObject();
				int x = 0, y = 0, width = 0, height = 0;
				int[] posXY = getPositionOnScreen(adSpace);
				x = posXY[0];
				y = posXY[1];
				int[] widthHeight = getAdSpaceSize(adSpace);
				width = widthHeight[0];
				height = widthHeight[1];
				positionParams.put(MraidBridge.boundsToName(Bounds.X),
						String.valueOf(SdkUtils.pxToDp(x, context)));
				positionParams.put(MraidBridge.boundsToName(Bounds.Y),
						String.valueOf(SdkUtils.pxToDp(y, context)));
				positionParams.put(MraidBridge.boundsToName(Bounds.WIDTH),
						String.valueOf(SdkUtils.pxToDp(width, context)));
				positionParams.put(MraidBridge.boundsToName(Bounds.HEIGHT),
						String.valueOf(SdkUtils.pxToDp(height, context)));
				this.evaluateJavascript("mraid.setDefaultPosition('"
						+ positionParams.toString() + "');");

			} catch (Exception e) {

			}
		}
	}

	public void updateMraidSize() {
		if (mraidCompliancy) {
			// Depends on a bridge already created by onPageStarted for a page loaded while
			// compliancy was on.
			mraidBridge.fireSizeChange(viewWidth, viewHeight);
		}

	}

	/**
	 * Posting defers loadUrl to the handler's thread; synchronized guards only the post, not the
	 * order in which scripts execute.
	 */
	public synchronized void evaluateJavascript(final String js) {
		handler.post(new Runnable() {

			@Override
			public void run() {

				loadUrl("javascript:" + js);

			}
		});
	}

	public void setModalChildViewShowing(boolean modalChildViewShowing) {
		this.modalChildViewShowing = modalChildViewShowing;
	}

	public void setMraidCompliancy(boolean mraidCompliancy) {
		this.mraidCompliancy = mraidCompliancy;
	}

	public List<NameValuePair> getMraidExpandProperties() {
		return mraidBridge.getExpandParams();
	}

	public void setMraidExpandProperties(String url) {
		mraidBridge.setExpandParams(url);
	}

	public void resetMraidState() {
		this.mraidCompliancy = false;
		this.modalChildViewShowing = false;
	}

	public MraidBridge getWSMraid() {
		return mraidBridge;
	}

	public void setMraidState(ViewState viewState) {
		if (mraidBridge != null) {
			mraidBridge.setViewState(viewState);
		}
	}

	/**
	 * Without a bridge, these getters report LOADING, NONE, an empty version string and INLINE
	 * respectively.
	 */
	public ViewState getMraidState() {
		if (mraidBridge != null) {
			return mraidBridge.getViewState();
		}
		return ViewState.LOADING;
	}

	public ExpandUrlState getMraidExpandState() {
		if (mraidBridge != null) {
			return mraidBridge.getExpandUrlState();
		}
		return ExpandUrlState.NONE;
	}

	public void setMraidExpandState(ExpandUrlState expandState) {
		if (mraidBridge != null) {
			mraidBridge.setExpandUrlState(expandState);
		}
	}

	public void fireMraidErrorEvent(String event, String action) {
		if (mraidBridge != null) {
			mraidBridge.fireErrorEvent(event, action);
		}

	}

	public String getSupportedMraidVersion() {
		if (mraidBridge != null) {
			return mraidBridge.getVersion();
		}

		return "";
	}

	public void setMraidViewable(boolean viewable) {
		if (mraidBridge != null) {
			mraidBridge.setViewable(Boolean.valueOf(viewable));
		}
	}

	public PlacementType getMraidPlacementType() {
		if (mraidBridge != null) {
			return mraidBridge.getPlacementType();
		}

		return PlacementType.INLINE;
	}

	public void setMraidPlacementType(PlacementType placementType) {
		if (mraidBridge != null) {
			mraidBridge.setPlacementType(placementType);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measure specs from the parent are ignored; the view always measures to viewWidth by
		// viewHeight, which is 0 by 0 before setViewSize.
		setMeasuredDimension(viewWidth, viewHeight);
		setInitialScale(this.initialScale);
	}

	public void setWSWebViewEventListener(
			Completable webViewEventLoaderListener) {
		this.webViewEventListener = webViewEventLoaderListener;
	}

	public void setModalViewEventListener(
			Lifecycle modalViewEventListener) {
		this.modalViewEventListener = modalViewEventListener;
	}

	private void fireLoadedEvent() {
		if (webViewEventListener != null) {
			webViewEventListener.onComplete();
		}
	}

	// We should get this event for calendar invocation
	private void fireCalendarEvent(String data, String uid) {
		if (webViewEventListener != null) {
			webViewEventListener.onResult(data, uid);
		}
	}

	/**
	 * Steps run in this order: close any dialog, stop loading, and clear queued scripts. The
	 * clients are then detached so loading about:blank fires no callbacks into the listeners being
	 * dropped. The view cannot host MRAID content again afterwards, because the context and config
	 * are nulled.
	 */
	public void release() {
		if (modalDialog != null) {
			modalDialog.release();
		}
		stopLoading();
		handler.removeCallbacksAndMessages(null);
		setWebViewClient(null);
		setWebChromeClient(null);
		this.webViewEventListener = null;
		this.modalViewEventListener = null;
		loadUrl("about:blank");
		this.context = null;
		this.adSpaceConfig = null;
		this.mraidBridge = null;
		this.parentSwitcher = null;
	}

	private void dismissModalDialog() {
		modalDialog.dismiss();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		// once detached, release the web view if the parent ad state is no
		// longer active
		if (parentSwitcher != null && !parentSwitcher.isActive()) {
			release();
		}
	}

	private class CustomWebViewClient extends WebViewClient {
		@Override
		public void onLoadResource(WebView view, String url) {
			if (url.startsWith("/*SDK Calendar ")) {
				String[] calendarArgs = url.replace("/*SDK Calendar ", "")
						.replace("*/", "").split(" ");
				if (calendarArgs != null
						&& calendarArgs.length == DEFAULT_CALENDAR_URL_COUNT) {
					fireCalendarEvent(calendarArgs[0], calendarArgs[1]);
				}
			} else {
				super.onLoadResource(view, url);
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returns true for every URL, so the WebView itself never navigates; every link is
			// handled below or dropped.
			if (url != null) {
				// Only the calendar marker is read decoded; the link itself is parsed and passed on
				// as it came.
				String decodedUrl = Uri.decode(url);
				Uri locationUri = Uri.parse(url);

				// The calendar path is taken only when a listener exists; otherwise a marked URL
				// falls through to the scheme handling below.
				if (decodedUrl.contains("/*SDK Calendar ")
						&& webViewEventListener != null) {
					// Only the text from the last marker onward is split, so anything before it in
					// the URL is ignored.
					String[] calendarArgs = decodedUrl
							.substring(decodedUrl.lastIndexOf("/*SDK Calendar"))
							.replace("/*SDK Calendar ", "").replace("*/", "")
							.split(" ");
					if (calendarArgs != null
							&& calendarArgs.length == DEFAULT_CALENDAR_URL_COUNT) {
						fireCalendarEvent(calendarArgs[0], calendarArgs[1]);
					}
				} else {
					// Non-http(s) URLs are handed to other apps
					if (!(locationUri.getScheme().equals("http") || locationUri
							.getScheme().equals("https"))) {
						Intent intent = null;
						if (url.startsWith("tel:")) {
							intent = new Intent(Intent.ACTION_DIAL, locationUri);
						} else if (url.startsWith("sms:")) {
							intent = new Intent(Intent.ACTION_SENDTO,
									locationUri);
						} else if (url.startsWith("mailto:")) {
							// The recipient is the rest of the decoded URL after "mailto:", and it
							// is sent in an ACTION_SEND intent with an empty subject and body.
							String emailAdress = decodedUrl.replaceFirst("mailto:", "");
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("message/rfc822");
							if (emailAdress != null) {
								intent.putExtra(Intent.EXTRA_EMAIL,
										new String[] { emailAdress });
							}

							intent.putExtra(Intent.EXTRA_SUBJECT, "");
							intent.putExtra(Intent.EXTRA_TEXT, "");
						} else {
							// Any other scheme is offered to apps that handle browsable VIEW
							// intents; if none exists, the ActivityNotFoundException is swallowed.
							intent = new Intent(Intent.ACTION_VIEW);
							intent.addCategory(Intent.CATEGORY_BROWSABLE);
							intent.setComponent(null);
							intent.setData(locationUri);
						}

						if (intent != null) {
							try {
								getContext().startActivity(intent);
							} catch (ActivityNotFoundException ex) {
							}
						}

					} else {
						// openInBrowser equal to YES or TRUE, compared case-insensitively, sends
						// the link to an external app; this startActivity has no catch.
						if (locationUri.getQueryParameter("openInBrowser") != null
								&& (locationUri.getQueryParameter(
										"openInBrowser").equalsIgnoreCase(
										PARAMETER_VALUE_YES) || locationUri
										.getQueryParameter("openInBrowser")
										.equalsIgnoreCase(PARAMETER_VALUE_TRUE))) {
							Intent intent = new Intent(Intent.ACTION_VIEW,
									locationUri);
							getContext().startActivity(intent);
						} else {
							// Without a modal listener, a plain http(s) link does nothing at all.
							if (modalViewEventListener != null) {
								modalDialog = new BrowserDialog(context, false);
								modalDialog.setAdState(parentSwitcher);
								setModalChildViewShowing(true);
								modalDialog.setDismissListener(new DismissCallback() {

									@Override
									public void onDialogDismissed(
											DialogInterface dialog) {

									}

									@Override
									public void onDismiss(DialogInterface dialog) {

									}

									@Override
									public void onClose() {
										// Only an explicit close dismisses the dialog; the two
										// dismiss callbacks above are empty.
										dismissModalDialog();
									}

								});
								modalDialog.setViewListener(modalViewEventListener);
								modalDialog.setControlBarVisible(true);
								modalDialog.showUrl(url, false);

							}
						}

					}
				}

			}
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {

			// A fresh bridge is made for each non-blank page while compliancy is on, replacing any
			// earlier bridge and its state.
			currentUrl = url;
			if ((currentUrl == null || !currentUrl
					.equalsIgnoreCase("about:blank")) && mraidCompliancy) {
				mraidBridge = new MraidBridge(context, WSWebView.this);
			}

		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// A blank page, such as the one loaded by release, skips the MRAID setup and the
			// loaded event.
			if (currentUrl == null
					|| !currentUrl.equalsIgnoreCase("about:blank")) {

				if (mraidCompliancy) {
					try {
						// A NullPointerException is caught here when no bridge was created, for
						// example when compliancy was turned on after the page started loading.
						mraidBridge.injectSupports();

					} catch (NullPointerException e) {
						e.printStackTrace();
					}
					try {
						JSONObject sizeParams = new JSONObject();
						// The screen size comes from config strings; if parsing fails,
						// setScreenSize is skipped and the max size below fails in the same way.
						int width = Integer.parseInt(adSpaceConfig.getScreenWidth());
						int height = Integer.parseInt(adSpaceConfig.getScreenHeight());
						sizeParams.put(MraidBridge.dimensionToName(Dimension.WIDTH),
								String.valueOf(SdkUtils.pxToDp(width, context)));
						sizeParams
								.put(MraidBridge.dimensionToName(Dimension.HEIGHT),
										String.valueOf(SdkUtils.pxToDp(height,
												context)));
						WSWebView.this.evaluateJavascript("mraid.setScreenSize('"
								+ sizeParams.toString() + "');");
					} catch (Exception e) {

					}
					try {
						int width, height;
						JSONObject maxSize = new JSONObject();
						width = adSpaceConfig.getMaxWidth();
						// Max height is the screen height minus the top offset; for example, 1920
						// − 75 gives 1845 px before the dp conversion, while the width comes from
						// the config as is.
						height = Integer.parseInt(adSpaceConfig.getScreenHeight())
								- adSpaceConfig.getTopOffset();
						maxSize.put(MraidBridge.sizeToName(Size.WIDTH),
								String.valueOf(SdkUtils.pxToDp(width, context)));
						maxSize.put(MraidBridge.sizeToName(Size.HEIGHT),
								String.valueOf(SdkUtils.pxToDp(height, context)));
						evaluateJavascript("mraid.setMaxSize('"
								+ maxSize.toString() + "');");
					} catch (Exception e) {

					}

					if (mraidBridge != null) {
						// Ready is requested last, after the size scripts have been queued.
						mraidBridge.sendReady();
					}
				}

				// The loaded event fires for every non-blank page, with or without MRAID.
				fireLoadedEvent();
			}

		}
	}

	private class ConsumeLongClickListener implements OnLongClickListener {
		@Override
		public boolean onLongClick(View v) {
			// Consuming every long click blocks the WebView's default long-press handling.
			return true;
		}
	}

	private class GeolocationChromeClient extends WebChromeClient {
		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin,
				final GeolocationPermissions.Callback callback) {
			// The user decides, for this request only.
			new AlertDialog.Builder(getContext()).setMessage(origin + " wants to use your location.")
					.setCancelable(false)
					.setPositiveButton("Allow", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// The third argument, false, means the choice is not retained for
							// later requests from the same origin.
							callback.invoke(origin, true, false);
						}
					}).setNegativeButton("Deny", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							callback.invoke(origin, false, false);
						}
					}).show();
		}
	}

	private int[] getPositionOnScreen(AdSpace adSpace) {
		int[] location = { 0, 0 };
		adSpace.getLocationOnScreen(location);
		// Moves y from screen coordinates into the area below the configured top offset.
		location[1] -= adSpaceConfig.getTopOffset();
		return location;
	}

	private int[] getAdSpaceSize(AdSpace adSpace) {
		int[] size = { 0, 0 };
		size[0] = adSpace.getWidth();
		size[1] = adSpace.getHeight();

		// A zero size, as before layout, falls back to the size given to setViewSize.
		if (size[0] == 0) {
			size[0] = viewWidth;
		}

		if (size[1] == 0) {
			size[1] = viewHeight;
		}

		return size;

	}

	/**
	 * Required for the detach-time release check; without it, onDetachedFromWindow never releases
	 * the view.
	 */
	public void setParentViewSwitcherState(AdStateMachine mState) {
		this.parentSwitcher = mState;
	}

}
