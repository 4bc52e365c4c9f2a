package com.smartadserver.android.library.mediation;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.inmobi.commons.g_2;
import com.inmobi.monetization.IMBanner;
import com.smartadserver.android.library.SASBannerView;
import com.smartadserver.android.library.ui.SASAdView;
import com.smartadserver.android.library.util.DebugUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Mediation adapter: each load builds a banner for a SASBannerView and an interstitial for any
 * other SASAdView, and releases the previous object first.
 */
public class InMobiAdapter implements AdapterInterface {

    private static final String APP_ID_KEY = "appID";
    private static final String TAG = "SASInMobiAdapter";

    // mandatory listener to communicate with Smart
    private AdapterCallback listener;

    // the interstitial object
    private com.inmobi.monetization.d interstitial;

    // the banner object
    private IMBanner banner;

    // listeners for the InMobi interstitial and banner events
    private InterstitialListener interstitialListener;
    private BannerListener bannerListener;

    // View corresponding to this adView (banner ads) or null if this is an interstitial ad
    private View view = null;

    // reference to the SASAdView
    private SASAdView adView = null;

    // whether the InMobi SDK has already been initialized
    private boolean initialized = false;

    // request parameters passed to InMobi
    private HashMap<String, String> requestParams;

    /**
     * Creates the InMobi banner and interstitial listeners.
     * @param context current app context
     */
    public void init(Context context) {
        bannerListener = new BannerListener();
        interstitialListener = new InterstitialListener();
    }


    /**
     * Load the InMobi ad.
     * @param smartView the SASAdView currently loading the adapted ad.
     * @param loadingParams loading parameters configured trough the SASAdView instance.
     * @param infoListener listener to be informed of the events of this InMobi ad adapter.
     */
    @Override
    public void loadAd(final SASAdView smartView, final HashMap<String, String> loadingParams, AdapterCallback infoListener) {

        listener = infoListener;
        adView = smartView;
        // A missing "appID" entry leaves the id null, and null is passed on as is.
        String inmobiPlacementId = loadingParams.get(APP_ID_KEY);

        // Runs once per adapter instance, so every later banner and interstitial shares the same
        // listeners and requestParams map.
        if (!initialized) {
            init(adView.getContext());

            g_2.a(g_2.a_2.VERBOSE);
            // The SASAdView must be hosted by an Activity context, or this cast throws
            // ClassCastException.
            g_2.a((Activity)adView.getContext(), inmobiPlacementId);

            requestParams = new HashMap<String, String>();
            requestParams.put("tp", "c_smartadserver");
            requestParams.put("tp-ver", "6.1");

            initialized = true;
        }

        if (adView != null) {
            // pass the location to InMobi
            Location loc = adView.getLocation();

            if (loc != null) {
                g_2.a(loc);
            }
        }


        // release previous objects if any
        destroyBanner();
        destroyInterstitial();


        if (smartView instanceof SASBannerView) {

            if (banner == null) {
                createBanner(inmobiPlacementId);

                if (DebugUtils.debugModeEnabled) {
                    banner.setBackgroundColor(0xFF00FFFF); // cyan
                }

                banner.setIMBannerListener(bannerListener);
                banner.setRefreshInterval(-1); // deactivate automatic refresh
                banner.setRequestParams(requestParams);


            }

            banner.a();
            view = banner;
        } else {

            if (interstitial == null) {
                interstitial = new com.inmobi.monetization.d((Activity) smartView.getContext(), inmobiPlacementId);
                interstitial.a(interstitialListener);
                interstitial.a(requestParams);
            }

            interstitial.b();
            // getView() reports no view for interstitials.
            view = null;
        }

    }

    /**
     * adView must already be laid out, since its pixel size picks the InMobi banner type and the
     * layout size.
     */
    private void createBanner(String inmobiPlacementId) {

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager)adView.getContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        float scale = metrics.density;

        // get ad size in dp
        int adViewWidth = (int) (adView.getWidth() / scale);
        int adViewHeight = (int) (adView.getHeight() / scale);

        // find best InMobi ad size to match ad size
        double ar = (double) adViewWidth / adViewHeight;

        RelativeLayout.LayoutParams rlp = null;
        int bannerType = -1;

        // Example: density 2.0 and a 720x100 px view give 360x50 dp and ar 7.2, so the wide branch
        // applies; 360 is below 468, so type 15 is used, laid out at 640x100 px.
        if (ar > 2.0) {
            // ad size is much wider, use 728x90 or 468x60 or 320x50
            if (adViewWidth >= 728 && adViewHeight >= 90) {
                bannerType = 11;
                rlp = createLayoutParams(728, 90, scale);
            } else if (adViewWidth >= 468 && adViewHeight >= 60) {
                bannerType = 12;
                rlp = createLayoutParams(468, 60, scale);
            } else {
                bannerType = 15;
                rlp = createLayoutParams(320, 50, scale);
            }
        } else {
            // ad size is more in the shape of a square, use 300x250 or 120x600, or fallback to 320x50
            if (adViewWidth >= 300 && adViewHeight >= 250) {
                bannerType = 10;
                rlp = createLayoutParams(300, 250, scale);
            } else if (adViewWidth >= 120 && adViewHeight >= 600) {
                bannerType = 13;
                rlp = createLayoutParams(120, 600, scale);
            } else {
                bannerType = 15;
                rlp = createLayoutParams(320, 50, scale);
            }
        }

