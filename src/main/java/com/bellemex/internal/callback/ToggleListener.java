package com.bellemex.internal.callback;

/**
 * Toggle change observer.
 */
public interface ToggleListener {

  /**
   * Explicitly defined as either a hide or show callback.
   * @param show
   */
  void onToggle(boolean show);
}
