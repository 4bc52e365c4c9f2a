/*
 * Notified when an AdSpace is opened and when it is closed.
 */
package com.bellemex.listener;

import com.bellemex.AdSpace;

public interface AdSpaceStateListener {
	void onAdSpaceOpened(AdSpace adSpace);
	void onAdSpaceClosed(AdSpace adSpace);
}
