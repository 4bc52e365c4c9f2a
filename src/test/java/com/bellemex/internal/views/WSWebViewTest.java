/*
 * Robolectric tests of how WSWebView routes links and page events. Links with the tel, sms, mailto
 * or market scheme, and web links flagged openInBrowser, start system activities. Other web links
 * open a BrowserDialog whose opening and closing reach the modal listener, and encoded URLs pass
 * through unchanged. An MRAID page's finish reports completion, and a location prompt waits for
 * the user. setUp gives each test a fresh activity, web view and modal log; click drives the web
 * view client as a tapped link would and returns the activity it started.
 */
package com.bellemex.internal.views;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.WebView;

import com.bellemex.AdStateMachine;
import com.bellemex.internal.callback.Completable;
import com.bellemex.internal.callback.Lifecycle;
import com.bellemex.internal.config.AdConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WSWebViewTest {

    private Activity activity;
    private WSWebView webView;
    /**
     * Holds the modal listener's onStart and onStop calls in order, so tests can assert the exact
     * sequence; JUnit builds a new instance, and so a new list, for each test.
     */
    private final List<String> modal = new ArrayList<String>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        webView = new WSWebView(activity, new AdConfig(activity));
        webView.setParentViewSwitcherState(new AdStateMachine());
        webView.setModalViewEventListener(new Lifecycle() {
            public void onStart() {
                modal.add("start");
            }

            public void onStop() {
                modal.add("stop");
            }
        });
    }

    /** Clicks a link in the page and returns the activity it started, if any. */
    private Intent click(WebView page, String url) {
        // The override result is ignored. getNextStartedActivity takes the intent off the queue,
        // so each click sees only the activity it started itself, or null.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The web view of the in-app browser. */
    static WebView page(Dialog dialog) {
        // Treats the first child of the dialog's content frame as the browser's root and scans
        // only its direct children. The last WebView found wins, and null comes back if there is
        // none. A first child that is not a ViewGroup makes the cast throw.
        ViewGroup root = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        WebView page = null;
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof WebView) {
                page = (WebView) root.getChildAt(i);
            }
        }
        return page;
    }

    @Test
    public void linksGoToTheAppTheirSchemeNames() {
        // Each scheme is expected to map to its own action: tel to ACTION_DIAL, sms to
        // ACTION_SENDTO, and mailto to ACTION_SEND of type message/rfc822 with the address in
        // EXTRA_EMAIL.
        assertEquals(Intent.ACTION_DIAL, click(webView, "tel:5550100").getAction());
        assertEquals(Intent.ACTION_SENDTO, click(webView, "sms:5550100").getAction());
        Intent mail = click(webView, "mailto:ads@example.com");
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[] { "ads@example.com" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // Store links and web links carrying openInBrowser=yes are both expected to go out as
        // ACTION_VIEW with the URL unchanged.
        Intent store = click(webView, "market://details?id=com.example");
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example", store.getDataString());
        Intent browser = click(webView, "http://example.com/?openInBrowser=yes");
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://example.com/?openInBrowser=yes", browser.getDataString());
        // None of the links above may open the in-app browser.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void otherWebLinksOpenTheInAppBrowserUntilBack() {
        // A plain https link starts no activity; the main looper is run before the dialog is
        // looked up.
        assertNull(click(webView, "https://example.com/landing"));
        shadowOf(Looper.getMainLooper()).idle();

        BrowserDialog dialog = (BrowserDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Opening the browser counts as one modal start, with no stop yet.
        assertEquals(Arrays.asList("start"), modal);
        WebView page = page(dialog);
        assertEquals("https://example.com/landing", shadowOf(page).getLastLoadedUrl());
        // Inside the browser, web links stay in it and other schemes go to the system.
        assertNull(click(page, "https://example.com/next"));
        assertEquals("https://example.com/next", shadowOf(page).getLastLoadedUrl());
        assertEquals("tel:5550100", click(page, "tel:5550100").getDataString());

        // Only an ACTION_UP back key is sent; the test expects that alone to close the dialog and
        // add the stop event.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("start", "stop"), modal);
    }

    @Test
    public void encodedLinksArePassedOnAsTheyCame() {
        // The referrer's %3D, %26 and %2B must survive. Decoded,
        // utm_source%3Dad%26utm_term%3Da%2Bb becomes utm_source=ad&utm_term=a+b, which would add a
        // utm_term parameter to the store URL.
        String store = "market://details?id=com.example&referrer=utm_source%3Dad%26utm_term%3Da%2Bb";
        assertEquals(store, click(webView, store).getDataString());
        // A trailing % with no hex digits after it is not valid percent-encoding; the test expects
        // it to be passed on as it came, not rejected or altered.
        assertEquals("http://example.com/?openInBrowser=yes&q=100%", click(webView, "http://example.com/?openInBrowser=yes&q=100%").getDataString());

        // The in-app browser path must also load q=a%26b%3Dc still encoded, not as q=a&b=c.
        click(webView, "https://example.com/landing?q=a%26b%3Dc");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://example.com/landing?q=a%26b%3Dc", shadowOf(page(ShadowDialog.getLatestDialog())).getLastLoadedUrl());
    }

    @Test
    public void mraidPageFinishedWithoutItsStartStillReportsLoaded() {
        final List<String> loaded = new ArrayList<String>();
        webView.setWSWebViewEventListener(new Completable() {
            public void onResult(String key, String content) {
            }

            public void onComplete() {
                loaded.add("loaded");
            }
        });
        // With MRAID compliance on, an onPageFinished call with no onPageStarted before it is
        // expected to fire onComplete exactly once.
        webView.setMraidCompliancy(true);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "http://example.com/ad");
        assertEquals(Arrays.asList("loaded"), loaded);
    }

    @Test
    public void pageAskingForLocationGetsItOnlyWhenTheUserAllows() {
        final List<Boolean> granted = new ArrayList<Boolean>();
        shadowOf(webView).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://ad.example",
                new GeolocationPermissions.Callback() {
                    public void invoke(String origin, boolean allow, boolean retain) {
                        granted.add(allow);
                    }
                });
        // The prompt must not answer by itself; the allow flag arrives only after the alert's
        // positive button is clicked and the looper runs.
        assertTrue(granted.isEmpty());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(true), granted);
    }
}
