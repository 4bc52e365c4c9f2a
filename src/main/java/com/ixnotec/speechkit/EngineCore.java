/*
 * Holds one process-wide engine core, replaced whenever lookUp is given settings that differ by
 * deep equality from the current core's. The check and swap run under a lock that getLock also
 * exposes, and startWorker builds the core's EngineComponent on a new thread, so component is null
 * until that thread has run.
 */
package com.ixnotec.speechkit;

import android.content.Context;

import java.util.Arrays;

import unnamed.EngineComponent;

/**
 * Engine core: one per process for the settings it was looked up with; a lookup with other settings
 * replaces it.
 */
final class EngineCore {
	private static final Object lock = new Object();
	private static EngineCore instance;

	EngineComponent component;
	final Object[] settings;
	private SpeechKitBase facade;

	private EngineCore(Object[] settings) {
		this.settings = settings;
	}

	static EngineCore lookUp(Context context, String version, String appId, String host, int port, String codecSpec, boolean secure,
			byte[] appKey, SpeechKit.EngineType engineType) {
		// A null context gives null and leaves any current core in place.
		if (context == null) {
			return null;
		}
		Object[] settings = { version, appId, host, port, codecSpec, secure, appKey, engineType };
		synchronized (lock) {
			// deepEquals compares appKey by content, so a fresh but equal key array keeps the
			// current core.
			if (instance == null || !Arrays.deepEquals(instance.settings, settings)) {
				instance = new EngineCore(settings);
			}
			return instance;
		}
	}

	static Object getLock() {
		return lock;
	}

	SpeechKitBase getFacade() {
		return facade;
	}

	void setFacade(SpeechKitBase facade) {
		this.facade = facade;
	}

	void startWorker() {
		new Thread(new ComponentBuilder(this)).start();
	}

	private static final class ComponentBuilder implements Runnable {
		private EngineCore core;

		ComponentBuilder(EngineCore core) {
			this.core = core;
		}

		@Override
		public final void run() {
			core.component = new EngineComponent(core.settings);
		}
	}
}
