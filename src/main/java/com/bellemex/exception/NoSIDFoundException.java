/*
 * Signals a missing SID under SDK_ERROR, the same code other SDK-level exceptions here use.
 */
package com.bellemex.exception;

public class NoSIDFoundException extends WSException {

	private static final String EXCEPTION_MESSAGE = "No SID found!";

	public NoSIDFoundException() {
		super(EXCEPTION_MESSAGE);
		this.setErrorCode(ErrorCode.SDK_ERROR);
	}
	
}
