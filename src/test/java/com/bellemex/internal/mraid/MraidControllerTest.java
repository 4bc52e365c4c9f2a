/*
 * Drives an MRAID ad through expand and collapse inside a Robolectric activity. Setup starts the
 * ad server and shows an AdSpace created with "mraid". It then searches the view tree until a
 * WSWebView with a "ws_ad" JavaScript interface appears, fires the page-start and page-finished
 * callbacks so the page counts as loaded, and keeps that interface as wsAd. Each test calls wsAd
 * as the page would and idles the main looper so posted work runs. It then checks the web view's
 * MRAID state, where the ad view is attached, and the browser dialog that an expand with a URL
 * opens.
 */
package com.bellemex.internal.mraid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;

import com.bellemex.AdSpace;
import com.bellemex.AdSpaceTest;
import com.bellemex.internal.mraid.MraidBridge.ViewState;
import com.bellemex.internal.views.BrowserDialog;
import com.bellemex.internal.views.WSWebView;
import com.bellemex.standin.AdServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MraidControllerTest {

    private AdServerStandIn server;
    private AdSpace adSpace;
    private WSWebView webView;
    private MraidController wsAd;

    /** The ad space shows the stand-in's MRAID ad and its page has loaded. */
    @Before
    public void showMraidAd() throws Exception {
        server = AdSpaceTest.startServer();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        adSpace = new AdSpace(activity, "mraid", false, false);
        activity.setContentView(adSpace);
        adSpace.start();
        // Up to 200 rounds of idling the main looper and sleeping 50 ms, about 10 seconds in all;
        // if no page is found in that time, webView stays null.
        for (int i = 0; i < 200 && (webView = mraidPage(adSpace)) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Robolectric's WebView loads nothing, so the client's start and finish callbacks are
        // called directly, in that order, with the same URL.
        client.onPageStarted(webView, "http://engine.example", null);
        client.onPageFinished(webView, "http://engine.example");
        shadowOf(Looper.getMainLooper()).idle();
        wsAd = (MraidController) shadowOf(webView).getJavascriptInterface("ws_ad");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Depth-first search in child order; a WSWebView counts only once it carries the "ws_ad"
     * interface, otherwise its own children are searched, and null means no match anywhere below
     * group.
     */
    private static WSWebView mraidPage(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof WSWebView && shadowOf((WSWebView) child).getJavascriptInterface("ws_ad") != null) {
                return (WSWebView) child;
            }
            WSWebView page = child instanceof ViewGroup ? mraidPage((ViewGroup) child) : null;
            if (page != null) {
                return page;
            }
        }
        return null;
    }

    /** The ad space's child that holds the page. */
    private View adView() {
        View view = webView;
        // Climbs from the page until the parent is the ad space, giving the ad space's direct
        // child; if the chain reaches a non-View parent first, the topmost view reached is
        // returned.
        while (view.getParent() != adSpace && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        return view;
    }

    @Test
    public void pageExpandsTheAdIntoThePopupAndClosesItBack() {
        assertEquals(ViewState.DEFAULT, webView.getMraidState());
        // Taken before expanding, because expand moves this view out of the ad space; the same
        // object is checked after collapse.
        View adView = adView();

        wsAd.expand();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ViewState.EXPANDED, webView.getMraidState());
        assertNotSame(adSpace, adView.getParent());

        wsAd.collapse();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ViewState.DEFAULT, webView.getMraidState());
        assertSame(adSpace, adView.getParent());
        // Collapse must leave the same controller registered and the page still attached to its
        // MRAID object.
        assertSame(wsAd, shadowOf(webView).getJavascriptInterface("ws_ad"));
        assertNotNull(webView.getWSMraid()); // the page was not released on the way
    }

    @Test
    public void expandWithUrlShowsThatPageInTheBrowserUntilBack() {
        wsAd.expand("https://example.com/expanded");
        shadowOf(Looper.getMainLooper()).idle();
        BrowserDialog dialog = (BrowserDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(ViewState.EXPANDED, webView.getMraidState());

        // A BACK key-up sent to the dialog closes it, and the state returns to DEFAULT only after
        // the looper is idled.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(ViewState.DEFAULT, webView.getMraidState());
    }
}
