/*
 * Robolectric tests of the mediation adapter registry and of each adapter's load, show and release
 * flow. Heard records every callback in order and always answers yes to shouldShow, so tests can
 * assert the exact event list. Banners are expected to come back from getView, sized to the host
 * view. Interstitials are expected to show in a dialog with getView null. A release right after a
 * load is expected to stop that load from calling back.
 */
package com.smartadserver.android.library.mediation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import com.inmobi.monetization.IMBanner;
import com.millennialmedia.android.MMAdView;
import com.smartadserver.android.library.SASBannerView;
import com.smartadserver.android.library.SASInterstitialView;
import com.smartadserver.android.library.ui.SASAdView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MediationAdaptersTest {

    static class Heard implements AdapterInterface.AdapterCallback {
        final List<String> events = new ArrayList<String>();

        public void onFailure(String error) {
            events.add("failure");
        }

        public boolean shouldShow() {
            events.add("shouldShow");
            return true;
        }

        public void onInteraction() {
            events.add("interaction");
        }
    }

    /**
     * Set when the field is initialised, so each test, which runs on its own instance, gets a
     * fresh activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Builds a map with a single placement entry; each adapter reads its own key name, either APID
     * or appID.
     */
    private static HashMap<String, String> params(String key, String id) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(key, id);
        return params;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void registryKeepsAdaptersWhoseSdkIsThere() {
        // Ids 100 and 200 are supported; 300 still maps to FacebookAdapter but is left out of the
        // supported ids.
        assertArrayEquals(new int[] {100, 200}, AdapterRegistry.getSupportedIds());
        assertTrue(AdapterRegistry.isSupported(100));
        assertFalse(AdapterRegistry.isSupported(300));
        assertEquals(FacebookAdapter.class, AdapterRegistry.getAdapterClass(300));
    }

    @Test
    public void millennialLoadsBannerThenInterstitialAndReleases() {
        MillennialAdapter adapter = new MillennialAdapter();
        Heard heard = new Heard();
        // The load finishes on the main looper. After idling, one shouldShow has been asked and
        // the view is an MMAdView.
        adapter.loadAd(new SASBannerView(activity), params("APID", "mm-1"), heard);
        idle();
        assertEquals(Arrays.asList("shouldShow"), heard.events);
        assertTrue(adapter.getView() instanceof MMAdView);

        SASInterstitialView interstitial = new SASInterstitialView(activity);
        activity.setContentView(interstitial);
        adapter.loadAd(interstitial, params("APID", "mm-2"), heard);
        idle();
        assertEquals(Arrays.asList("shouldShow", "shouldShow"), heard.events);
        assertNull(adapter.getView());
        // Interstitials are expected to set the MRAID use-custom-close flag and to show in a
        // dialog rather than through getView.
        assertTrue(interstitial.getMRAIDController().getExpandUseCustomCloseProperty());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Release comes straight after loadAd, before the looper runs, so no third shouldShow may
        // arrive and getView stays null.
        adapter.loadAd(new SASBannerView(activity), params("APID", "mm-3"), heard);
        adapter.release();
        idle();
        assertEquals(2, heard.events.size());
        assertNull(adapter.getView());
    }

    @Test
    public void millennialReleasedBeforeTheDelayedDisplayShowsNothing() {
        // Turns on the adapter's delayed display by writing its private static field through
        // reflection.
        ReflectionHelpers.setStaticField(MillennialAdapter.class, "shouldDelayDisplay", true);
        MillennialAdapter adapter = new MillennialAdapter();
        SASInterstitialView interstitial = new SASInterstitialView(activity);
        activity.setContentView(interstitial);
        adapter.loadAd(interstitial, params("APID", "mm-2"), new Heard());
        // Runs only the tasks already due, so the delayed display is still pending when release is
        // called; a second of idling afterwards must still show no dialog.
        shadowOf(Looper.getMainLooper()).idle();
        adapter.release();
        idle();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void inMobiLoadsBannerThenInterstitialAndReleases() {
        InMobiAdapter adapter = new InMobiAdapter();
        Heard heard = new Heard();
        SASBannerView banner = new SASBannerView(activity);
        adapter.loadAd(banner, params("appID", "im-1"), heard);
        idle();
        assertEquals(Arrays.asList("shouldShow"), heard.events);
        assertTrue(adapter.getView() instanceof IMBanner);
        // After the InMobi banner loads, the banner's MRAID state is expected to read default.
        assertEquals("default", banner.getMRAIDController().getState());

        SASInterstitialView interstitial = new SASInterstitialView(activity);
        adapter.loadAd(interstitial, params("appID", "im-1"), heard);
        idle();
        assertEquals(Arrays.asList("shouldShow", "shouldShow"), heard.events);
        assertNull(adapter.getView());
        assertTrue(interstitial.getMRAIDController().getExpandUseCustomCloseProperty());
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        // Dismissing the interstitial's dialog is expected to set the SAS view to GONE.
        shown.dismiss();
        idle();
        assertEquals(View.GONE, interstitial.getVisibility());

        adapter.loadAd(new SASBannerView(activity), params("appID", "im-1"), heard);
        adapter.release();
        idle();
        assertEquals(2, heard.events.size());
        assertNull(adapter.getView());
    }

    @Test
    public void missingPlacementIdIsReportedAsFailure() {
        // Each adapter gets an empty map with no placement key and must report exactly one
        // failure, never asking shouldShow.
        for (AdapterInterface adapter : new AdapterInterface[] {
                new MillennialAdapter(), new InMobiAdapter(), new FacebookAdapter()}) {
            Heard heard = new Heard();
            adapter.loadAd(new SASBannerView(activity), new HashMap<String, String>(), heard);
            idle();
            assertEquals(adapter.getClass().getSimpleName(), Arrays.asList("failure"), heard.events);
        }
    }

    /** Loads a banner into a view laid out at widthPx x heightPx; returns the banner's size in px. */
    private int[] bannerSize(AdapterInterface adapter, String key, int widthPx, int heightPx) {
        SASAdView view = new SASBannerView(activity);
        // Layout fixes the view's width and height in pixels before the adapter sizes its banner.
        view.layout(0, 0, widthPx, heightPx);
        adapter.loadAd(view, params(key, "size"), new Heard());
        View banner = adapter.getView();
        // The size is read from the layout params the adapter set, not from a measured layout.
        return new int[] {banner.getLayoutParams().width, banner.getLayoutParams().height};
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void bannerSizeFollowsViewSizeInDp() {
        MillennialAdapter mm = new MillennialAdapter();
        // At xhdpi one dp is two pixels. 1536 by 180 px is 768 by 90 dp and gives 728 by 90 dp, or
        // 1456 by 180 px. A height of 179 px, under 90 dp, drops to 480 by 60 dp. 100 px, which is
        // 50 dp, gives 320 by 50 dp.
        assertArrayEquals(new int[] {1456, 180}, bannerSize(mm, "APID", 1536, 180));
        assertArrayEquals(new int[] {960, 120}, bannerSize(mm, "APID", 1000, 179));
        assertArrayEquals(new int[] {640, 100}, bannerSize(mm, "APID", 1536, 100));

        InMobiAdapter im = new InMobiAdapter();
        assertArrayEquals(new int[] {1456, 180}, bannerSize(im, "appID", 1536, 180));
        // 500 by 60 dp gives 468 by 60 dp for InMobi, where the adapter above gave 480 by 60 dp.
        assertArrayEquals(new int[] {936, 120}, bannerSize(im, "appID", 1000, 120));
        assertArrayEquals(new int[] {640, 100}, bannerSize(im, "appID", 720, 100));
        // 320 by 300 dp gives 300 by 250 dp, and 120 by 650 dp gives 120 by 600 dp. At 100 by 100
        // dp no size fits, so it falls back to 320 by 50 dp, wider than the view itself.
        assertArrayEquals(new int[] {600, 500}, bannerSize(im, "appID", 640, 600));
        assertArrayEquals(new int[] {240, 1200}, bannerSize(im, "appID", 240, 1300));
        assertArrayEquals(new int[] {640, 100}, bannerSize(im, "appID", 200, 200));
    }
}
