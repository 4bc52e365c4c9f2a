/*
 * Reports that the application lacks required permissions, with a fixed message and the
 * PERMISSIONS_ERROR code.
 */
package com.bellemex.exception;

public class NotSufficientPermissionException extends WSException {
	
	private static final String EXCEPTION_MESSAGE = "Not enough permission is given to the application.";

	public NotSufficientPermissionException() {
		super(EXCEPTION_MESSAGE);
		this.setErrorCode(ErrorCode.PERMISSIONS_ERROR);
	}
}
