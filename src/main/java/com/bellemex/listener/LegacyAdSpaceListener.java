/*
 * Deprecated callbacks for an ad being shown, hidden or updated, each given the AdSpace and the
 * ad's MediaType.
 */
package com.bellemex.listener;

import com.bellemex.AdSpace;
import com.bellemex.adspace.state.MediaType;

@Deprecated
public interface LegacyAdSpaceListener {
	
	@Deprecated
	void onAdShownLegacy(AdSpace adSpace, MediaType mediaType);
	
	@Deprecated
	void onAdHiddenLegacy(AdSpace adSpace, MediaType mediaType);
	
	@Deprecated
	void onAdUpdatedLegacy(AdSpace adSpace, MediaType mediaType);
}
