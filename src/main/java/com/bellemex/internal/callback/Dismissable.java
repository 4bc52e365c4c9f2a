package com.bellemex.internal.callback;

/**
 * A component that can be dismissed
 */
public interface Dismissable {

  void dismiss();

}
