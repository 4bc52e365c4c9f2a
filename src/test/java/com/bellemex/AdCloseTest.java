/*
 * Drives the close paths of served ads under Robolectric: a splash ad that times out or is closed
 * by its button, and a banner page that calls closeJS, expandJS and collapseJS on its "ad" object.
 * Each test starts an AdServerStandIn in setUp and stops it in tearDown. It builds its AdSpace
 * through helpers in AdSpaceTest, MediaAdTest and ScriptBridgeTest. It runs the main looper by
 * hand so posted work finishes before the asserts, and listener calls are recorded into events as
 * method name and ad type.
 */
package com.bellemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bellemex.adspace.AdSpaceController;
import com.bellemex.adspace.state.CloseAction;
import com.bellemex.internal.rpc.controller.ControllerHolder;
import com.bellemex.internal.views.AdWebView;
import com.bellemex.internal.views.SplashDialog;
import com.bellemex.standin.AdServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdCloseTest {

    private AdServerStandIn server;
    private AdSpace adSpace;
    /**
     * Filled by AdSpaceTest.recorder; entries read like "hideAdSpaceWithCallback:SPLASH", the
     * method name joined to its second argument.
     */
    private final List<String> events = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        server = AdSpaceTest.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Runs only what is already due on the main looper; work scheduled for later needs idleFor
     * instead.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The stand-in's splash ad, shown once its page has loaded. */
    private SplashDialog showSplash() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        adSpace = new AdSpace(activity, "splash", false, false);
        activity.setContentView(adSpace);
        adSpace.setAdEventListener(AdSpaceTest.recorder(events));
        adSpace.start();
        AdSpaceController controller = MediaAdTest.controller(adSpace);
        // The modal dialog exists only after the reply arrives over the network, so this polls
        // with real sleeps rather than a single idle.
        AdSpaceTest.idleUntil(() -> controller.getModalView() != null);
        WebView page = controller.getPrimaryWebView().getWSWebView();
        WebViewClient client = shadowOf(page).getWebViewClient();
        // Calling the page-start and page-finish callbacks by hand is what marks the ad page as
        // loaded, since the shadow WebView loads nothing itself.
        client.onPageStarted(page, "http://adengine.example", null);
        client.onPageFinished(page, "http://adengine.example");
        idle();
        return controller.getModalView();
    }

    @Test
    public void splashShowsWithItsCloseButtonAndHidesItselfAfterItsShowTime() throws Exception {
        SplashDialog dialog = showSplash();
        assertTrue(dialog.isShowing());
        AdWebView adWebView = MediaAdTest.controller(adSpace).getPrimaryWebView();
        assertEquals(View.VISIBLE, adWebView.getCloseButton().getVisibility());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9_900)); // the reply's showTime is 10 s
        assertTrue(dialog.isShowing());
        // At 9.9 s the 10 s show time has not run out; these further 200 ms take the clock to 10.1
        // s, past it, so the dialog must now be gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(dialog.isShowing());
        assertTrue(events.toString(), events.contains("hideAdSpaceWithCallback:" + AdResponse.Type.SPLASH));
        assertEquals(1, adSpace.getChildCount()); // the ad space has its views back
    }

    @Test
    public void splashCloseButtonClosesItAtOnce() throws Exception {
        SplashDialog dialog = showSplash();
        MediaAdTest.controller(adSpace).getPrimaryWebView().getCloseButton().performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertTrue(events.toString(), events.contains("hideAdSpaceWithCallback:" + AdResponse.Type.SPLASH));
    }

    @Test
    public void pageCloseHidesTheAdSpaceByDefault() throws Exception {
        adSpace = ScriptBridgeTest.showing("banner");
        adSpace.setAdEventListener(AdSpaceTest.recorder(events));
        // With no end action set, closeJS hides the whole space as GONE and reports the NORMAL
        // type, unlike the COLLAPSE case below.
        MediaAdTest.ad(adSpace).closeJS();
        idle();
        assertEquals(View.GONE, adSpace.getVisibility());
        assertTrue(events.toString(), events.contains("hideAdSpaceWithCallback:" + AdResponse.Type.NORMAL));
    }

    @Test
    public void pageExpandsAndCollapsesTheAdAndWithCollapseAsEndActionCloseCollapsesIt() throws Exception {
        adSpace = ScriptBridgeTest.showing("banner");
        adSpace.setAdEndAction(CloseAction.COLLAPSE);
        WebView page = MediaAdTest.controller(adSpace).getPrimaryWebView().getWSWebView();
        // measure(0, 0) passes an UNSPECIFIED spec for both sides, so the measured height follows
        // the page's own layout rather than a parent limit.
        page.measure(0, 0);
        int collapsed = page.getMeasuredHeight();

        MediaAdTest.ad(adSpace).expandJS();
        idle();
        page.measure(0, 0);
        assertTrue(page.getMeasuredHeight() + " after " + collapsed, page.getMeasuredHeight() > collapsed);
        MediaAdTest.ad(adSpace).collapseJS();
        idle();
        page.measure(0, 0);
        assertEquals(collapsed, page.getMeasuredHeight());

        MediaAdTest.ad(adSpace).expandJS();
        // With COLLAPSE as end action, a close straight after an expand brings the page back to
        // its collapsed height and leaves the space VISIBLE.
        MediaAdTest.ad(adSpace).closeJS();
        idle();
        page.measure(0, 0);
        assertEquals(collapsed, page.getMeasuredHeight());
        assertEquals(View.VISIBLE, adSpace.getVisibility());

        // the page can ask for the end action
        ((ControllerHolder) shadowOf(page).getJavascriptInterface("sdk"))
                .message("{\"id\":\"5\",\"method\":\"wisp.ctrl:getEndAction\",\"params\":[null]}");
        idle();
        // The ad page gets its answers through loadUrl, so the last loaded URL holds the reply
        // script.
        String answer = shadowOf(page).getLastLoadedUrl();
        assertTrue(answer, answer.contains("COLLAPSE"));
    }
}
