/*
 * Checks AdVideoView's on-screen controls under Robolectric. The first test starts a video,
 * registers 78.5 s of media info with the shadow media player and fires the prepared callback by
 * hand, then reads the countdown label and the close button as the position moves. The second test
 * checks that a tap pauses playback and that setButtonsEnabled reaches the maximize button.
 * Children are found by index: the VideoView at 0, a top bar at 2 holding the close button and
 * then the time label, and a bar at 3 whose third child is the maximize button.
 */
package com.bellemex.internal.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.bellemex.internal.config.AdConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class AdVideoViewTest {

    private static final String URL = "http://example.com/video.mp4";

    @Test
    public void closableVideoCountsDownToItsCloseButtonThenShowsTheTimeLeft() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata")); // a half-hour offset
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            AdVideoView view = new AdVideoView(activity, new AdConfig(activity));
            view.startVideo(URL, null, true, false, 320, 180);
            VideoView videoView = (VideoView) view.getChildAt(0);
            ShadowVideoView video = shadowOf(videoView);
            ViewGroup topBar = (ViewGroup) view.getChildAt(2);
            View closeButton = topBar.getChildAt(0);
            TextView timeLabel = (TextView) topBar.getChildAt(1);

            // The position starts at 1.5 s of a 78.5 s video, and the player is prepared with the
            // same duration for this URL.
            video.setDuration(78_500);
            videoView.seekTo(1_500);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(78_500, 0));
            MediaPlayer player = new MediaPlayer();
            player.setDataSource(URL);
            player.prepare();
            video.getOnPreparedListener().onPrepared(player);
            shadowOf(Looper.getMainLooper()).idle();
            // At 1.5 s the label still counts down to closing and the close button stays hidden.
            assertEquals("Video can be closed in 2 sec", timeLabel.getText().toString());
            assertEquals(View.INVISIBLE, closeButton.getVisibility());

            videoView.seekTo(4_500);
            // Idling one second of looper time lets the view's posted label update run at the new
            // position.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // 78.5 s minus 4.5 s leaves 74 s, shown as minutes and seconds, "01:14", and the close
            // button is now shown.
            assertEquals("01:14", timeLabel.getText().toString());
            assertEquals(View.VISIBLE, closeButton.getVisibility());
        } finally {
            // The default zone is restored even when an assertion fails, so later tests keep their
            // own.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void aTapPausesTheVideoOnceAndTheMaximizeButtonIsEnabledAsAsked() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdVideoView view = new AdVideoView(activity, new AdConfig(activity));
        view.startVideo(URL, null, false, false, 320, 180);
        VideoView videoView = (VideoView) view.getChildAt(0);
        assertTrue(videoView.isPlaying());

        // A DOWN at 0 ms and an UP at 80 ms on the same point form one tap, and that single tap
        // pauses playback.
        videoView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        videoView.dispatchTouchEvent(MotionEvent.obtain(0, 80, MotionEvent.ACTION_UP, 10, 10, 0));
        assertFalse(videoView.isPlaying());

        View maximizeButton = ((ViewGroup) view.getChildAt(3)).getChildAt(2);
        // Turning the buttons off and then on checks that the maximize button follows in both
        // directions.
        view.setButtonsEnabled(false);
        assertFalse(maximizeButton.isEnabled());
        view.setButtonsEnabled(true);
        assertTrue(maximizeButton.isEnabled());
    }
}
