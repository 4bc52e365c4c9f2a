/*
 * Tests the two script bridges: the global RpcController, with its own bridge page loaded from the
 * app's assets, and the per-ad bridge of an AdWebView. Requests arrive through the "sdk"
 * JavaScript interface as JSON-RPC messages. Answers and notifications go back as
 * wisp.rpc.message("...") scripts, which sentToPage unwraps and parses. setUp clears
 * RpcController.instance so each test builds a new bridge, then shows a banner ad; showing is also
 * used by other test classes.
 */
package com.bellemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.bellemex.internal.rpc.controller.ControllerHolder;
import com.bellemex.internal.rpc.dispatch.RemoteObjectDispatcher;
import com.bellemex.internal.rpc.dispatch.RemoteObjectDispatcherTest;
import com.bellemex.internal.rpc.remote.RemoteObjectRef;
import com.bellemex.internal.views.AdWebView;
import com.bellemex.rpc.RpcController;
import com.bellemex.rpc.WebBridge;
import com.bellemex.standin.AdServerStandIn;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ScriptBridgeTest {

    /**
     * Holds a percent sign, double and single quotes, HTML tags, a newline and a backslash, each
     * of which must come back unchanged after escaping into a script.
     */
    private static final String TEXT = "50% \"q\" <b>'it'</b>\n\\";

    private AdServerStandIn server;
    private AdSpace adSpace;

    @Before
    public void setUp() throws Exception {
        server = AdSpaceTest.startServer();
        // the bridge is global; each test starts its own
        RpcController.instance = null;
        adSpace = showing("banner");
    }

    /** An AdSpace built and started as an app does, once it shows the stand-in's ad for sid. */
    static AdSpace showing(String sid) throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdSpace adSpace = new AdSpace(activity, sid, false, false);
        activity.setContentView(adSpace);
        adSpace.start();
        AdSpaceTest.idleUntil(() -> AdSpaceTest.shownHtml(adSpace) != null);
        return adSpace;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The JSON of a wisp.rpc.message("...") script. */
    private static JSONObject sentToPage(String script) throws Exception {
        String prefix = "wisp.rpc.message(\"";
        // Drops the prefix and the two closing characters, quote and parenthesis, then unquotes
        // the rest before parsing it as JSON.
        assertTrue(script, script.startsWith(prefix) && script.endsWith("\")"));
        return new JSONObject(RemoteObjectDispatcherTest.unquote(script.substring(prefix.length(), script.length() - 2)));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bridgePageAnswersRequestsAndReceivesNotificationsOnceLoaded() throws Exception {
        Object webBridge = ReflectionHelpers.getField(RpcController.getInstance(), "webBridge");
        WebView page = ReflectionHelpers.getField(webBridge, "webView");
        assertEquals("file:///android_asset/index.html", shadowOf(page).getLastLoadedUrl());
        // a link or redirect to a remote site does not load in the bridge page
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://remote.example/"));
        // The URL is unchanged: the client returned true and loaded nothing.
        assertEquals("file:///android_asset/index.html", shadowOf(page).getLastLoadedUrl());
        WebBridge sdk = (WebBridge) shadowOf(page).getJavascriptInterface("sdk");

        sdk.message("{\"id\":\"1\",\"method\":\"wisp.ctrl.AdSpace:sid\",\"params\":[null]}");
        idle();
        // held until the page has loaded
        assertNull(shadowOf(page).getLastEvaluatedJavascript());
        // Finishing the page releases the held answer, which is sent through evaluateJavascript.
        shadowOf(page).getWebViewClient().onPageFinished(page, "file:///android_asset/index.html");
        idle();
        JSONObject answer = sentToPage(shadowOf(page).getLastEvaluatedJavascript());
        assertEquals("1", answer.getString("id"));
        assertEquals("banner", answer.getString("result"));
        // The answer reflects the value set on the AdSpace at the time of the call.
        adSpace.setRegulatedMode(true);
        sdk.message("{\"id\":\"2\",\"method\":\"wisp.ctrl.AdSpace:regulatedMode\",\"params\":[null]}");
        idle();
        assertTrue(sentToPage(shadowOf(page).getLastEvaluatedJavascript()).getBoolean("result"));

        RemoteObjectDispatcher dispatcher = ReflectionHelpers.getField(RpcController.getInstance(), "dispatcher");
        // A notification from the native side names the method "wisp.ctrl.AdSpace:!" and carries
        // the object's ref, the property name and the value.
        dispatcher.invokeRemote(adSpace, "sid", TEXT);
        idle();
        JSONObject notification = sentToPage(shadowOf(page).getLastEvaluatedJavascript());
        assertEquals("wisp.ctrl.AdSpace:!", notification.getString("method"));
        JSONArray params = notification.getJSONArray("params");
        // The ref matches the one in the earlier answer, so the same AdSpace maps to one ref.
        assertEquals(answer.getString("ref"), params.getString(0));
        assertEquals("sid", params.getString(1));
        assertEquals(TEXT, params.getString(2));
    }

    @Test
    public void adPageCreatesRemoteObjectsAndReceivesTheirNotifications() throws Exception {
        AdWebView adWebView = MediaAdTest.controller(adSpace).getPrimaryWebView();
        WebView adPage = adWebView.getWSWebView();
        ControllerHolder sdk = (ControllerHolder) shadowOf(adPage).getJavascriptInterface("sdk");

        // TestObject's append returns its arguments joined: "50%" and " <ok>" give "50% <ok>".
        sdk.message("{\"id\":\"2\",\"method\":\"wisp.test.TestObject:append\",\"params\":[null,\"50%\",\" <ok>\"]}");
        idle();
        // The ad page gets its scripts as javascript: URLs through loadUrl, not through
        // evaluateJavascript as the bridge page does.
        String url = shadowOf(adPage).getLastLoadedUrl();
        assertTrue(url, url.startsWith("javascript:"));
        JSONObject answer = sentToPage(url.substring("javascript:".length()));
        assertEquals("50% <ok>", answer.getString("result"));

        RemoteObjectDispatcher jsBridge = ReflectionHelpers.getField(adWebView, "jsBridge");
        // objectRefs maps each ref string the page received to the object it refers to.
        Map<String, RemoteObjectRef> refs = ReflectionHelpers.getField(jsBridge, "objectRefs");
        // The value sent is a map, which arrives as a JSON object in the third parameter.
        jsBridge.invokeRemote(refs.get(answer.getString("ref")).getController(), "state",
                Collections.singletonMap("text", TEXT));
        url = shadowOf(adPage).getLastLoadedUrl();
        JSONObject notification = sentToPage(url.substring("javascript:".length()));
        assertEquals("wisp.test.TestObject:!", notification.getString("method"));
        assertEquals(answer.getString("ref"), notification.getJSONArray("params").getString(0));
        assertEquals(TEXT, notification.getJSONArray("params").getJSONObject(2).getString("text"));
    }

    @Test
    public void adViewLeavingTheWindowDropsItsPageBridgeAndDestroysThePage() throws Exception {
        AdWebView adWebView = MediaAdTest.controller(adSpace).getPrimaryWebView();
        WebView adPage = adWebView.getWSWebView();
        ((ViewGroup) adWebView.getParent()).removeView(adWebView);
        assertNull(shadowOf(adPage).getJavascriptInterface("sdk"));
        assertTrue(shadowOf(adPage).wasDestroyCalled());
    }
}
