package com.bellemex.internal.views;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
        switcher.showNext();
        switcher.removeView(second);
        assertEquals(0, switcher.getDisplayedChild());
        assertEquals(View.VISIBLE, first.getVisibility());
    }
}
