package com.bellemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.SurfaceTexture;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.bellemex.internal.rpc.controller.ControllerHolder;
import com.bellemex.internal.rpc.dispatch.RemoteObjectDispatcherTest;
import com.bellemex.internal.rpc.dispatch.ScriptSink;
import com.bellemex.internal.util.SdkUtils;
import com.bellemex.internal.views.AdWebView;
import com.bellemex.internal.views.videoplayer.FullscreenDialog;
import com.bellemex.internal.views.videoplayer.WsVideoView;
import com.bellemex.listener.AdSpaceStateListener;
import com.bellemex.rpc.RpcController;
import com.bellemex.standin.AdServerStandIn;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The ad page's script players and media session, driven through its sdk object. */
@RunWith(RobolectricTestRunner.class)
public class ScriptPlayersTest {

    /**
     * Started fresh for each test and stopped in tearDown.
     */
    private AdServerStandIn server;
    private AdSpace adSpace;
    private ControllerHolder sdk;
    /** Every message the ad page was sent, as the dispatcher's sink sees it. */
    private final List<String> sent = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        server = AdSpaceTest.startServer();
        // Clears the static controller so the banner shown next does not start from a controller
        // left by an earlier test.
        RpcController.instance = null;
        adSpace = ScriptBridgeTest.showing("banner");
        AdWebView adWebView = MediaAdTest.controller(adSpace).getPrimaryWebView();
        WebView adPage = adWebView.getWSWebView();
        // The page's "sdk" interface is the object the page would call; the tests send their
        // requests through its message method.
        sdk = (ControllerHolder) shadowOf(adPage).getJavascriptInterface("sdk");
        // Swaps the bridge's private scriptSink for sent::add, so messages meant for the web view
        // are appended to sent. request and heard read only this list, so this must happen before
        // any request.
        ReflectionHelpers.setField(ReflectionHelpers.getField(adWebView, "jsBridge"), "scriptSink", (ScriptSink) sent::add);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The page's request; returns its answer's result. */
    private Object request(String member, String args) throws Exception {
        // For member "wisp.ai.Video:play" and args "" this sends
        // {"id":"wisp.ai.Video:play","method":"wisp.ai.Video:play","params":[null]}. args must
        // start with a comma because it follows the leading null. The id is the member name, so a
        // repeated request for the same member is matched to the first answer in sent.
        sdk.message("{\"id\":\"" + member + "\",\"method\":\"" + member + "\",\"params\":[null" + args + "]}");
        // Runs whatever the dispatch posted to the main looper before the answers are read.
        shadowOf(Looper.getMainLooper()).idle();
        for (String message : sent) {
            JSONObject answer = new JSONObject(RemoteObjectDispatcherTest.unquote(message));
            if (member.equals(answer.optString("id"))) {
                // Any answer carrying an error fails the test, with the whole answer as the
                // message.
                assertFalse(answer.toString(), answer.has("error"));
                return answer.get("result");
            }
        }
        // Reached when no captured message has this id.
        throw new AssertionError("no answer to " + member);
    }

    /** The data of each event of that name the page heard from the object, in order. */
    private List<Object> heard(String remoteName, String event) throws Exception {
        List<Object> data = new ArrayList<Object>();
        for (String message : sent) {
            JSONObject notification = new JSONObject(RemoteObjectDispatcherTest.unquote(message));
            JSONArray params = notification.optJSONArray("params");
            // A notification has the method "<remoteName>:!", the event name at params[1] and its
            // data at params[2]. For "wisp.ai.Video" and "state", a message with method
            // "wisp.ai.Video:!" and params [.., "state", "playing"] adds "playing".
            if ((remoteName + ":!").equals(notification.optString("method")) && event.equals(params.getString(1))) {
                data.add(params.get(2));
            }
        }
        return data;
    }

    private static String registered(String url, int durationMs) {
        // A player given this URL then reports durationMs as its duration. The second argument is
        // a preparation delay of 0, so preparing completes at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        return url;
    }

