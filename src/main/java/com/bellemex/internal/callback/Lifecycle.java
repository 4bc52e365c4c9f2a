package com.bellemex.internal.callback;

/**
 * Listen for system lifecycle events.
 */
public interface Lifecycle {

  /**
   * Start notification.
   */
  void onStart();

  /**
   * Stop notification.
   */
  void onStop();
}
