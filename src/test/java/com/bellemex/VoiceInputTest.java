package com.bellemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.AudioRecord;
import android.os.Looper;
import android.webkit.WebView;

import com.bellemex.internal.audio.VoiceInputController;
import com.bellemex.internal.request.Provisioner;
import com.bellemex.internal.util.SdkUtils;
import com.bellemex.standin.AdServerStandIn;
import com.ixnotec.speechkit.SpeechKit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VoiceInputTest {

    private AdServerStandIn server;
    /** Amplitude of the square wave the microphone gives; 0 is silence. */
    private volatile short amplitude;

    @Before
    public void setUp() throws Exception {
        server = AdServerStandIn.start();
        // provisioning is global; this test's server makes its own session key
        ReflectionHelpers.setStaticField(Provisioner.class, "instance", null);
        // RECORD_AUDIO is granted together with the network permissions the ad request needs.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.RECORD_AUDIO);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_MICROPHONE, true);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] samples, int offset, int size, boolean blocking) {
                // Alternates +amplitude and -amplitude, e.g. 3000, -3000, 3000, so every sample
                // has the same magnitude.
                for (int k = 0; k < size; k++) {
                    samples[offset + k] = (short) (k % 2 == 0 ? amplitude : -amplitude);
                }
                try {
                    // Paces each read at about 5 ms so the recording thread does not spin. An
                    // interrupt just ends the pause early.
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                }
                // Every read reports the full requested size.
                return size;
            }
        });
    }

    @After
    public void tearDown() {
        // Removes the source so later tests do not read this test's wave.
        ShadowAudioRecord.clearSource();
        server.stop();
    }

    /** Lets the recording thread read and the poll run until the page was last sent the script. */
    private static void tickUntil(WebView page, String script) throws Exception {
        // Up to 40 rounds, each giving 50 ms of real time to the recording thread and 50 ms of
        // looper time to the poll, or about 2 s real time in all. Only the last loaded URL is
        // compared, so a match that a later script replaced does not count.
        for (int i = 0; i < 40 && !("javascript:" + script).equals(shadowOf(page).getLastLoadedUrl()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // Fails with the last URL seen if the script never became the last one loaded.
        assertEquals("javascript:" + script, shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void adWithCredentialStartsTheEngineAndReportsTheVoiceLevelToThePage() throws Exception {
        AdSpace adSpace = ScriptBridgeTest.showing("voice");

        WebView page = MediaAdTest.controller(adSpace).getPrimaryWebView().getWSWebView();
        // The page's "wr_ad" interface is the voice input controller itself.
        VoiceInputController wrAd = (VoiceInputController) shadowOf(page).getJavascriptInterface("wr_ad");
        // the engine was looked up with the credential's decrypted values
        SpeechKit recognizer = ReflectionHelpers.getField(wrAd, "recognizer");
        // getInstance with the same arguments must return the very object the controller holds.
        // The key is passed as bytes converted from the hex string.
        assertSame(recognizer, SpeechKit.getInstance(adSpace.getContext(), "1.6.0.0B07", "StandInVoiceApp",
                "voice.adserver.example", 443, false,
                SdkUtils.hexToBytes("5374616e642d696e20766f696365206b6579206f662074686520616420736572766572"), SpeechKit.EngineType.NVC));

        // the ad's page loads (Robolectric's web view runs no page) and the microphone hears a tone
        shadowOf(page).getWebViewClient().onPageStarted(page, "http://engine.example", null);
        shadowOf(page).getWebViewClient().onPageFinished(page, "http://engine.example");
        amplitude = 3000;
        // 3000 is 69.5 dB of full scale, 7.25 on the page's 0-10 scale for 40-80 dB
        tickUntil(page, "mraid.fireAudioLevelChangeEvent(7.25);");

        // Kept before stop so its recorder can be checked afterwards.
        Object session = ReflectionHelpers.getField(wrAd, "audioSession");
        wrAd.stop();
        tickUntil(page, "mraid.fireVoiceStateChangeEvent('Ready');");
        AudioRecord record = ReflectionHelpers.getField(session, "record");
        // Stopping left the recorder in the stopped state.
        assertEquals(AudioRecord.RECORDSTATE_STOPPED, record.getRecordingState());
        // the engine core's worker has built its component
        assertNotNull(ReflectionHelpers.getField(ReflectionHelpers.getField(recognizer, "core"), "component"));
    }
}
