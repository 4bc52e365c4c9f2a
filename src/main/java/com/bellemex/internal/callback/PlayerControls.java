package com.bellemex.internal.callback;

/**
 * A generic abstraction of an individual media control.
 */
public interface PlayerControls {
  void play();

  void pause();

  void stop();

  void reset();
}
