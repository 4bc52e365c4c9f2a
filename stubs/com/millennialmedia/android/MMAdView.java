// Stand-in for the Millennial Media SDK's banner view (com.millennialmedia.android.MMAdView): a load
// answers on the main thread, with success when a placement id (APID) is set and failure when none is.
package com.millennialmedia.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

public class MMAdView extends FrameLayout implements MMAd {

    private String apid;
    private int transitionType;
    private int adWidth;
    private int adHeight;
    private RequestListener listener;

    public MMAdView(Context context) {
        super(context);
    }

    public void setTransitionType(int transitionType) {
        this.transitionType = transitionType;
    }

    public void setApid(String apid) {
        this.apid = apid;
    }

    /** Ad width in dp. */
    public void setWidth(int width) {
        adWidth = width;
    }

    /** Ad height in dp. */
    public void setHeight(int height) {
        adHeight = height;
    }

    public void setListener(RequestListener listener) {
        this.listener = listener;
    }

    /** Requests an ad; the listener set at answer time hears the outcome. */
    public void getAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (apid == null) {
                    listener.requestFailed(MMAdView.this, "no APID");
                    return;
                }
                TextView text = new TextView(getContext());
                text.setText(apid + " " + adWidth + "x" + adHeight);
                removeAllViews();
                addView(text);
                listener.requestCompleted(MMAdView.this);
            }
        });
    }
}
