/*
 * Percent-encodes each of the five characters ( ) * ! and ' wherever it appears in a string and
 * leaves every other character as it is.
 */
package com.bellemex.internal.util;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class UrlEscaper {
	private static Map<String, String> encodingMap;

	static {
		encodingMap = new HashMap<String, String>();
		encodingMap.put("(", "%28");
		encodingMap.put(")", "%29");
		encodingMap.put("*", "%2A");
		encodingMap.put("!", "%21");
		encodingMap.put("'", "%27");
	}

	public static String escape(String url) {
		Set<String> escapedSymbols = encodingMap.keySet();
		for (String escapedSymbol : escapedSymbols) {
			// Each symbol maps to its own code and no code contains a mapped symbol, so the order
			// of replacement doesn't change the result; a null url throws.
			url = url.replace(escapedSymbol, encodingMap.get(escapedSymbol));
		}
		
		return url;
	}

}
