/*
 * Bridges the Millennial SDK into the Smart Ad Server mediation flow. loadAd stores the caller's
 * view and callback, initializes the SDK once per process, drops any previous ads and builds a
 * fresh banner or interstitial wired to one shared AdRequestListener. Banners are handed out
 * through getView, while interstitials are displayed from the listener once the callback agrees,
 * the first one in the process after a one-second delay. Failures go back through the callback,
 * and release clears every reference so later events and delayed displays find nothing to act on.
 */
package com.smartadserver.android.library.mediation;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.millennialmedia.android.MMAd;
import com.millennialmedia.android.MMAdView;
import com.millennialmedia.android.MMInterstitial;
import com.millennialmedia.android.MMSDK;
import com.millennialmedia.android.RequestListener;
import com.smartadserver.android.library.SASBannerView;
import com.smartadserver.android.library.SASInterstitialView;
import com.smartadserver.android.library.ui.SASAdView;
import com.smartadserver.android.library.util.SASDebug;

import java.util.HashMap;

/**
 * Adapter for the Millennial mediation SDK
 *         
 */
public class MillennialAdapter implements AdapterInterface {
    /**
     * Candidate banner sizes in dp, tried from the leaderboard down to the 320x50 default in
     * configureBannerSize.
     */
    private static final int MED_BANNER_WIDTH = 480;
    private static final int MED_BANNER_HEIGHT = 60;
    private static final int BANNER_AD_WIDTH = 320;
    private static final int BANNER_AD_HEIGHT = 50;
    private static final int IAB_LEADERBOARD_WIDTH = 728;
    private static final int IAB_LEADERBOARD_HEIGHT = 90;
    
    private static final String AP_ID_KEY = "APID";
    
    /**
     * Static, so only the first interstitial displayed in the whole process is delayed; every
     * later one shows immediately.
     */
    private static boolean shouldDelayDisplay = true;
    
    private static final String TAG = "SASMillennialAdapter";    

    private MMInterstitial interstitialAd; // Millennial interstitial ad
    private MMAdView bannerAd; // Millennial banner ad

    private View adView = null;
    private SASAdView sasAdView = null;
    
    private AdapterCallback callback;
    private AdRequestListener listener;
    
    // Initializing 
    private static boolean sdkInitialized = false;
    /**
     * Sets Millennial's log level and initializes it with the given context; the static flag makes
     * loadAd call this only once per process.
     */
    public void initSdk(Context context) {
    	MMSDK.setLogLevel(3);
        MMSDK.initialize(context);
        sdkInitialized = true;
    }
    
