package com.bellemex.internal.callback;

/**
 * A component that can be refreshed. 
 */
public interface Refreshable {

  void refresh();

}
