/*
 * Reports that no ad arrived, under the shared SDK_ERROR code; callers must check the class to
 * tell it from other SDK errors.
 */
package com.bellemex.exception;

public class NoAdException extends WSException {
	
	private static final String EXCEPTION_MESSAGE = "No ad received";

	public NoAdException() {
		super(EXCEPTION_MESSAGE);
		this.setErrorCode(ErrorCode.SDK_ERROR);
	}
	
	public NoAdException(String exMsg) {
		super(exMsg);
		this.setErrorCode(ErrorCode.SDK_ERROR);
	}

}
