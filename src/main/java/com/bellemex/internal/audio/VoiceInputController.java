/*
 * Drives a short microphone recording through SpeechKit and reports its status and audio level to
 * a ProgressCallback. start passes values decrypted from a Notice to SpeechKit, prepares it and
 * begins recording in the RECORDING state. It then schedules a level poll every 50 ms and an
 * automatic stop after 2000 ms on a main-looper Handler. Each poll scales the session's audio
 * level through an AudioLevelTracker and forwards it only when it changes. stop, also exposed to
 * WebView JavaScript, ends the recording, clears the session so polling ends, and returns to
 * READY.
 */
package com.bellemex.internal.audio;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.ixnotec.speechkit.Recording;
import com.ixnotec.speechkit.SpeechKit;
import com.ixnotec.speechkit.f;
import com.bellemex.adspace.control.MediaSessionHandler;
import com.bellemex.internal.config.AdConfig;
import com.bellemex.internal.callback.ProgressCallback;
import com.bellemex.internal.crypto.DesCipher;
import com.bellemex.internal.model.Notice;
import com.bellemex.internal.util.SdkUtils;

import java.util.List;

public class VoiceInputController {

    private static final String TAG = VoiceInputController.class.getSimpleName();

    private static final int AUDIO_LEVEL_UPDATE_FREQUENCY = 50; // milliseconds

    /**
     * This is the recording length in milliseconds before stopRunnable stops the session on its
     * own.
     */
    private static final int AUDIO_SAMPLE_PERIOD = 2000;

    private static final String NUANCE_AD_ID = "nva_ad_id";

    private static final String NUANCE_DEVICE_ID = "nva_device_id";

    private static final String NUANCE_CUSTOM_WORD_UPLOADS = "nva_custom_word_uploads";

    private static final String NUANCE_NETWORK_ID = "nva_ad_network_id";

    private static final String NUANCE_PUBLISHER_ID = "nva_ad_publisher_id";

    private static final String NUANCE_SESSION_ID = "nva_nvc_session_id";

    private DesCipher encoder;

    private AdConfig host;

    private String contextTag;

    private SpeechKit recognizer;

    /**
     * Bound to the main looper, so polls, the automatic stop and state notifications all run on
     * one thread in posting order.
     */
    private Handler handler;

    /**
     * Non-null only while recording. Both stop and the poll test it, so clearing it ends polling
     * and turns a second stop into a no-op.
     */
    private Recording audioSession;

    private f.a_2 eventListener;

    private Recording.Listener recognizerListener;

    private ProgressCallback statusListener;

    private Context context;

    private MediaSessionHandler mediaSessions;

    private List<Object> pendingItems = null;

    public enum RecognizerState {
        /**
         * Each constant's label is the text sent to the status listener on a state change.
         */
        ERROR("Error"), VOCALIZING("Vocalizing"), RECORDING("Recording"), READY("Ready"), PROCESSING("Processing");

        private String label;

        private RecognizerState(String label) {
            this.label = label;
        }

        public String toString() {
            return label;
        }
    }

    /**
     * Last scaled level (0 to 10), kept so that updateLevel can detect changes.
     */
    private float level = 0;

    @SuppressWarnings("unused")
    private boolean started = false;

    private com.ixnotec.speechkit.a_2.a_3 nuanceCallback = new com.ixnotec.speechkit.a_2.a_3() {
    };

    private RecognizerState state = RecognizerState.READY;

    /**
     * Built without a silence timeout, so only scaling and averaging are active.
     */
    private AudioLevelTracker levelTracker = new AudioLevelTracker(40, 80);

    private com.ixnotec.speechkit.b.a_2 nuanceResultHandler = new com.ixnotec.speechkit.b.a_2() {

    };

    public VoiceInputController(AdConfig host) {
        this.host = host;
        handler = new Handler(Looper.getMainLooper());
    }

    public void start(Context context, Notice config, String contextTag, String uid) {
        this.context = context;
        // The cipher keyed by uid decrypts two Notice fields below.
        encoder = new DesCipher(uid);
        try {
            this.contextTag = contextTag;

            // The decrypted banner field is hex-decoded into bytes before it is passed.
            this.recognizer = SpeechKit.getInstance(context, SpeechKit.VERSION, encoder.decrypt(config.getIconUrl()), config.getMessage(),
                    config.getRetryCount(), config.isDismissed(), SdkUtils.hexToBytes(encoder.decrypt(config.getBannerUrl())),
                    SpeechKit.EngineType.NVC);

            // The listener is created before startRecording because that call receives it.
            recognizer.prepare();
            this.recognizerListener = createRecognizerListener();           
            this.eventListener = createEventListener();
            audioSession = recognizer.startRecording(recognizerListener);
            setState(RecognizerState.RECORDING);
            // The poll runs at once, and the automatic stop follows 2000 ms later on the same
            // handler.
            handler.post(pollRunnable);
            handler.postDelayed(stopRunnable, AUDIO_SAMPLE_PERIOD);
        } catch (Exception e) {
            // CHECKSTYLE:OFF
        }
        // CHECKSTYLE:ON
    }

    @JavascriptInterface
    public void stop() {
        try {
            if (audioSession != null) {
                audioSession.stop();
                audioSession = null;
                // This is reached only when a session existed, so stopping twice sends one READY.
                setState(RecognizerState.READY);            
            }
        } catch (Exception e) {
            // CHECKSTYLE:OFF
        }
        // CHECKSTYLE:ON
    }

    private Recording.Listener createRecognizerListener() {
        return new Recording.Listener() {
        };
    }

    private f.a_2 createEventListener() {
        return new f.a_2() {

        };
    }

    private Runnable stopRunnable = new Runnable() {
        public void run() {
            stop();

        }
    };

    private Runnable pollRunnable = new Runnable() {

        public void run() {
            if (audioSession != null) {
                if (updateLevel(audioSession.getAudioLevel())) {
                    notifyLevel(level);
                }
                // The poll re-posts itself while RECORDING. After stop clears audioSession, the
                // next run does nothing and the chain ends.
                if (state == RecognizerState.RECORDING || levelTracker.isDone()) {
                    handler.postDelayed(pollRunnable, AUDIO_LEVEL_UPDATE_FREQUENCY);
                }
            }
        }
    };

    public void setStatusListener(ProgressCallback statusListener) {
        this.statusListener = statusListener;
    }

    private void setState(RecognizerState newState) {
        // Only transitions are reported; for example, READY to RECORDING sends "Recording".
        if (!state.equals(newState)) {
            notifyStatus(newState.toString());
        }
        state = newState;
    }

    private boolean updateLevel(float value) {
        boolean changed = false;

        float newValue = levelTracker.addSample(value);
        // Exact float comparison. Raw values 52.0 and 52.9 both floor to offset 12 and scale to
        // 3.0, so the second one reports no change.
        changed = (newValue != level);
        level = newValue;

        return changed;
    }

    private void notifyStatus(String status) {
        if (statusListener != null) {
            // With no listener set, status and level updates are dropped.
            statusListener.onMessage(status);
        }
    }

    private void notifyLevel(float value) {
        if (statusListener != null) {
            statusListener.onProgress(value);
        }
    }

    public void setMediaSessions(MediaSessionHandler mediaSessions) {
        this.mediaSessions = mediaSessions;
    }
}
