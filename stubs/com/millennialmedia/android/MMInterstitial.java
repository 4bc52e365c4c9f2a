// Stand-in for the Millennial Media SDK's interstitial (com.millennialmedia.android.MMInterstitial): a
// fetch answers on the main thread, with success when a placement id (APID) is set and failure when
// none is; display() shows a plain dialog only after a fetch succeeded.
package com.millennialmedia.android;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

public class MMInterstitial implements MMAd {

    private final Context context;
    private String apid;
    private RequestListener listener;
    private boolean adAvailable;

    public MMInterstitial(Context context) {
        this.context = context;
    }

    public void setApid(String apid) {
        this.apid = apid;
    }

    public void setListener(RequestListener listener) {
        this.listener = listener;
    }

    public boolean isAdAvailable() {
        return adAvailable;
    }

    public void fetch() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                adAvailable = apid != null;
                if (listener == null) {
                    return;
                }
                if (adAvailable) {
                    listener.requestCompleted(MMInterstitial.this);
                } else {
                    listener.requestFailed(MMInterstitial.this, "no APID");
                }
            }
        });
    }

    /** Shows the fetched ad once; false when none is available. */
    public boolean display() {
        if (!adAvailable) {
            return false;
        }
        adAvailable = false;
        TextView text = new TextView(context);
        text.setText(apid);
        Dialog dialog = new Dialog(context);
        dialog.setContentView(text);
        dialog.show();
        return true;
    }
}
