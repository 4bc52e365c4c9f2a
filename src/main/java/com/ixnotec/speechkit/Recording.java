package com.ixnotec.speechkit;

/**
 * Implementations must supply both methods: getAudioLevel() returns a float and stop() returns nothing.
 */
public interface Recording {

  interface Listener {
  }

  float getAudioLevel();

  void stop();

}
