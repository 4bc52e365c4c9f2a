// Stand-in for the InMobi SDK's banner view (com.inmobi.monetization.IMBanner): a load (a()) answers on
// the main thread, with success when a placement id is set and failure when none is.
package com.inmobi.monetization;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Map;

public class IMBanner extends FrameLayout {

    private final String appId;
    private final int adSize;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private a_2 listener;
    private int refreshInterval;
    private Map<String, String> requestParams;

    private final Runnable answer = new Runnable() {
        @Override
        public void run() {
            if (listener == null) {
                return;
            }
            if (appId == null) {
                listener.onBannerRequestFailed(IMBanner.this, b.INVALID_REQUEST);
                return;
            }
            TextView text = new TextView(getContext());
            text.setText(appId + " type " + adSize);
            removeAllViews();
            addView(text);
            listener.onBannerRequestSucceeded(IMBanner.this);
        }
    };

    public IMBanner(Activity activity, String appId, int adSize) {
        super(activity);
        this.appId = appId;
        this.adSize = adSize;
    }

    public void setIMBannerListener(a_2 listener) {
        this.listener = listener;
    }

    public void setRefreshInterval(int seconds) {
        refreshInterval = seconds;
    }

    public void setRequestParams(Map<String, String> params) {
        requestParams = params;
    }

    /** Loads an ad. */
    public void a() {
        handler.post(answer);
    }

    /** Stops a load under way. */
    public void b() {
        handler.removeCallbacks(answer);
    }

    /** Destroys the banner. */
    public void c() {
        b();
        listener = null;
        removeAllViews();
    }
}
