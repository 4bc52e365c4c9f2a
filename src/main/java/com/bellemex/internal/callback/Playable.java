package com.bellemex.internal.callback;

/**
 * A generic abstraction of a playable item.
 */
public interface Playable {
  void start();
  void stop();
}
