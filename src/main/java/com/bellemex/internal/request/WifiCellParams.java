/*
 * Adds neighbouring Wi-Fi and cell data from AdConfig to a request URI, refreshing that data at
 * most once every thirty minutes.
 */
package com.bellemex.internal.request;

import android.net.Uri;

import com.bellemex.internal.config.AdConfig;
import com.bellemex.internal.util.StringUtils;

import java.util.Date;

public class WifiCellParams
{
	// Class fields
	private static final long GEO_UPDATE_WAIT_TIME = 1000 * 60 * 30;
	
	// Instance fields
	private AdConfig session;
	private long lastUpdate;
	
	public WifiCellParams(AdConfig session)
	{
		super();
		
		this.session = session;
		lastUpdate = 0;
	}
	
	public void appendParams(Uri.Builder builder)
	{
		long now = new Date().getTime();
		// lastUpdate starts at 0, so the first call always refreshes; a call 20 minutes after a
		// refresh reuses the stored values.
		if (now - lastUpdate > GEO_UPDATE_WAIT_TIME)
		{
			session.updateWifi();
			session.updateCells();
			lastUpdate = new Date().getTime();
		}
		
		String wifis = session.getWifis();
		// Blank values are left out rather than sent empty.
		if (!StringUtils.isBlank(wifis)) {
			builder.appendQueryParameter(RequestUrlBuilder.URL_PARAMETER_NEIGHBOUR_WIFIS, wifis);
		}
		String cells = session.getCells();
		if (!StringUtils.isBlank(cells)) {
			builder.appendQueryParameter(RequestUrlBuilder.URL_PARAMETER_NEIGHBOUR_CELLS, cells);
		}
	}
	
}
