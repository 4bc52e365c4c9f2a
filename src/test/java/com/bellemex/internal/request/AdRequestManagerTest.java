/*
 * Exercises AdRequestManager, which is reached by reading the AdSpace's private "adController"
 * field, against the ad server started for each test. Each error the space reports is recorded in
 * errors as "code:message", so tests compare codes and messages as strings. Coverage includes
 * replies with status ok, error and noAd; refusal of a request within 250 ms of the last and
 * failure once the server stops; media caching switched on and off; a download retried after one
 * failure; a missing cache directory; and a refresh timer that skips paused time.
 */
package com.bellemex.internal.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.bellemex.AdResponse;
import com.bellemex.AdSpace;
import com.bellemex.AdSpaceTest;
import com.bellemex.adspace.AdSpaceController;
import com.bellemex.adspace.state.LoadStatus;
import com.bellemex.exception.NetworkException;
import com.bellemex.internal.handler.task.ResultHandler;
import com.bellemex.internal.handler.task.TaskContext;
import com.bellemex.internal.model.RequestTimer;
import com.bellemex.internal.util.SdkUtils;
import com.bellemex.standin.AdServerStandIn;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

@RunWith(RobolectricTestRunner.class)
public class AdRequestManagerTest {

    private AdServerStandIn server;
    private AdSpaceController controller;
    private AdRequestManager loader;
    /**
     * Filled by the listener set in setUp; tests idle the main looper before reading it, so
     * reported errors have been delivered.
     */
    private final List<String> errors = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        server = AdSpaceTest.startServer();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdSpace adSpace = new AdSpace(activity, "banner", false, false);
        activity.setContentView(adSpace);
        adSpace.setAdErrorEventListener((space, code, message, e) -> errors.add(code + ":" + message));
        controller = ReflectionHelpers.getField(adSpace, "adController");
        // The loader belongs to the same controller whose state the tests set to IN_PROGRESS and
        // read back.
        loader = controller.getState().getLoader();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void repliesTakeTheBranchOfTheirStatus() throws Exception {
        final List<String> handled = new ArrayList<String>();
        // Records the request id of each reply that reaches handle, so handled lists only the
        // replies accepted as ads.
        ResultHandler handler = new ResultHandler(new TaskContext(loader, controller.getContext(), controller.getSettings())) {
            @Override
            public void handle(AdResponse response) {
                handled.add(response.getReqId());
            }
        };
        // The status is set as if a request were running; the noAd case below sets it again and
        // then expects READY.
        controller.getState().setStatus(LoadStatus.IN_PROGRESS);
        loader.handleResponse(handler, new AdResponse("{\"status\":\"ok\",\"reqId\":\"r1\",\"code\":\"<b>ad</b>\"}"), null);
        loader.handleResponse(handler, new AdResponse("{\"status\":\"ok\",\"reqId\":\"r2\",\"code\":\"/*SDK Calendar x*/\"}"), null);
        loader.handleResponse(handler, new AdResponse("{\"status\":\"error\",\"errorText\":\"bad sid\"}"), null);
        // Reported errors and handler calls are read only after the main looper has run its posted
        // work.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[r1]", handled.toString());
        assertEquals(2, errors.size());
        assertEquals("PERMISSIONS_ERROR", errors.get(0).split(":")[0]);
        assertEquals("SDK_ERROR:bad sid", errors.get(1));

        // No ad is no error, and the space is ready to start again even without an event listener.
        controller.getState().setStatus(LoadStatus.IN_PROGRESS);
        // A noAd reply adds nothing to errors, so the count stays at 2, and leaves the status
        // READY.
        loader.handleResponse(handler, new AdResponse("{\"status\":\"noAd\"}"), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, errors.size());
        assertEquals(LoadStatus.READY, controller.getState().getStatus());
    }

