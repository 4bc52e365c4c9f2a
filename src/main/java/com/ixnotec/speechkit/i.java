package com.ixnotec.speechkit;

import android.content.Context;

import java.util.Arrays;

import unnamed.m;

/**
 * Engine core: one per process for the settings it was looked up with; a lookup with other settings
 * replaces it.
 */
final class i {
	private static final Object a = new Object();
	private static i b;

	m c;
	final Object[] n;
	private h d;

	private i(Object[] settings) {
		n = settings;
	}

	static i a(Context context, String version, String appId, String host, int port, String codecSpec, boolean secure,
			byte[] appKey, SpeechKit.EngineType engineType) {
		if (context == null) {
			return null;
		}
		Object[] settings = { version, appId, host, port, codecSpec, secure, appKey, engineType };
		synchronized (a) {
			if (b == null || !Arrays.deepEquals(b.n, settings)) {
				b = new i(settings);
			}
			return b;
		}
	}

	static Object a() {
		return a;
	}

	h b() {
		return d;
	}

	void a(h facade) {
		d = facade;
	}

	void d() {
		new Thread(new i$1(this)).start();
	}
}
