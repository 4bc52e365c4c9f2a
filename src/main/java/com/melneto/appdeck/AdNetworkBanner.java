/*
 * Base banner-ad behaviour: it keeps a host config and JSON settings, returns neutral defaults
 * from its lifecycle and status methods, and shows a given view in the host's banner container.
 * displayView swaps the current banner for a new one anchored bottom-centre with a fade-in, and
 * removeBanner empties the container. The refresh interval is read from the JSON, with the host
 * default as fallback.
 */
package com.melneto.appdeck;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;

import com.smartadserver.android.library.model.AdData;

import org.json.JSONObject;

public class AdNetworkBanner
{
    public static String adNetworkName = "AdNetWork";
    
    BannerHost adConfig;
    JSONObject jsonConfig;
    protected View bannerView = null;
	private long refreshInterval = 0;

	AdNetworkBanner()
    {
    	
    }
    
    public AdNetworkBanner(BannerHost adConfig, JSONObject jsonConfig)
    {
    	this.adConfig = adConfig;
    	this.jsonConfig = jsonConfig;

		refreshInterval = jsonConfig.optLong("timeBetweenBannerRefresh", adConfig.defaultTimeBetweenBannerRefresh);        
    }
    
    /**
     * These bodies return false, null or nothing, so an instance of this class alone never reports
     * a loaded or visible ad.
     */
    public boolean isReady() { return false; }
    public void load() { }
    public boolean isLoading() { return false; }
    public void start() { }
    public boolean hasFailed() { return false; }
    public void stop() { }
    public void pause() {}
    
    public void displayView(View view)
    {
    	// Skipping the view already shown avoids re-adding it and replaying the fade-in.
    	if (view == null || view == bannerView)
    		return;
    	
    	FrameLayout bannerLayout = this.adConfig.host.getBannerContainer();
    	
    	if (bannerLayout == null)
    		return;
    	
  	  	if (bannerView != null)
		    bannerLayout.removeView(bannerView);

		bannerView = view;
    	
		// A view that still has a parent makes addView throw, so it is detached first.
		if (bannerView.getParent() == bannerLayout) {
			// remove view from its parent
			bannerLayout.removeView(bannerView);
		}

		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

		bannerLayout.addView(view, layoutParams);
		bannerLayout.bringChildToFront(view);

		// Fades from transparent to opaque over 250 ms; fill-after keeps it opaque once the
		// animation ends.
		AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(250);
        animation.setFillAfter(true);
        animation.setInterpolator(new AccelerateInterpolator());
        bannerView.startAnimation(animation);
    }
    
    public void removeBanner()
    {
    	FrameLayout bannerLayout = this.adConfig.host.getBannerContainer();
    	
    	if (bannerLayout == null)
    		return;
    	
    	// Clears every child of the container, not only this banner's view.
    	bannerLayout.removeAllViews();
    	bannerView = null;
    }
    
    public boolean isVisible() { return false; }
    
	public void refresh() {
		
	}
	
	public AdData getAd() { return null; }
	
	public String getName()
	{
		return this.getClass().getSimpleName();
	}
	
	// Falls back to the host's default when no interval was configured
	public long getRefreshInterval() { 
		// A configured value of 0 is treated as unset, so the host default applies.
		if (refreshInterval == 0)
			return adConfig.defaultTimeBetweenBannerRefresh;

		return refreshInterval; 
	}

	public void onCreate(Bundle savedInstanceState) {}
	public void onSaveInstanceState(Bundle outState) {}
	public void resume() { }
	public void destroy() { }

}
