package com.bellemex.internal.callback;

/**
 * Callback for progress updates and messages.
 */
public interface ProgressCallback {
  void onProgress(float progress);
  void onMessage(String message);
}
