// Stand-in for the Smart AdServer SDK's ad view (com.smartadserver.android.library.ui.SASAdView),
// which cannot be had here: only the members the mediation adapters and model.AdData use.
package com.smartadserver.android.library.ui;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

public class SASAdView extends RelativeLayout {

    /** State of an ad's view, kept by model.AdData. */
    public static class ViewState {
    }

    /** Holds the MRAID state and expand properties the adapters set. */
    public static class MRAIDController {
        private String state = "loading";
        private boolean useCustomClose;

        public void setState(String state) {
            this.state = state;
        }

        public String getState() {
            return state;
        }

        public void setExpandUseCustomCloseProperty(boolean useCustomClose) {
            this.useCustomClose = useCustomClose;
        }

        public boolean getExpandUseCustomCloseProperty() {
            return useCustomClose;
        }
    }

    private final MRAIDController mraidController = new MRAIDController();

    public SASAdView(Context context) {
        super(context);
    }

    public MRAIDController getMRAIDController() {
        return mraidController;
    }

    /** The view knows no location of its own. */
    public Location getLocation() {
        return null;
    }

    /** Runs now when called on the main thread, else posts to it. */
    public void executeOnUIThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    /** Closes the ad: the view goes off screen. */
    public void close() {
        setVisibility(GONE);
    }
}
