/*
 * Declares the notifications an ad's lifecycle reports: load start, no ad, cache status, loaded
 * format, ready response, and failure with error details.
 */
package com.bellemex.internal.callback;

import com.bellemex.AdResponse;
import com.bellemex.adspace.state.CacheStatus;
import com.bellemex.exception.ErrorCode;

/**
 * Generic listener for an ad's lifecycle.
 */
public interface AdCallback {

  void onNoAd();

  void onResult(CacheStatus status);

  void onLoaded(AdResponse.Type format);

  void onAdReady(AdResponse ad);

  void onFailure(Object source, ErrorCode code, String message, Exception e);

  void onLoadStarted();
}
