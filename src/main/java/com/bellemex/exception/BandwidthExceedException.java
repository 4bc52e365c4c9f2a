/*
 * Reports too many concurrent requests to the server, tagged with CONNECTION_LIMIT_ERROR so
 * handlers can tell it apart from other failures.
 */
package com.bellemex.exception;

public class BandwidthExceedException extends WSException {
	private static final String EXCEPTION_MESSAGE = "Too many concurrent request to the server.";

	public BandwidthExceedException() {
		super(EXCEPTION_MESSAGE);
		this.setErrorCode(ErrorCode.CONNECTION_LIMIT_ERROR);
	}
}
