/*
 * Holds the SDK version string, which subclasses also reach as SpeechKit.VERSION.
 */
package com.ixnotec.speechkit;

abstract class SpeechKitBase {
	public static final String VERSION = "1.6.0.0B07";
}
