package com.bellemex.internal.callback;

/**
 * Callback interface for size changes.
 */
public interface SizeListener {
  void onSizeChanged(int w, int h);
}
