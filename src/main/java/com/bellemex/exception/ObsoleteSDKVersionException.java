/*
 * Signals that this SDK version is no longer accepted, tagged DEPRECATED_SDK_ERROR with a fixed
 * update prompt.
 */
package com.bellemex.exception;

public class ObsoleteSDKVersionException extends WSException {

	private static final String EXCEPTION_MESSAGE = "SDK version is too old, please update the sdk.";

	public ObsoleteSDKVersionException() {
		super(EXCEPTION_MESSAGE);
		this.setErrorCode(ErrorCode.DEPRECATED_SDK_ERROR);
	}
}
