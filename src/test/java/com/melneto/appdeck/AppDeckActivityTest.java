package com.melneto.appdeck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bellemex.AdSpace;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppDeckActivityTest {

    private AppDeckActivity activity;
    private PageFragment first;
    private final PageFragment second = new PageFragment();

    @Before
    public void start() {
        activity = Robolectric.buildActivity(AppDeckActivity.class).setup().get();
        first = activity.pages.get(0);
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void startsWithFirstPageAndAdSpaceInBannerSlot() {
        assertSame(activity.pageContainer, first.getView().getParent());
        assertTrue(first.active);
        assertTrue(activity.getBannerContainer().getChildAt(0) instanceof AdSpace);
    }

    @Test
    public void pushHidesOldPageAndShowsNewOneAtRest() {
        activity.pushPage(second);
        idle();
        assertTrue(first.isHidden());
        assertFalse(first.active);
        assertFalse(second.isHidden());
        assertTrue(second.active);
        assertEquals(0f, second.getView().getTranslationX(), 0f);
    }

    @Test
    public void backPopsRemovingLeavingPageAndActivatingTheOneBeneath() {
        activity.pushPage(second);
        idle();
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
        activity.showPage(second);
        new SlideInFromTop(first, second).runTransition();
        idle();
        assertTrue(first.isHidden());
        assertEquals(0f, first.getView().getTranslationY(), 0f);
        assertEquals(0f, second.getView().getTranslationY(), 0f);
    }
}
