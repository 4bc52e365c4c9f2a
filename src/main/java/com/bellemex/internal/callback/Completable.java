package com.bellemex.internal.callback;

/**
 * Invoke at an operation's completion.
 */
public interface Completable {
  void onResult(String key, String content);
  void onComplete();
}