    @Test
    public void requestsWithin250MsAreRefused() throws Exception {
        // The first request is sent, a second one at once is refused with null and one
        // CONNECTION_LIMIT_ERROR, and after 300 ms, which is past the 250 ms window, a request is
        // sent again.
        assertNotNull(loader.loadAdSpace(new RequestTimer()));
        assertNull(loader.loadAdSpace(new RequestTimer()));
        Thread.sleep(300);
        assertNotNull(loader.loadAdSpace(new RequestTimer()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[CONNECTION_LIMIT_ERROR:Too many concurrent request to the server.]", errors.toString());

        // Waiting past the window again means this refusal comes from the stopped server:
        // loadAdSpace returns null, the timer ends in ERROR, and the second recorded error is
        // SDK_ERROR.
        server.stop();
        Thread.sleep(300);
        RequestTimer timer = new RequestTimer();
        assertNull(loader.loadAdSpace(timer));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(RequestTimer.Status.ERROR, timer.getStatus());
        assertEquals("SDK_ERROR", errors.get(1).split(":")[0]);
    }

    /** An ad whose content object lists the given audio URLs, in order. */
    private static AdResponse adWithMedia(String adId, String... urls) throws Exception {
        // Each URL goes under key "a" plus its index with a "src" field; two URLs give
        // {"a0":{"src":u0},"a1":{"src":u1}}.
        JSONObject audio = new JSONObject();
        for (int i = 0; i < urls.length; i++) {
            audio.put("a" + i, new JSONObject().put("src", urls[i]));
        }
        return new AdResponse(new JSONObject().put("status", "ok").put("adId", adId)
                .put("contentObject", new JSONObject().put("audio", audio)).toString());
    }

    private void preload(AdResponse ad) throws Exception {
        // The loader's private requestContext holds the media cache; the ad is added with addEntry
        // before preloadAssets downloads its media.
        AssetCache cache = ReflectionHelpers.<TaskContext>getField(loader, "requestContext").getMediaCache();
        cache.addEntry(ad);
        cache.preloadAssets(ad);
    }

    private static boolean cached(String url) {
        // A URL counts as cached when the file SdkUtils maps it to exists under the application.
        return SdkUtils.getCacheFile(RuntimeEnvironment.getApplication(), url).exists();
    }

    @Test
    public void mediaIsCachedOnlyWhileCachingIsEnabled() throws Exception {
        String audio = server.getBaseUrl() + "/media/standin-audio.wav";
        String video = server.getBaseUrl() + "/media/standin-video.mp4";
        // Different URLs are used for the off and on cases, so the second check cannot see a file
        // written by the first.
        loader.setCachingEnabled(false);
        preload(adWithMedia("off", audio));
        assertFalse(cached(audio));
        loader.setCachingEnabled(true);
        preload(adWithMedia("on", video));
        assertTrue(cached(video));
    }

    @Test
    public void aDownloadThatFailsOnceIsRetriedAfterEarlierSuccesses() throws Exception {
        AtomicInteger hits = new AtomicInteger();
        // Port 0 lets the system pick a free port, read back below; every request gets 200 and the
        // one-byte body "x", except the fourth, which gets 500.
        HttpServer flaky = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        flaky.createContext("/", exchange -> {
            exchange.sendResponseHeaders(hits.incrementAndGet() == 4 ? 500 : 200, 1);
            exchange.getResponseBody().write('x');
            exchange.close();
        });
        flaky.start();
        try {
            String base = "http://127.0.0.1:" + flaky.getAddress().getPort() + "/";
            preload(adWithMedia("flaky", base + "a", base + "b", base + "c", base + "d"));
            assertTrue(cached(base + "d"));
            // Four URLs and five hits means exactly one download ran twice: the one that received
            // the 500 on hit 4.
            assertEquals(5, hits.get());
        } finally {
            // stop(0) shuts the server down without waiting for exchanges still open.
            flaky.stop(0);
        }
    }

    @Test
    public void downloadIntoAMissingCacheDirectoryFailsAsANetworkError() throws Exception {
        String audio = server.getBaseUrl() + "/media/standin-audio.wav";
        // The directory is the parent of the audio URL's cache file; its files are deleted first
        // because File.delete fails on a directory that is not empty.
        File dir = SdkUtils.getCacheFile(RuntimeEnvironment.getApplication(), audio).getParentFile();
        for (File file : dir.listFiles()) {
            file.delete();
        }
        assertTrue(dir.delete());
        try {
            // With the directory gone, preloading must throw NetworkException; fail runs only if
            // it returns.
            preload(adWithMedia("gone", audio));
            fail();
        } catch (NetworkException expected) {
        }
    }

    @Test
    public void pausedTimeDoesNotCountTowardsTheNextRefresh() throws Exception {
        // the timer reads the wall clock: 1 s running, 1 s paused, 1 s running, a pause, then 58 s are left
        loader.scheduleRefreshIfActive();
        // Round 0 runs 1 s, pauses, waits 1 s and resumes; round 1 runs 1 s, then pauses and
        // resumes at once (sleep 0). That is 2 s of running time, so 58 s left means a 60 s
        // interval.
        for (int pause = 0; pause < 2; pause++) {
            Thread.sleep(1000);
            loader.disableAutoRefresh();
            Thread.sleep(1000 - 1000 * pause);
            loader.enableAutoRefresh();
        }
        // After 57 s of looper time, one second short of 58 s, no prefetch task exists yet;
        // another 1.5 s passes the mark and one is created.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(57));
        assertNull(ReflectionHelpers.getField(loader, "prefetchTask"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertNotNull(ReflectionHelpers.getField(loader, "prefetchTask"));
    }
}
