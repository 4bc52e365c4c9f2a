/*
 * Tests the public lifecycle of an AdSpace: starting from code or from layout attributes, showing
 * the ad served by an AdServerStandIn, reporting errors for a missing SID or permission, switching
 * location updates, and surviving detach and reattach. Its static helpers are shared with the
 * other test classes. startServer grants the network permissions an ad fetch needs, and idleUntil
 * alternates looper runs with real sleeps while background requests finish. shownHtml finds the
 * HTML an ad WebView loaded, and recorder turns listener calls into strings.
 */
package com.bellemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;
import android.webkit.WebView;
import android.view.View;
import android.view.ViewGroup;

import com.bellemex.listener.AdSpaceEventListener;
import com.bellemex.standin.AdServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdSpaceTest {

    private AdServerStandIn server;
    private Activity activity;
    private final List<String> events = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        server = startServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Starts the ad server stand-in and grants what an ad space needs to fetch its ads. */
    public static AdServerStandIn startServer() throws IOException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE);
        return AdServerStandIn.start();
    }

    /** Runs the main looper, with real waits for the background requests, until the condition holds. */
    public static void idleUntil(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // At most 200 rounds of 50 ms, about 10 s. When the condition never holds it returns
        // without failing, leaving the caller's next assert to report it.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /**
     * Walks the view tree depth first and returns the data of the first WebView that has had
     * loadDataWithBaseURL called, or null if none has.
     */
    public static String shownHtml(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof WebView && shadowOf((WebView) child).getLastLoadDataWithBaseURL() != null) {
                return shadowOf((WebView) child).getLastLoadDataWithBaseURL().data;
            }
            String html = child instanceof ViewGroup ? shownHtml((ViewGroup) child) : null;
            if (html != null) {
                return html;
            }
        }
        return null;
    }

    /** Records each call as its name and the ad type it names. */
    static AdSpaceEventListener recorder(final List<String> events) {
        // A dynamic proxy implements every listener method at once, so none needs writing out;
        // each call returns null.
        return (AdSpaceEventListener) Proxy.newProxyInstance(AdSpaceTest.class.getClassLoader(),
                new Class<?>[] { AdSpaceEventListener.class }, (proxy, method, args) -> {
                    // Methods with more than one argument get their second argument appended after
                    // a colon, e.g. resizeAdSpace with type NORMAL becomes "resizeAdSpace:NORMAL";
                    // the rest are recorded by name only.
                    events.add(method.getName() + (args.length > 1 ? ":" + args[1] : ""));
                    return null;
                });
    }

    @Test
    public void startedAdSpaceShowsTheServedAd() throws Exception {
        final AdSpace adSpace = new AdSpace(activity, "banner", false, false);
        activity.setContentView(adSpace);
        adSpace.setAdEventListener(recorder(events));
        adSpace.start();

        // The HTML appears only after the request to the server completes in the background.
        idleUntil(() -> shownHtml(adSpace) != null);

        assertTrue(shownHtml(adSpace), shownHtml(adSpace).contains("Stand-in banner ad"));
        assertEquals("standin-banner", adSpace.getCurrentAdInfo().getAdId());
        assertEquals("html", adSpace.getCurrentAdInfo().getContentType());
        // A successful show leaves an empty error text, not null.
        assertEquals("", adSpace.getCurrentAdInfo().getErrorText());
        assertTrue(events.toString(), events.contains("showAdSpace"));
        assertTrue(events.toString(), events.contains("resizeAdSpace:" + AdResponse.Type.NORMAL));
        assertNotNull(adSpace.getExtraParameters().get("sessionKeyIndex"));
    }

    @Test
    public void adSpaceFromLayoutAttributesStartsWhenShown() throws Exception {
        final AdSpace adSpace = new AdSpace(activity, Robolectric.buildAttributeSet().addAttribute(R.attr.sid, "banner").build());
        assertEquals("banner", adSpace.getSID());
        activity.setContentView(adSpace);
        // Robolectric reports the window as GONE; the window becoming visible is what starts the space.
        activity.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);

        idleUntil(() -> shownHtml(adSpace) != null);

        assertTrue(shownHtml(adSpace), shownHtml(adSpace).contains("Stand-in banner ad"));
    }

    @Test
    public void missingSidAndPermissionsReachTheErrorListener() throws Exception {
        final List<String> errors = new ArrayList<String>();
        // Built with no SID, so start reports SDK_ERROR through the error listener instead of
        // fetching.
        AdSpace noSid = new AdSpace(activity);
        noSid.setAdErrorEventListener((space, code, message, e) -> errors.add(code + ":" + message));
        noSid.start();
        idleUntil(() -> !errors.isEmpty());
        // Each entry is the error code and its message joined by a colon.
        assertEquals("[SDK_ERROR:No SID found!]", errors.toString());

        errors.clear();
        // Denying ACCESS_NETWORK_STATE after startServer granted it makes start fail its
        // permission check with PERMISSIONS_ERROR.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        AdSpace noPermission = new AdSpace(activity, "banner", false, false);
        noPermission.setAdErrorEventListener((space, code, message, e) -> errors.add(code + ":" + message));
        noPermission.start();
        idleUntil(() -> !errors.isEmpty());
        assertTrue(errors.toString(), errors.get(0).startsWith("PERMISSIONS_ERROR:"));
    }

    @Test
    public void gpsSwitchStartsAndStopsLocationUpdates() {
        // Location updates need ACCESS_FINE_LOCATION. The shadow LocationManager lists each
        // registered listener, so an empty list after disabling shows the space has unregistered.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowLocationManager locations = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
        AdSpace adSpace = new AdSpace(activity, "banner", false, false);
        adSpace.setGPSEnabled(true);
        assertFalse(locations.getLocationUpdateListeners().isEmpty());
        adSpace.setGPSEnabled(false);
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void adSpaceAttachedAgainAfterDetachTakesWindowCallbacks() {
        // without the network permission the space has no views of its own to tear down
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        // Passes if no step throws: attaching, detaching, reattaching, a window visibility change
        // and a final detach must all go through on the same AdSpace.
        AdSpace adSpace = new AdSpace(activity, "banner", true, true);
        activity.setContentView(adSpace);
        // removed from its window and attached again, as in list reuse
        activity.setContentView(new View(activity));
        activity.setContentView(adSpace);
        activity.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
        activity.setContentView(new View(activity));
    }
}
