package com.bellemex.internal.callback;

import com.bellemex.AdResponse;
import com.bellemex.adspace.state.CacheStatus;
import com.bellemex.exception.ErrorCode;

/**
 * Generic listener for an ad's lifecycle.
 */
public interface AdCallback {

  void onStart();

  void onResult(CacheStatus status);

  void onLoaded(AdResponse.Type format);

  void onError(AdResponse error);

  void onFailure(Object source, ErrorCode code, String message, Exception e);

  void onClose();
}
