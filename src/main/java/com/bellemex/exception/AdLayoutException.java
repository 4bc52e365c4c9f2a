/*
 * Signals an invalid ad size, carrying a fixed message and the LAYOUT_ERROR code, both set when
 * constructed.
 */
package com.bellemex.exception;

public class AdLayoutException extends WSException {
	
	private static final String EXCEPTION_MESSAGE = "Invalid Ad size.";

	public AdLayoutException() {
		super(EXCEPTION_MESSAGE);
		this.setErrorCode(ErrorCode.LAYOUT_ERROR);
	}
}
