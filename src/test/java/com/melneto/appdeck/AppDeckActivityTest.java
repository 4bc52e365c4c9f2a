/*
 * Robolectric tests of AppDeckActivity's page stack, run against an AdServerStandIn that is
 * started before each test and stopped after it. The tests cover the first page and an AdSpace in
 * the banner slot at launch, pushPage hiding the old page, back popping to the page beneath, and a
 * SlideInFromTop transition. idle advances the main looper by one second so the slides finish
 * before state is checked.
 */
package com.melneto.appdeck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.bellemex.AdSpace;
import com.bellemex.AdSpaceTest;
import com.bellemex.standin.AdServerStandIn;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppDeckActivityTest {

    private AppDeckActivity activity;
    private PageFragment first;
    /**
     * Created once per test instance and not added until a test pushes or shows it.
     */
    private final PageFragment second = new PageFragment();
    private AdServerStandIn server;

    @Before
    public void start() throws Exception {
        // The server is started before the activity is built, and stop closes it after every test.
        server = AdSpaceTest.startServer();
        activity = Robolectric.buildActivity(AppDeckActivity.class).setup().get();
        first = activity.pages.get(0);
    }

    @After
    public void stop() {
        server.stop();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void startsWithFirstPageAndAdSpaceInBannerSlotShowingAnAd() throws Exception {
        assertSame(activity.pageContainer, first.getView().getParent());
        assertTrue(first.active);
        final AdSpace adSpace = (AdSpace) activity.getBannerContainer().getChildAt(0);
        // Robolectric leaves the window GONE; shown, the banner starts by itself.
        activity.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
        // Polls until the AdSpace shows some HTML; that HTML must then contain the banner text the
        // test names, and the assert message prints it if it does not.
        AdSpaceTest.idleUntil(() -> AdSpaceTest.shownHtml(adSpace) != null);
        assertTrue(String.valueOf(AdSpaceTest.shownHtml(adSpace)), String.valueOf(AdSpaceTest.shownHtml(adSpace)).contains("Stand-in banner ad"));
    }

    @Test
    public void pushHidesOldPageAndShowsNewOneAtRest() {
        activity.pushPage(second);
        idle();
        assertTrue(first.isHidden());
        assertFalse(first.active);
        assertFalse(second.isHidden());
        assertTrue(second.active);
        // A translation of 0 shows that the push slide ended with the new page at rest.
        assertEquals(0f, second.getView().getTranslationX(), 0f);
    }

    @Test
    public void backPopsRemovingLeavingPageAndActivatingTheOneBeneath() {
        activity.pushPage(second);
        idle();
        // After the pop, the stack is expected to hold just the first page again.
        activity.onBackPressed();
        idle();
        assertFalse(second.isAdded());
        assertFalse(first.isHidden());
        assertTrue(first.active);
        assertEquals(0f, first.getView().getTranslationX(), 0f);
        assertEquals(1, activity.pages.size());
    }

    @Test
    public void topTransitionCoversAndHidesOldPage() {
        // showPage comes before the transition; once it runs, the old page is expected to be
        // hidden and both vertical translations reset to 0.
        activity.showPage(second);
        new SlideInFromTop(first, second).runTransition();
        idle();
        assertTrue(first.isHidden());
        assertEquals(0f, first.getView().getTranslationY(), 0f);
        assertEquals(0f, second.getView().getTranslationY(), 0f);
    }
}
