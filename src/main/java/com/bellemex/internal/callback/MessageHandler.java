package com.bellemex.internal.callback;

/**
 * Receives success and failure results.
 */
public interface MessageHandler {
  void onSuccess(Object data);

  void onFailure(Object data);
}
