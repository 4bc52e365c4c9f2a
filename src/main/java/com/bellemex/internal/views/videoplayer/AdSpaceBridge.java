/*
 * Relays an ad's shown and hidden events to an optional legacy listener, together with the ad
 * space and media type, and brackets them with the media session handler.
 */
package com.bellemex.internal.views.videoplayer;

import com.bellemex.AdSpace;
import com.bellemex.adspace.control.MediaSessionHandler;
import com.bellemex.adspace.state.MediaType;
import com.bellemex.listener.LegacyAdSpaceListener;

/**
 * This class interacts with AdSpace.
 */
public class AdSpaceBridge {

	private LegacyAdSpaceListener adListener;
	private AdSpace adSpace;
	private MediaSessionHandler mediaSessions;

	public AdSpaceBridge(AdSpace space, MediaSessionHandler mediaSessions) {
		this.adSpace = space;
		this.mediaSessions = mediaSessions;
	}

	public void setAdListener(LegacyAdSpaceListener listener) {
		this.adListener = listener;
	}

	public void onAdShown(MediaType mediaType) {
		// The session is claimed before the listener hears of the ad; on hide it is released only
		// after the listener is told.
		mediaSessions.claim();
		if (adListener != null) {
			adListener.onAdShownLegacy(adSpace, mediaType);
		}
	}

	public void onAdHidden(MediaType mediaType) {
		if (adListener != null) {
			adListener.onAdUpdatedLegacy(adSpace, mediaType);
		}
		mediaSessions.release();
	}

}
