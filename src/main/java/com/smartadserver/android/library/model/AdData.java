/*
 * Mutable holder for one ad's format, custom parameters, click and impression URLs and view
 * states, exposed through plain getters and setters with no checks or defaults.
 */
package com.smartadserver.android.library.model;

import com.smartadserver.android.library.ui.SASAdView;

import java.util.HashMap;

/**
 * State object that holds mutable properties of an ad.
 *         
 */
public class AdData {
	
	private int adFormat;
	private HashMap<String, String> customParams;
	private String clickUrl;
	private String impressionUrl;
	private SASAdView.ViewState[] viewStates;
	
	public int getAdFormat() {
		return adFormat;
	}
	
	public void setAdFormat(int adFormat) {
		this.adFormat = adFormat;
	}
	
	public HashMap<String, String> getCustomParams () {
		return customParams;
	}
	
	/**
	 * The map and the view state array are stored as the same references the caller passes, so
	 * later changes by the caller show through the getters.
	 */
	public void setCustomParams(HashMap<String, String> customParams) {
		this.customParams = customParams;
	}
	
	public String getClickUrl() {
		return clickUrl;
	}
	
	public void setClickUrl(String clickUrl) {
		this.clickUrl = clickUrl;
	}
	
	public String getImpressionUrl() {
		return impressionUrl;
	}
	
	public void setImpressionUrl(String impressionUrl) {
		this.impressionUrl = impressionUrl;
	}
	
	public SASAdView.ViewState[] getViewStates() {
		return viewStates;
	}
	
	public void setViewStates(SASAdView.ViewState[] viewStates) {
		this.viewStates = viewStates;
	}
}
