package com.bellemex.internal.callback;

/**
 * A component that can be expanded and collapsed.
 */
public interface Expandable {
  void expand();
  void collapse();
}
