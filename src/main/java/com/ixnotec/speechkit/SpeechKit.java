/*
 * Hands out the SpeechKit facade stored on an EngineCore. getInstance asks EngineCore.lookUp for
 * the core that matches the connection settings, then reads that core's facade and creates and
 * stores a new one only when none is set. It returns null when lookUp finds no core. prepare
 * starts the core's worker, and startRecording returns a new MicrophoneRecording.
 */
package com.ixnotec.speechkit;

import android.content.Context;

public final class SpeechKit extends SpeechKitBase {

	public enum EngineType {
		NVC(0),
		DRAGON_NLU(1);
		private int code;

		EngineType(int code) {
			this.code = code;
		}
	}

	public static SpeechKit getInstance(Context context, String version, String appId, String host, int port, String codecSpec, boolean secure,
			byte[] appKey, EngineType engineType) {
		// Reuse the instance already attached to the engine, if there is one.
		EngineCore engineCore = EngineCore.lookUp(context, version, appId, host, port, codecSpec, secure, appKey, engineType);
		SpeechKit instance = null;
		if (engineCore != null) {
			// Holding the lock across both the null check and setFacade keeps callers that share
			// it from creating two facades for one core.
			synchronized (EngineCore.getLock()) {
				instance = (SpeechKit) engineCore.getFacade();
				if (instance == null) {
					instance = new SpeechKit(engineCore, context);
					engineCore.setFacade(instance);
				}
			}
		}
		return instance;
	}

	public static SpeechKit getInstance(Context context, String version, String appId, String host, int port, boolean secure, byte[] appKey,
			EngineType engineType) {
		// Same as the full overload, with codecSpec passed as null.
		return SpeechKit.getInstance(context, version, appId, host, port, null, secure, appKey, engineType);
	}

	private final EngineCore core;
	private final Context context;

	private SpeechKit(EngineCore core, Context context) {
		this.core = core;
		this.context = context;
	}

	public final void prepare() {
		core.startWorker();
	}

	/**
	 * Opens a recording session; the caller ends it with Recording.stop().
	 */
	public final Recording startRecording(Recording.Listener listener) {
		return new MicrophoneRecording();
	}
}
