/*
 * Calls that show, hide, resize or collapse an AdSpace, with variants taking an animation flag, a
 * callback Type or a cache transition.
 */
package com.bellemex.listener;

import com.bellemex.AdResponse.Type;
import com.bellemex.AdSpace;
import com.bellemex.adspace.state.CacheStatus;

public interface AdSpaceEventListener {

	void showAdSpace(AdSpace adSpace);
	void showAdSpaceWithCallback(AdSpace adSpace, Type callBackType);
	void showAdSpaceWithTransition(AdSpace adSpace, CacheStatus transition);
	void showAdSpaceAnimated(AdSpace adSpace, boolean animated, Type callBackType);
	
	void hideAdSpace(AdSpace adSpace);
	void hideAdSpaceWithCallback(AdSpace adSpace, Type callBackType);
	void hideAdSpaceAnimated(AdSpace adSpace, boolean animated, Type callBackType);
	
	void resizeAdSpace(AdSpace adSpace, Type callbackType);
	void resizeAdSpaceAnimated(AdSpace adSpace, boolean animated, Type callbackType);
	
	/**
	 * Unlike hide and resize, collapse has only the animated form.
	 */
	void collapseAdSpace(AdSpace adSpace, boolean animated, Type callbackType);
	
}
