/*
 * Tests video and audio ads end to end, and the VideoPlayer class on its own. setUp copies
 * System.out into serverLog so that serverHeard can wait for the notifications the AdServerStandIn
 * prints, and tearDown restores the original stream after stopping the server. Playback runs on
 * Robolectric's ShadowMediaPlayer, which needs MediaInfo registered for each URL before preparing,
 * and time advances only through idle and idleFor on the main looper. The static helpers loaded,
 * controller and ad reach into an AdSpace for other test classes too.
 */
package com.bellemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.VideoView;

import com.bellemex.adspace.AdSpaceController;
import com.bellemex.adspace.control.AdSpaceOwner;
import com.bellemex.internal.callback.ViewListener;
import com.bellemex.internal.media.VideoPlayer;
import com.bellemex.internal.util.SdkUtils;
import com.bellemex.listener.LegacyAdSpaceListener;
import com.bellemex.standin.AdServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaAdTest {

    private AdServerStandIn server;
    private PrintStream out;
    /** What the stand-in prints: the notifications it received. */
    private final ByteArrayOutputStream serverLog = new ByteArrayOutputStream();
    /** The app's LegacyAdSpaceListener calls. */
    private final List<String> legacy = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        out = System.out;
        // Every byte written goes to the real stream and to serverLog; autoflush is on so println
        // output reaches both at once.
        System.setOut(new PrintStream(new FilterOutputStream(out) {
            @Override
            public void write(int b) throws IOException {
                super.write(b);
                serverLog.write(b);
            }
        }, true));
        server = AdSpaceTest.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
        System.setOut(out);
    }

    /** The AdSpace showing the stand-in's ad for sid once its page has loaded, the app listening to its media. */
    static AdSpace loaded(String sid, LegacyAdSpaceListener listener) throws Exception {
        AdSpace adSpace = ScriptBridgeTest.showing(sid);
        adSpace.setAdMediaEventListener(listener);
        WebView page = controller(adSpace).getPrimaryWebView().getWSWebView();
        WebViewClient client = shadowOf(page).getWebViewClient();
        client.onPageStarted(page, "http://engine.example", null);
        client.onPageFinished(page, "http://engine.example");
        shadowOf(Looper.getMainLooper()).idle();
        return adSpace;
    }

    static AdSpaceController controller(AdSpace adSpace) {
        // adController is a private field, read by reflection.
        return ReflectionHelpers.getField(adSpace, "adController");
    }

    /** The page's "ad" object, called as the WebView calls it. */
    static AdSpaceOwner ad(AdSpace adSpace) {
        // The page reaches the ad through the JavaScript interface registered as "ad", so calling
        // it here takes the same path a script would.
        return (AdSpaceOwner) shadowOf(controller(adSpace).getPrimaryWebView().getWSWebView()).getJavascriptInterface("ad");
    }

    private LegacyAdSpaceListener recorder() {
        return (LegacyAdSpaceListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { LegacyAdSpaceListener.class }, (proxy, method, args) -> {
                    // Records each call as its method name and second argument, e.g.
                    // onAdShownLegacy with VIDEO becomes "onAdShownLegacy:VIDEO".
                    legacy.add(method.getName() + ":" + args[1]);
                    return null;
                });
    }

    private void serverHeard(String operation) throws Exception {
        // The trailing space keeps a shorter operation name from matching the start of a longer
        // one; the assert then checks that the ad id follows.
        AdSpaceTest.idleUntil(() -> serverLog.toString().contains("notification operation=" + operation + " "));
        assertTrue(serverLog.toString(), serverLog.toString().contains("notification operation=" + operation + " adId=standin-"));
    }

    @Test
    public void videoAdPlaysInItsViewReportsStartAndEndAndStopsWhenTheWindowGoes() throws Exception {
        AdSpace adSpace = loaded("video", recorder());
        View videoAd = controller(adSpace).adVideoView;
        VideoView video = (VideoView) controller(adSpace).adVideoView.getChildAt(0);
        String src = server.getBaseUrl() + "/media/standin-video.mp4";
        assertTrue(video.isPlaying());
        assertEquals(src, shadowOf(video).getVideoURIString());
        assertEquals(View.VISIBLE, video.getVisibility());
        assertEquals(180, videoAd.getLayoutParams().height); // the reply's "180px"
        assertEquals("[onAdShownLegacy:VIDEO]", legacy.toString());

        // A MediaInfo of 5_000 ms with no preparation delay lets this MediaPlayer prepare. Its
        // prepared and completion events are then passed to the VideoView's listeners by hand.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(src), new ShadowMediaPlayer.MediaInfo(5_000, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(src);
        player.prepare();
        shadowOf(video).getOnPreparedListener().onPrepared(player);
        serverHeard("videoStart");
        shadowOf(video).getOnCompletionListener().onCompletion(player);
        serverHeard("videoPlayedToEnd");
        // When the video plays to its end, the view is made INVISIBLE and the app gets
        // onAdUpdatedLegacy.
        assertEquals(View.INVISIBLE, video.getVisibility());
        assertEquals("[onAdShownLegacy:VIDEO, onAdUpdatedLegacy:VIDEO]", legacy.toString());

        // the page's play button plays it again, at the ad's own size
        ad(adSpace).playVideoJS(src, "autoPlay", "true", "false", "auto", "auto");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(video.isPlaying());
        // With "auto" sizes, the video view takes the ad's own height instead of the 180 px from
        // the reply.
        assertEquals(controller(adSpace).getState().getDimensions().getHeight(), videoAd.getLayoutParams().height);
        assertEquals("onAdShownLegacy:VIDEO", legacy.get(legacy.size() - 1));

        // The window going away stops playback, hides the view and reports onAdHiddenLegacy.
        adSpace.dispatchWindowVisibilityChanged(View.GONE);
        assertFalse(video.isPlaying());
        assertEquals(View.INVISIBLE, video.getVisibility());
        assertEquals("onAdHiddenLegacy:VIDEO", legacy.get(legacy.size() - 1));
    }

    @Test
    public void audioAdPlaysReportsStartPauseAndEndAndThePageCanPauseAndPlayIt() throws Exception {
        String src = server.getBaseUrl() + "/media/standin-audio.wav";
        // The MediaInfo is added before the ad loads, since the audio starts as soon as the page
        // is loaded.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(src), new ShadowMediaPlayer.MediaInfo(2_000, 0));
        AdSpace adSpace = loaded("audio", recorder());
        assertTrue(AdSpaceTest.shownHtml(adSpace).contains("ad.pauseAudioJS('" + src + "')"));
        serverHeard("audioStart");
        assertEquals("[onAdShownLegacy:AUDIO]", legacy.toString());

        // At 1.2 s into the 2 s clip the page pauses it. Playing it again and idling 3 s then runs
        // past the remaining 0.8 s to its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1_200));
        ad(adSpace).pauseAudioJS(src);
        shadowOf(Looper.getMainLooper()).idle();
        serverHeard("audioPaused");

        ad(adSpace).playAudioJS(src, "autoPlay");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        serverHeard("audioPlayedToEnd");
        // Each play reports onAdShownLegacy, the pause reports nothing to the app, and only the
        // end brings onAdUpdatedLegacy.
        assertEquals("[onAdShownLegacy:AUDIO, onAdShownLegacy:AUDIO, onAdUpdatedLegacy:AUDIO]", legacy.toString());
    }

    /** The audio ad's player, driven as its handler drives it. */
    @Test
    public void audioPlayerClosesACachedFileAtItsEndAndStartsEachNewUrlOnceFromItsStart() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String cached = server.getBaseUrl() + "/media/standin-audio.wav", first = cached + "?1", second = cached + "?2";
        // A one-byte file at the URL's cache path makes the player open the cached copy through a
        // file descriptor, which the transform below records.
        Files.write(SdkUtils.getCacheFile(context, cached).toPath(), new byte[1]);
        List<FileDescriptor> opened = new ArrayList<FileDescriptor>();
        // Each file descriptor the player opens is recorded and mapped to the cached URL, so
        // ShadowMediaPlayer finds that URL's MediaInfo.
        DataSource.setFileDescriptorTransform((fd, offset) -> {
            opened.add(fd);
            return cached;
        });
        for (String src : new String[] { cached, first, second }) {
            // "?1" and "?2" make two further URLs, each with its own 2 s MediaInfo.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(src), new ShadowMediaPlayer.MediaInfo(2_000, 0));
        }
        List<String> heard = new ArrayList<String>();
        VideoPlayer player = new VideoPlayer(context);
        player.setListener((ViewListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { ViewListener.class }, (proxy, method, args) -> {
                    heard.add(method.getName());
                    return null;
                }));
        try {
            player.play(cached, cached);
            // 3 s is past the 2 s clip, so it plays to its end.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertFalse(opened.get(0).valid()); // played to its end, its file is closed

            player.play(first, first);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1_200));
            player.play(second, second); // while the first plays
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1_200));
            player.pause(second);
            player.reset();
            player.play(first, first); // after the second paused
            shadowOf(Looper.getMainLooper()).idle();
            // Position 0 shows the first URL started again from its start, not resumed from the
            // 1.2 s it had reached.
            assertEquals(0, player.getCurrentPosition());
            assertEquals("[onVisibilityChanged, onHide, onVisibilityChanged, onShow, onVisibilityChanged, onVisibilityChanged]",
                    heard.toString());
        } finally {
            // The descriptor transform is global to the shadow, so it is reset even when an assert
            // fails.
            DataSource.reset();
        }
    }
}
