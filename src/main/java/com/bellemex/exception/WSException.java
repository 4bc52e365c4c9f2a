/*
 * Base checked exception pairing a message with an ErrorCode; the code stays null until a subclass
 * or caller sets it.
 */
package com.bellemex.exception;

public class WSException extends Exception {
	private ErrorCode errorCode;
	
	public WSException(String exMsg) {
		super(exMsg);
	}
	
	public ErrorCode getErrorCode() {
		return errorCode;
	}
	
	public void setErrorCode(ErrorCode errorCode) {
		this.errorCode = errorCode;
	}
}
