/*
 * Keeps audio controllers by integer id and passes ad-space pause and resume to each of them.
 * Adding with an existing id replaces the earlier controller, and null entries are skipped.
 */
package com.bellemex.internal.views.videoplayer;

import android.annotation.SuppressLint;

import java.util.HashMap;
import java.util.Map;

public class ListenerRegistry {
	private HashMap<Integer, AudioRpcController> listeners;

	@SuppressLint("UseSparseArrays")
	public ListenerRegistry() {
		listeners = new HashMap<Integer, AudioRpcController>();
	}

	public void addListener(AudioRpcController controller, int id) {
		listeners.put(id, controller);
	}

	public void pauseAll() {
		for (Map.Entry<Integer, AudioRpcController> entry : listeners.entrySet()) {
			AudioRpcController controller = entry.getValue();
			if (controller != null) {
				controller.onAdSpacePaused();
			}
		}
	}

	public void resumeAll() {
		for (Map.Entry<Integer, AudioRpcController> entry : listeners.entrySet()) {
			AudioRpcController controller = entry.getValue();
			if (controller != null) {
				controller.onAdSpaceResumed();
			}
		}
	}

}