        if (rlp == null) {
            rlp = createLayoutParams(320, 50, scale);
        }

        this.banner = new IMBanner((Activity)adView.getContext(), inmobiPlacementId, bannerType);
        rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
        banner.setLayoutParams(rlp);

    }

    private RelativeLayout.LayoutParams createLayoutParams(int width, int height, float scale) {
        // Converts dp to px, truncating; 320 dp at density 1.5 gives 480 px.
        return new RelativeLayout.LayoutParams((int)(width * scale), (int)(height * scale));
    }

    /**
     * Internal method for releasing an interstitial object.
     */
    private void destroyInterstitial() {
        if (interstitial != null) {
            interstitial.a((com.inmobi.monetization.e) null);
            interstitial.c();

            interstitial.d();
        }
        interstitial = null;
    }

    private void destroyBanner() {
        if (banner != null) {
            // The listener is detached before disposal so late banner events do not reach fields
            // that release() clears.
            banner.setIMBannerListener(null);
            banner.b();
            banner.c();
        }
        banner = null;
    }

    /**
     * Get the view loaded by this adapter.
     * @return the banner view, or null in case of interstitial.
     */
    @Override
    public View getView() {
        return view;
    }


    /**
     * Release this adapter and all the objects it holds.
     */
    @Override
    public void release() {

        // Callbacks arriving after this see null fields; the interstitial load and dismiss
        // callbacks test for that first.
        listener = null;
        this.adView = null;
        view = null;

        destroyBanner();
        destroyInterstitial();
    }


    /**
     * Check in real time if the InMobi SDK is available.
     * If not found, Smart has no other choice than ignoring this adapter.
     * @return true if SDK is available, false otherwise
     */
    @Override
    public boolean isSdkAvailable() {
        boolean available = true;
        try {
            // Only the banner class is probed, and its presence is taken to mean the whole SDK is
            // there.
            Class.forName("com.inmobi.monetization.IMBanner");
        } catch (ClassNotFoundException e) {
            available = false;
        }

        return available;
    }

    /**
     * Forwards InMobi banner events to the Smart callback and keeps the MRAID state in step.
     */
    private class BannerListener implements com.inmobi.monetization.a_2 {
         @Override
         public void onShowBannerScreen(IMBanner imBanner) {
             Log.d(TAG, "InMobi onShowBannerScreen");
             // The MRAID state follows the banner screen: expanded while it is shown, default
             // after a new load or a dismiss.
             adView.getMRAIDController().setState("expanded");
         }

         @Override
         public void onBannerRequestFailed(IMBanner imBanner, com.inmobi.monetization.b errorCode) {
             Log.d(TAG, "InMobi  onBannerRequestFailed");
             listener.onFailure(errorCode.toString());
         }

         @Override
         public void onBannerRequestSucceeded(IMBanner imBanner) {
             Log.d(TAG, "InMobi  onBannerRequestSucceeded");
             // The return value is ignored for banners.
             listener.shouldShow();
             adView.getMRAIDController().setState("default");
         }

         @Override
         public void onBannerInteraction(IMBanner imBanner, Map<String, String> stringStringMap) {
             Log.d(TAG, "InMobi  onBannerInteraction");
             listener.onInteraction();
         }

         @Override
         public void onLeaveApplication(IMBanner imBanner) {

         }

         @Override
         public void onDismissBannerScreen(IMBanner imBanner) {
             Log.d(TAG, "InMobi onDismissBannerScreen");
             adView.getMRAIDController().setState("default");
         }
     }


    /**
     * Inner class acting as the listener for the InMobi interstitial ad.
     * Created as an inner class to avoid exposing the listener methods as public.
     */
    private class InterstitialListener implements com.inmobi.monetization.e {

        @Override
        public void onInterstitialLoaded(com.inmobi.monetization.d iMAdInterstitial) {

            Log.d(TAG, "InMobi onInterstitialLoaded");

            // Nothing further happens unless Smart answers true.
            if (listener != null && listener.shouldShow()) {

                if (adView != null) {
                    adView.getMRAIDController().setExpandUseCustomCloseProperty(true);
                }

                interstitial.e();
            }
        }

        @Override
        public void onInterstitialFailed(com.inmobi.monetization.d iMAdInterstitial, com.inmobi.monetization.b error) {
            Log.d(TAG, "InMobi onInterstitialFailed");
            listener.onFailure(error.toString());
        }

        @Override
        public void onInterstitialInteraction(com.inmobi.monetization.d iMAdInterstitial, Map<String, String> stringStringMap) {
            Log.d(TAG, "InMobi onInterstitialInteraction");
            listener.onInteraction();
        }

        @Override
        public void onLeaveApplication(com.inmobi.monetization.d iMAdInterstitial) {

        }

        @Override
        public void onShowInterstitialScreen(com.inmobi.monetization.d iMAdInterstitial) {
            Log.d(TAG, "InMobi onShowInterstitialScreen");
        }

        @Override
        public void onDismissInterstitialScreen(final com.inmobi.monetization.d iMAdInterstitial) {

            if (adView != null) {
                // close() is posted to the UI thread, because Android views may only be touched
                // there.
                adView.executeOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        adView.close();
                    }
                });
            }
        }
    }
}
