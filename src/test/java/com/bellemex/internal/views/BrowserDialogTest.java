/*
 * Robolectric tests of the in-app BrowserDialog, each hosted by a fresh Activity. The first checks
 * the back button's background against the named images in its disabled, normal and pressed
 * states. The second checks that a dialog built with true as its second argument leaves
 * NetworkActivityCounter's active count unchanged through show and dismiss. The third checks that
 * the page's web view client claims a link that no installed activity handles.
 */
package com.bellemex.internal.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.bellemex.internal.request.NetworkActivityCounter;
import com.bellemex.internal.util.ResourceDrawables;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class BrowserDialogTest {

    /** The colour a button's background shows in its current state, or the named image's. */
    private static int colour(View button) {
        // Samples one pixel, at x 30 and y 4, of the background's current drawable, so that
        // drawable must be a BitmapDrawable or the cast throws ClassCastException.
        return ((BitmapDrawable) button.getBackground().getCurrent()).getBitmap().getPixel(30, 4);
    }

    private static int colour(String image) {
        // Samples the same point of the named resource image, so two images count as equal when
        // they match at that one pixel, even if they differ elsewhere.
        return ResourceDrawables.getBitmap(image).getPixel(30, 4);
    }

    @Test
    public void navigationButtonsShowTheArtOfTheirState() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BrowserDialog dialog = new BrowserDialog(activity, false);
        dialog.setControlBarVisible(true);
        dialog.showUrl("https://example.com/", false);
        // Runs the queued main-looper tasks so the page load and the button state settle before
        // the asserts.
        shadowOf(Looper.getMainLooper()).idle();

        View back = dialog.findViewById(700102); // BUTTON_BACK: no history yet, so disabled
        assertFalse(back.isEnabled());
        assertEquals(colour("disabledBrowserBack"), colour(back));
        // Enabling and then pressing walk the same button through its normal and pressed states,
        // and each step changes the drawable that getCurrent returns.
        back.setEnabled(true);
        assertEquals(colour("normalBrowserBack"), colour(back));
        back.setPressed(true);
        assertEquals(colour("pressedBrowserBack"), colour(back));
        // These two asserts keep the state checks meaningful: if all three images matched at the
        // sampled pixel, the asserts above would pass whatever state was drawn.
        assertNotEquals(colour("normalBrowserBack"), colour("pressedBrowserBack"));
        assertNotEquals(colour("normalBrowserBack"), colour("disabledBrowserBack"));
    }

    @Test
    public void dialogWithTrackingSuppressedLeavesTheActivityCountAlone() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Reads the private AtomicInteger named activeCount from the instance that getInstance
        // returns. Because it is the live object, later get calls see any change the dialog makes.
        AtomicInteger count = ReflectionHelpers.getField(NetworkActivityCounter.getInstance(), "activeCount");
        int before = count.get();
        BrowserDialog dialog = new BrowserDialog(activity, true);
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        // The count is checked after show and again after dismiss, so neither an increment nor an
        // unpaired decrement goes unnoticed.
        assertEquals(before, count.get());
        dialog.dismiss();
        assertEquals(before, count.get());
    }

    @Test
    public void linkNoAppHandlesIsDropped() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BrowserDialog dialog = new BrowserDialog(activity, false);
        dialog.showUrl("https://example.com/", false);
        // With activity checking on, starting an intent that no registered activity resolves
        // throws ActivityNotFoundException, as on a device.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        WebView page = WSWebViewTest.page(dialog);
        // True means the client claimed the URL instead of letting the page load it; the assert
        // also shows that no exception escaped.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "unknown-app://open"));
    }
}
