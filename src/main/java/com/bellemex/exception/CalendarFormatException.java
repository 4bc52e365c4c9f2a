/*
 * Signals unreadable calendar input, fixing both its message and the ICS_PARSE_ERROR code when
 * constructed.
 */
package com.bellemex.exception;

public class CalendarFormatException extends WSException {
	
	private static final String EXCEPTION_MESSAGE = "Invalid calendar files found.";

	public CalendarFormatException() {
		super(EXCEPTION_MESSAGE);
		this.setErrorCode(ErrorCode.ICS_PARSE_ERROR);
	}
}
