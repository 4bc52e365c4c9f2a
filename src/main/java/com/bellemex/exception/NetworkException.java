/*
 * Signals a network failure under NETWORK_ERROR, built with the default no-connection message, a
 * custom message, or a custom message plus a status code.
 */
package com.bellemex.exception;

public class NetworkException extends WSException {
	
	private static final String EXCEPTION_MESSAGE = "No network connection found.";
	/**
	 * Stays 0 unless the two-argument constructor supplies it, so 0 means no code was given.
	 */
	private int statusCode;

	public NetworkException() {
		super(EXCEPTION_MESSAGE);
		this.setErrorCode(ErrorCode.NETWORK_ERROR);
	}
	
	public NetworkException(String exMsg) {
		super(exMsg);
		this.setErrorCode(ErrorCode.NETWORK_ERROR);
		
	}
	
	public NetworkException(String exMsg, int statusCode) {
		super(exMsg);
		this.setErrorCode(ErrorCode.NETWORK_ERROR);
		this.statusCode = statusCode;
	}
	
	public int getStatusCode() {
		return statusCode;
	}

}
