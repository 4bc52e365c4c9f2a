/*
 * Robolectric tests of WSViewSwitcher with two plain child views. Removing the child on display is
 * expected to fall back to the first child. With setAnimateFirstView(false), the first switch is
 * expected to run no animation and the next one to animate. Each test gets a fresh switcher that
 * posts to the main looper's handler.
 */
package com.bellemex.internal.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.bellemex.internal.animation.AnimationFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WSViewSwitcherTest {

    private WSViewSwitcher switcher;
    private View first;
    private View second;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        switcher = new WSViewSwitcher(activity, new Handler(Looper.getMainLooper()));
        first = new View(activity);
        second = new View(activity);
        switcher.addView(first);
        switcher.addView(second);
    }

    @Test
    public void removingTheShownSecondViewShowsTheFirst() {
        // Moves the display to index 1, so the removal below takes away the child that is showing.
        switcher.showNext();
        switcher.removeView(second);
        assertEquals(0, switcher.getDisplayedChild());
        assertEquals(View.VISIBLE, first.getVisibility());
    }

    @Test
    public void onlyTheFirstSwitchSkipsTheAnimationsWhenAskedTo() {
        switcher.setAnimateFirstView(false);
        switcher.setInAnimation(AnimationFactory.fadeInAnimation());
        switcher.setOutAnimation(AnimationFactory.fadeOutAnimation());
        // This is the first switch, so the test expects no animation on the view going out.
        switcher.showNext();
        assertNull(first.getAnimation());
        // With two children, this showNext wraps from index 1 back to index 0.
        switcher.showNext();
        assertNotNull(second.getAnimation());
        // Idling one second of main-looper time lets the fades end, after which the first view is
        // visible and the second is GONE.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, first.getVisibility());
        assertEquals(View.GONE, second.getVisibility());
    }
}
