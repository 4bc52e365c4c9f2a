/*
 * Checks for blank strings without failing on null, where whitespace-only counts as blank, and
 * gives the hex of a string's hashCode.
 */
package com.bellemex.internal.util;

public final class StringUtils {

	public static final String EMPTY_STRINGS[] = new String[0];
	
	public static int unsetValue = -1;

	public static boolean isBlank(String value) {

		return value == null || value.trim().length() == 0;
	}

	public static String hashCodeHex(String value) {
	
		return Integer.toHexString(value.hashCode());
	}

	
}
