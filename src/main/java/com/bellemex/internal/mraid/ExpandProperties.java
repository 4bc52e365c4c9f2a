package com.bellemex.internal.mraid;

/**
 * Expand settings. The defaults are modal with no forced orientation.
 */
public class ExpandProperties {
	public boolean modal = true;
	public MraidBridge.ForceOrientation forceOrientation = MraidBridge.ForceOrientation.NONE;
}
