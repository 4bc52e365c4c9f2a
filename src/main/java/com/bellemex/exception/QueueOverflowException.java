/*
 * Signals a full queue under the generic SDK_ERROR code with a fixed message.
 */
package com.bellemex.exception;

public class QueueOverflowException extends WSException {
	
	private static final String EXCEPTION_MESSAGE = "Queue is full.";

	public QueueOverflowException() {
		super(EXCEPTION_MESSAGE);
		this.setErrorCode(ErrorCode.SDK_ERROR);
	}
}