    @Test
    public void pageVideoPlaysInItsFrameAndReportsStateAndTime() throws Exception {
        // 30000 ms here is heard later as a duration of 30.
        String src = registered(server.getBaseUrl() + "/media/standin-video.mp4", 30000);

        request("wisp.ai.Video:frame", ",{\"x\":0,\"y\":0,\"width\":320,\"height\":180}");
        request("wisp.ai.Video:src", ",\"" + src + "\"");
        request("wisp.ai.Video:play", "");
        // If the ad space held more than one player view, the loop would keep the last one.
        WsVideoView video = null;
        for (int i = 0; i < adSpace.getChildCount(); i++) {
            if (adSpace.getChildAt(i) instanceof WsVideoView) {
                video = (WsVideoView) adSpace.getChildAt(i);
            }
        }
        assertEquals(SdkUtils.dpToPx(adSpace.getContext(), 320), video.getLayoutParams().width);
        TextureView texture = (TextureView) video.getChildAt(0);
        // Calls the texture's listener directly to hand the player view a surface.
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 180);
        // Seeks to 3 seconds.
        request("wisp.ai.Video:currentTime", ",3");
        // the player's clock stands still under the paused looper, so the time heard is the seek's
        AdSpaceTest.idleUntil(() -> heard("wisp.ai.Video", "currentTime").contains(3));

        assertEquals(3, last(heard("wisp.ai.Video", "currentTime")));
        assertEquals("playing", last(heard("wisp.ai.Video", "state")));
        assertEquals(30, last(heard("wisp.ai.Video", "duration")));
        // readyState arrives as the string "2", while duration and currentTime are numbers.
        assertEquals("2", last(heard("wisp.ai.Video", "readyState")));

        request("wisp.ai.Video:stop", "");
        request("wisp.ai.Video:play", "");
        // Index 0 is the state heard before stop. The next three show that stop followed by play
        // goes through buffering again before playing.
        assertEquals("[stopped, buffering, playing]", heard("wisp.ai.Video", "state").subList(1, 4).toString());

