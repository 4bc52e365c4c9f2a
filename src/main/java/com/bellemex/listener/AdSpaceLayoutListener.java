/*
 * Receives position, bounds and size changes of an AdSpace.
 */
package com.bellemex.listener;

import com.bellemex.AdSpace;

public interface AdSpaceLayoutListener {
	void onPositionChanged(AdSpace adSpace, int x, int y);
	/**
	 * Parameter order here is height before width, unlike the other methods.
	 */
	void onBoundsChanged(AdSpace adSpace, int x, int y, int height, int width);
	void onExpand(AdSpace adSpace, int x, int y, int width, int height);
	void onCollapse(AdSpace adSpace, int x, int y, int width, int height);
	void onMove(AdSpace adSpace, int x, int y, int width, int height);
}
