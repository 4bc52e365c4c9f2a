// Stand-in for the InMobi SDK's interstitial (com.inmobi.monetization.d, obfuscated name): a load (b())
// answers on the main thread, with success when a placement id is set and failure when none is; e()
// shows a plain dialog only after a load succeeded, and its dismissal is reported to the listener.
package com.inmobi.monetization;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import java.util.Map;

public class d {

    private final Activity activity;
    private final String appId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private e listener;
    private Map<String, String> requestParams;
    private boolean loaded;

    private final Runnable answer = new Runnable() {
        @Override
        public void run() {
            loaded = appId != null;
            if (listener == null) {
                return;
            }
            if (loaded) {
                listener.onInterstitialLoaded(d.this);
            } else {
                listener.onInterstitialFailed(d.this, b.INVALID_REQUEST);
            }
        }
    };

    public d(Activity activity, String appId) {
        this.activity = activity;
        this.appId = appId;
    }

    /** Sets the listener. */
    public void a(e listener) {
        this.listener = listener;
    }

    /** Sets the request parameters. */
    public void a(Map<String, String> params) {
        requestParams = params;
    }

    /** Loads an ad. */
    public void b() {
        handler.post(answer);
    }

    /** Stops a load under way. */
    public void c() {
        handler.removeCallbacks(answer);
    }

    /** Destroys the interstitial. */
    public void d() {
        c();
        listener = null;
        loaded = false;
    }

    /** Shows the loaded ad once. */
    public void e() {
        if (!loaded) {
            return;
        }
        loaded = false;
        TextView text = new TextView(activity);
        text.setText(appId);
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(text);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (listener != null) {
                    listener.onDismissInterstitialScreen(d.this);
                }
            }
        });
        dialog.show();
        if (listener != null) {
            listener.onShowInterstitialScreen(d.this);
        }
    }
}