        request("wisp.ai.Video:close", "");
        assertEquals("closed", last(heard("wisp.ai.Video", "state")));
        // Closing also removes the player view from the ad space.
        assertEquals(-1, adSpace.indexOfChild(video));
    }

    @Test
    public void pageVideoInFullscreenTurnsWithTheDeviceAndGivesTheOrientationBack() throws Exception {
        String src = registered(server.getBaseUrl() + "/media/standin-video.mp4", 30000);
        Activity activity = (Activity) adSpace.getContext();
        request("wisp.ai.Video:frame", ",{\"x\":0,\"y\":0,\"width\":320,\"height\":180}");
        request("wisp.ai.Video:src", ",\"" + src + "\"");
        request("wisp.ai.Video:play", "");
        // The video view is taken as the last child of the ad space.
        TextureView texture = (TextureView) ((WsVideoView) adSpace.getChildAt(adSpace.getChildCount() - 1)).getChildAt(0);
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 180);
        request("wisp.ai.Video:fullscreen", ",true");
        // Going fullscreen showed a FullscreenDialog, fetched as the latest dialog shown.
        FullscreenDialog dialog = (FullscreenDialog) ShadowDialog.getLatestDialog();
        // The first child of the dialog's content view is the view whose rotation follows the
        // sensor.
        View container = ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        // An accelerometer reading with gravity (9.8) wholly on the x axis, as for a device held
        // on its side.
        SensorEvent sideways = SensorEventBuilder.newBuilder(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER),
                new float[] { 9.8f, 0, 0 }).build();
        dialog.onWindowFocusChanged(true);
        dialog.onSensorChanged(sideways);
        assertEquals(90, container.getRotation(), 0);

        // the notification shade pulled down and back, still held sideways
        dialog.onWindowFocusChanged(false);
        dialog.onWindowFocusChanged(true);
        dialog.onSensorChanged(sideways);
        assertEquals(90, container.getRotation(), 0);

        request("wisp.ai.Video:fullscreen", ",false");
        assertFalse(dialog.isShowing());
        // Leaving fullscreen gives the activity back an unspecified requested orientation.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
    }

    @Test
    public void pageAudioPausesWithTheScreenResumesOnUnlockAndReportsMediaErrors() throws Exception {
        final List<String> app = new ArrayList<String>();
        // The listener records the app-level open and close events of the media session.
        adSpace.setAdMediaSessionEventListener(sessionRecorder(app));
        String src = registered(server.getBaseUrl() + "/media/standin-audio.wav", 30000);
        // a video of the same page is an object of its own
        request("wisp.ai.Video:frame", ",{\"x\":0,\"y\":0,\"width\":320,\"height\":180}");

        request("wisp.ai.Audio:src", ",\"" + src + "\"");
        request("wisp.ai.Audio:play", "");
        assertEquals("playing", last(heard("wisp.ai.Audio", "state")));
        assertTrue(heard("wisp.ai.Video", "state").isEmpty());
        // Starting the audio opened the app's media session exactly once.
        assertEquals("[opened]", app.toString());

        // Screen off pauses the audio, and a user-present broadcast (unlock) resumes it, each
        // after the looper runs.
        adSpace.getContext().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("paused", last(heard("wisp.ai.Audio", "state")));
        adSpace.getContext().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("playing", last(heard("wisp.ai.Audio", "state")));

        ShadowMediaPlayer.MediaInfo broken = new ShadowMediaPlayer.MediaInfo(30000, 0);
        // Schedules an error with what MEDIA_ERROR_UNKNOWN and extra MEDIA_ERROR_IO at 1000 ms
        // into playback.
        broken.scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(src + "?broken"), broken);
        request("wisp.ai.Audio:src", ",\"" + src + "?broken\"");
        request("wisp.ai.Audio:play", "");
        // Advances the looper 2 seconds, past the error's 1 second offset.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("error", last(heard("wisp.ai.Audio", "state")));
        JSONObject error = (JSONObject) last(heard("wisp.ai.Audio", "error"));
        assertEquals(20, error.getInt("domain"));
        assertEquals(MediaPlayer.MEDIA_ERROR_UNKNOWN, error.getInt("code"));
        // The error's message carries the player's extra code, prefixed "Extra code: ".
        assertEquals("Extra code: " + MediaPlayer.MEDIA_ERROR_IO, error.getString("message"));

        // a source the player cannot open; the video's surface comes after the error
        ShadowMediaPlayer.addException(DataSource.toDataSource(src + "?missing"), new IOException("not found"));
        request("wisp.ai.Video:src", ",\"" + src + "?missing\"");
        request("wisp.ai.Video:play", "");
        // The video's only state is error, with no buffering first. Its code is
        // MEDIA_ERROR_UNKNOWN even though the cause was an IOException.
        assertEquals("[error]", heard("wisp.ai.Video", "state").toString());
        assertEquals(MediaPlayer.MEDIA_ERROR_UNKNOWN, ((JSONObject) last(heard("wisp.ai.Video", "error"))).getInt("code"));
        TextureView texture = (TextureView) ((WsVideoView) adSpace.getChildAt(adSpace.getChildCount() - 1)).getChildAt(0);
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 180);
        // A surface arriving after the error adds no further state.
        assertEquals("[error]", heard("wisp.ai.Video", "state").toString());
    }

    @Test
    public void pageMediaSessionsReachTheAppOnFirstClaimAndLastRelease() throws Exception {
        final List<String> app = new ArrayList<String>();
        adSpace.setAdMediaSessionEventListener(sessionRecorder(app));

        request("wisp.ctrl.media:claimSession", "");
        request("wisp.ctrl.media:claimSession", "");
        request("wisp.ctrl.media:releaseSession", "");
        // Two claims and one release leave a claim held, so the app has heard only opened.
        assertEquals("[opened]", app.toString());
        request("wisp.ctrl.media:releaseSession", "");
        request("wisp.ctrl.media:releaseSession", "");
        // The second release drops the last claim and closes the session. The third, with nothing
        // claimed, adds nothing.
        assertEquals("[opened, closed]", app.toString());
    }

    /** Records the app's media session events, each for this test's ad space only. */
    private AdSpaceStateListener sessionRecorder(final List<String> app) {
        // Events for any other ad space are recorded as "elsewhere", so a comparison against the
        // whole list also catches events sent to the wrong space.
        return new AdSpaceStateListener() {
            @Override
            public void onAdSpaceOpened(AdSpace space) {
                app.add(space == adSpace ? "opened" : "opened elsewhere");
            }

            @Override
            public void onAdSpaceClosed(AdSpace space) {
                app.add(space == adSpace ? "closed" : "closed elsewhere");
            }
        };
    }

    /**
     * Throws IndexOutOfBoundsException on an empty list, so a missing event fails the test there.
     */
    private static Object last(List<Object> list) {
        return list.get(list.size() - 1);
    }
}
