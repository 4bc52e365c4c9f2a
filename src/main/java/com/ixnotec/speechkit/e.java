package com.ixnotec.speechkit;

import android.content.Context;

public final class e extends h {

	/**
	 * Each constant carries a fixed integer code: NVC is 0 and DRAGON_NLU is 1.
	 */
	public enum a_2 {
		NVC(0),
		DRAGON_NLU(1);
		private int c;

		a_2(int c) {
			this.c = c;
		}
	}

	/**
	 * Returns null when the core lookup yields null. Otherwise it keeps one instance per core,
	 * created under the shared lock so concurrent callers get the same one.
	 */
	public static e a(Context context, String host, String dictionary, String language, int port, String codecSpec, boolean secure,
			byte[] licenseData, a_2 engineType) {
		// Reuse the instance already attached to the engine, if there is one.
		i engineCore = i.a(context, host, dictionary, language, port, codecSpec, secure, licenseData, engineType);
		e instance = null;
		if (engineCore != null) {
			synchronized (i.a()) {
				instance = (e) engineCore.b();
				if (instance == null) {
					instance = new e(engineCore, context);
					engineCore.a(instance);
				}
			}
		}
		return instance;
	}

	public static e a(Context context, String host, String dictionary, String language, int port, boolean secure, byte[] licenseData,
			a_2 engineType) {
		// Same as the full overload, with codecSpec passed as null.
		return e.a(context, host, dictionary, language, port, null, secure, licenseData, engineType);
	}

	private final i a;
	private final Context b;

	private e(i core, Context context) {
		a = core;
		b = context;
	}

	public final void a() {
		a.d();
	}

	/**
	 * Opens a recording session; the caller ends it with Recording.stop().
	 */
	public final Recording a(Recording.Listener listener) {
		return new MicrophoneRecording();
	}
}
