/*
 * Bridges native code and the MRAID JavaScript in a WSWebView: each setter or fire method builds a
 * call on the page's mraid object and passes it to evaluateJavascript. It also holds the view
 * state, the kind of the last expand, the placement type, and expand parameters parsed from a
 * URL-encoded string. sendReady sends viewable, then the DEFAULT state, then the ready event.
 */
package com.bellemex.internal.mraid;

import android.content.Context;

import com.bellemex.internal.util.PermissionChecker;
import com.bellemex.internal.util.SdkUtils;
import com.bellemex.internal.views.WSWebView;

import java.net.URI;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class MraidBridge {

	public enum Dimension {
		WIDTH, HEIGHT,
	}

	public enum Bounds {
		X, Y, WIDTH, HEIGHT,
	}

	public enum Size {
		WIDTH, HEIGHT,
	}

	public enum Rect {
		X, Y, WIDTH, HEIGHT,
	}

	public enum ResizeProperty {
		WIDTH, HEIGHT, CUSTOM_CLOSE_POSITION, OFFSET_X, OFFSET_Y, ALLOW_OFF_SCREEN,
	}

	public enum OrientationProperty {
		ALLOW_ORIENTATION_CHANGE, FORCE_ORIENTATION,
	}

	public enum ForceOrientation {
		PORTRAIT, LANDSCAPE, NONE,
	}

	public enum PlacementType {
		INLINE, INTERSTITIAL,
	}

	public enum MraidEvent {
		READY, ERROR, STATE_CHANGE, VIEWABLE_CHANGE, CALENDAR_EVENT_ADDED, PICTURE_ADDED, SIZE_CHANGE,
	}

	public enum ExpandUrlState {
		NONE, WITH_URL, WITHOUT_URL
	}

	public enum ViewState {
		LOADING, DEFAULT, EXPANDED, RESIZED, HIDDEN,
	}

	public enum Feature {
		SMS, PHONE, CALENDAR, STORE_PICTURE, INLINE_VIDEO
	}

	/**
	 * STORE_PICTURE maps to storePicture, INLINE_VIDEO to inlineVideo and PHONE to tel; the rest
	 * are lowercased, so SMS gives sms.
	 */
	public static synchronized String featureToName(Feature f) {
		switch (f) {
		case STORE_PICTURE:
			return "storePicture";
		case INLINE_VIDEO:
			return "inlineVideo";
		case PHONE:
			return "tel";
		default:
			return f.toString().toLowerCase();
		}
	}

	/**
	 * These four helpers only lowercase the constant, so WIDTH becomes width.
	 */
	public static synchronized String dimensionToName(Dimension v) {
		return v.toString().toLowerCase();
	}

	public static synchronized String sizeToName(Size v) {
		return v.toString().toLowerCase();
	}

	public static synchronized String boundsToName(Bounds v) {
		return v.toString().toLowerCase();
	}

	public static synchronized String rectToName(Rect v) {
		return v.toString().toLowerCase();
	}

	private PermissionChecker capabilities;

	private final Object stateLock = new Object();
	private final Object propertiesLock = new Object();
	private final Object pendingLock = new Object();

	private ExpandProperties expandOptions = null;
	private List<NameValuePair> expandParams = null;
	private List<NameValuePair> pendingParams = null;

	/**
	 * Starts at LOADING; sendReady moves it to DEFAULT.
	 */
	private ViewState viewState = ViewState.LOADING;
	private ExpandUrlState expandUrlState = ExpandUrlState.NONE;
	private PlacementType placementType = PlacementType.INLINE;

	private Context context;
	private WSWebView webView;

	public MraidBridge(Context context, WSWebView webView) {
		this.context = context;
		this.webView = webView;
		expandOptions = new ExpandProperties();
	}

	public ViewState getViewState() {
		synchronized (this) {
			return viewState;
		}
	}

	/**
	 * Only a real change reaches the page, as mraid.setState('expanded') for EXPANDED; the field
	 * is updated either way.
	 */
	public void setViewState(ViewState v) {
		synchronized (this) {
			if (viewState != v) {
				String act = "mraid.setState('" + v.toString().toLowerCase() + "')";
				webView.evaluateJavascript(act);
			}
			synchronized (this) {
				viewState = v;
			}
		}
	}

	public synchronized ExpandUrlState getExpandUrlState() {
		return expandUrlState;
	}

	public synchronized void setExpandUrlState(ExpandUrlState state) {
		expandUrlState = state;
	}

	/**
	 * Takes pixels and converts them to dp with SdkUtils.pxToDp before the page gets them.
	 */
	public void fireSizeChange(int width, int height) {
		width = SdkUtils.pxToDp(width, context);
		height = SdkUtils.pxToDp(height, context);
		String js = "mraid.fireSizeChangeEvent(" + width + ", " + height + ");";
		webView.evaluateJavascript(js);
	}

	/**
	 * The page is already viewable and in DEFAULT state when the ready event fires, so ready
	 * handlers see both.
	 */
	public void sendReady() {
		setViewable(true);
		setViewState(ViewState.DEFAULT);
		String readyEvent = eventName(MraidEvent.READY);
		String js = "mraid.fireEvent('" + readyEvent + "');";
		webView.evaluateJavascript(js);
	}

	public void fireErrorEvent(String actionName, String message) {
		String escapedAction = escapeJs(actionName);
		String escapedMessage = escapeJs(message);
		// A null action or message becomes the text null inside the quotes, because escapeJs
		// passes null through.
		String js = "mraid.fireErrorEvent('" + escapedAction + "', '" + escapedMessage + "');";
		webView.evaluateJavascript(js);
	}

	public void fireMraidEvent(String mraidEvent, String message) {
		// Escapes as escapeJs does, then calls mraid.<mraidEvent>('message'); message must not be
		// null here.
		message = message.replace("\\", "\\\\").replace("'", "\\'");
		String js = "mraid." + mraidEvent + "('" + message + "');";
		webView.evaluateJavascript(js);
	}

	public void fireFloatEvent(String mraidEvent, float value) {
		// The float uses Java's formatting, so 0.5f gives mraid.<event>(0.5);
		String js = "mraid." + mraidEvent + "(" + value + ");";
		webView.evaluateJavascript(js);
	}

	// Escapes backslashes and single quotes for use inside a single-quoted JavaScript string.
	private static String escapeJs(String value) {
		return value == null ? null : value.replace("\\", "\\\\").replace("'", "\\'");
	}

	public List<NameValuePair> getExpandParams() {
		synchronized (propertiesLock) {
			return expandParams;
		}
	}

	/**
	 * The string becomes the query of a fixed URI so URLEncodedUtils can split it:
	 * width=300&height=250 gives the pairs (width, 300) and (height, 250), decoded as UTF-8. If
	 * parsing throws, the previous list is kept.
	 */
	public void setExpandParams(String encodedProperties) {
		synchronized (propertiesLock) {
			try {
				expandParams = URLEncodedUtils.parse(new URI("http://expand.properties?" + encodedProperties), "UTF-8");
			} catch (Exception e) {
			}
		}
	}

	public String getVersion() {
		return "2.0";
	}

	/**
	 * The Boolean is sent as a quoted string, as in mraid.setViewable('true').
	 */
	public void setViewable(Boolean v) {
		String javascript = "mraid.setViewable('" + v.toString() + "')";
		webView.evaluateJavascript(javascript);
	}

	public PlacementType getPlacementType() {
		return placementType;
	}

	public void setPlacementType(PlacementType v) {
		placementType = v;
	}

	/**
	 * Two-word events get camel case; the rest are lowercased, so READY gives ready.
	 */
	private String eventName(MraidEvent v) {
		switch (v) {
		case STATE_CHANGE:
			return "stateChange";
		case VIEWABLE_CHANGE:
			return "viewableChange";
		default:
			return v.toString().toLowerCase();
		}
	}

	/**
	 * Sends one mraid.setSupports call for each of the five features, pairing its MRAID name with
	 * the PermissionChecker result, e.g. mraid.setSupports("tel", true).
	 */
	public synchronized void injectSupports() {
		capabilities = new PermissionChecker(context);
		for (Feature f : Feature.values()) {
			String name = MraidBridge.featureToName(f);
			String javascript = "mraid.setSupports(\"" + name + "\", "
					+ capabilities.hasPermission(f) + ");";
			webView.evaluateJavascript(javascript);
		}
	}

}