    /**
     * One instance serves every ad this adapter loads, so it reads the current callback and
     * sasAdView fields rather than values captured at load time.
     */
    private class AdRequestListener implements RequestListener {
		@Override
		public void requestCompleted(MMAd ad) {
			Log.d(TAG, "Millennial requestCompleted");
            
            // Banners need no action here because the banner is already exposed through getView;
            // only interstitials are displayed, and only when shouldShow returns true.
            boolean canDisplay = callback.shouldShow();
            
			// interstitial: display the ad, delayed the first time
			if (sasAdView instanceof SASInterstitialView && canDisplay) {
				if (sasAdView != null) {
					sasAdView.getMRAIDController().setExpandUseCustomCloseProperty(true);
				}
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						// null when the adapter was released, or loaded a banner, within the delay
						if (interstitialAd != null) {
							interstitialAd.display();
						}
					}
				};
				// The flag is cleared on the first delayed post, so the one-second wait happens
				// once per process.
				if (shouldDelayDisplay) {
					sasAdView.postDelayed(runnable, 1000); // Display an interstitial ad after a delay of 1 second
					shouldDelayDisplay = false;
				}
				else {
					runnable.run();
				}
			}
		}

		@Override
		public void requestFailed(MMAd ad, String error) {
			Log.d(TAG, "Millennial requestFailed");
			// Millennial's error string is passed through to the callback unchanged.
			callback.onFailure(error);
		}
    }

    // Called by Smart Ad Server SDK to load an ad with this adapter
    @Override
    public void loadAd(SASAdView adView, HashMap<String, String> parameters, final AdapterCallback adapterCallback) {
		callback = adapterCallback;
        sasAdView = adView;
        
		// Created lazily and kept across loads and release.
		if (listener == null) {
			listener = new AdRequestListener();
		}

		if (!sdkInitialized) {
			initSdk(adView.getContext());
		}
        
        // Both ads are dropped before every load, so the null checks below always pass and each
        // load builds a new Millennial object with the APID from parameters.
        releaseBanner();
        releaseInterstitial();

		// determine type of ad
        if (adView instanceof SASBannerView) {
        	if (bannerAd == null) {
        		bannerAd = new MMAdView(adView.getContext());
                bannerAd.setId(MMSDK.getDefaultAdId());
    	    	bannerAd.setTransitionType(0);
    	    	
    	    	// A missing APID key in parameters passes null here.
    	    	bannerAd.setApid(parameters.get(AP_ID_KEY));
    	    	
    	    	configureBannerSize();
            
	            // banner view debugging
	            if (SASDebug.enabled) {
	            	bannerAd.setBackgroundColor(Color.RED);
	            }
	            
	            bannerAd.setListener(listener);
        	}
            
            bannerAd.getAd();
            this.adView = bannerAd;
        } else {
        	if (interstitialAd == null) {
        		interstitialAd = new MMInterstitial(adView.getContext());

    	    	interstitialAd.setApid(parameters.get(AP_ID_KEY));
            
        		interstitialAd.setListener(listener);
        	}
        	
        	// An interstitial that already has an ad is reported at once through
        	// requestCompleted(null), skipping the fetch.
        	if (interstitialAd.isAdAvailable()) {
        		listener.requestCompleted(null);
        	} else {
        		interstitialAd.fetch();
        	}
            
            // Interstitials have no inline view, so getView returns null for them.
            this.adView = null;
        }
    }
    
    /**
     * Converts the host view's pixel size to dp and picks the largest size that fits in both
     * dimensions. For example, 1080x150 px at density 3.0 is 360x50 dp, narrower than 480, so
     * 320x50 is used.
     */
    private void configureBannerSize() { 
    	DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) sasAdView.getContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        
    	int screenWidth = (int)(sasAdView.getWidth() / metrics.density);
    	int screenHeight = (int)(sasAdView.getHeight() / metrics.density);
    	
    	int selectedHeight = BANNER_AD_HEIGHT;
		int selectedWidth = BANNER_AD_WIDTH;
    	if (screenWidth >= IAB_LEADERBOARD_WIDTH && screenHeight >= IAB_LEADERBOARD_HEIGHT) {
    		selectedHeight = IAB_LEADERBOARD_HEIGHT;
    		selectedWidth = IAB_LEADERBOARD_WIDTH;
    	} else if (screenWidth >= MED_BANNER_WIDTH && screenHeight >= MED_BANNER_HEIGHT) {
    		selectedHeight = MED_BANNER_HEIGHT;
    		selectedWidth = MED_BANNER_WIDTH;
    	}
    	 
		bannerAd.setWidth(selectedWidth);
		bannerAd.setHeight(selectedHeight);
		
		// Back to pixels for the layout params; 728x90 at density 2.0 gives 1456x180, and 320x50
		// at density 3.0 gives 960x150.
		int logicalWidth = (int)(selectedWidth * metrics.density);
		int logicalHeight = (int)(selectedHeight * metrics.density);
	
    	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(logicalWidth, logicalHeight);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		bannerAd.setLayoutParams(params);
    }
    
	private void releaseInterstitial() {
    	if (interstitialAd != null) {
    		// Detaching the listener stops a dropped ad from calling back into this adapter.
    		interstitialAd.setListener(null);
    	}
    	interstitialAd = null;
	}
	
	private void releaseBanner() {
    	if (bannerAd != null) {
    		bannerAd.setListener(null);
    	}
    	bannerAd = null;
	}

    @Override
    public View getView() {
        return adView;
    }
    
    @Override
    public void release() {
        // release reference with Smart Ad Server SDK
    	sasAdView = null;
    	callback = null;
    	adView = null;
    	
    	// Nulls both ads after detaching their listeners, so a display still waiting on the
    	// one-second delay finds interstitialAd null and does nothing.
    	releaseBanner();
    	releaseInterstitial();
    }
    
    @Override
    public boolean isSdkAvailable() {
    	boolean result = false; 
    	try {
    		// Loading succeeds only when the Millennial library is on the classpath;
    		// AdapterRegistry uses this result to decide whether the SDK is listed as supported.
    		Class.forName ("com.millennialmedia.android.MMAdView");
    		result = true;
    	} catch (ClassNotFoundException e) {
    		result = false;
    	}
    	return result;
    }
}
