/*
 * Signals a media failure with a fixed message and the MEDIA_ERROR code.
 */
package com.bellemex.exception;

public class MediaException extends WSException {
	
	private static final String EXCEPTION_MESSAGE = "Media error occured.";

	public MediaException() {
		super(EXCEPTION_MESSAGE);
		this.setErrorCode(ErrorCode.MEDIA_ERROR);
	}

}
