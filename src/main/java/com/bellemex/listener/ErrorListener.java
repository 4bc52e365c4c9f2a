/*
 * Receives a failure with its ErrorCode, message and exception; the ad space is passed as Object.
 */
package com.bellemex.listener;

import com.bellemex.exception.ErrorCode;

public interface ErrorListener {
	public void reportError(Object adSpace,ErrorCode error, String message, Exception exception);
}
