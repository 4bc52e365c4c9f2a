package com.ixnotec.speechkit;

/**
 * Implementations must supply both methods: b() returns a float and a() returns nothing.
 */
public interface d {

  interface a_2 {
  }

  float b();

  void a();

}
