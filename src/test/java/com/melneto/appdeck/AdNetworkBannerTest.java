/*
 * Robolectric tests of AppDeckActivity's banner slot. displayView keeps one view at a time in the
 * banner container, pinned at the bottom centre, and removeBanner empties the container.
 * getRefreshInterval is expected to return the JSON's timeBetweenBannerRefresh, except that 0
 * gives 30000.
 */
package com.melneto.appdeck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdNetworkBannerTest {

    private AppDeckActivity activity;
    private FrameLayout container;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(AppDeckActivity.class).setup().get();
        container = activity.getBannerContainer();
    }

    @Test
    public void showsReplacesAndRemovesTheBannerAtTheBottom() {
        View first = new View(activity);
        View second = new View(activity);

        activity.banner.displayView(first);
        assertEquals(1, container.getChildCount());
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
                ((FrameLayout.LayoutParams) first.getLayoutParams()).gravity);

        activity.banner.displayView(second);
        // There is still one child: the second call replaces the first instead of stacking on it.
        assertEquals(1, container.getChildCount());
        assertSame(second, container.getChildAt(0));

        activity.banner.removeBanner();
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void refreshIntervalFallsBackToHostDefault() throws Exception {
        BannerHost host = activity.banner.adConfig;
        assertEquals(30000, activity.banner.getRefreshInterval());
        // A value of 0 counts as unset and gives 30000; 60 comes back exactly as given, with no
        // unit conversion.
        assertEquals(30000, new AdNetworkBanner(host,
                new JSONObject("{\"timeBetweenBannerRefresh\":0}")).getRefreshInterval());
        assertEquals(60, new AdNetworkBanner(host,
                new JSONObject("{\"timeBetweenBannerRefresh\":60}")).getRefreshInterval());
    }
}
