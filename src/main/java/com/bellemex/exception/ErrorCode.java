/*
 * Categories of failure attached to the exceptions in this package, each constant carrying a text
 * used as its string form.
 */
package com.bellemex.exception;

public enum ErrorCode {
	SDK_ERROR("SDK_ERROR"),
	NETWORK_ERROR("NETWORK_ERROR"),
	ICS_PARSE_ERROR("ICS_PARSE_ERROR"),
	MEDIA_ERROR("MEDIA_ERROR"),
	PERMISSIONS_ERROR("PERMISSIONS_ERROR"),
	LAYOUT_ERROR("LAYOUT_ERROR"),
	DEPRECATED_SDK_ERROR("DEPRECATED_SDK_ERROR"),
	CONNECTION_LIMIT_ERROR("CONNECTION_LIMIT_ERROR"),
	HTTP_ERROR("HTTP_ERROR"),
	JSON_PARSE_ERROR("JSON_PARSE_ERROR");
	
	private String message;
	
	ErrorCode(String message) {
		this.message = message;
	}

	/**
	 * Returns the stored text, which for every constant here equals name(), so logs and
	 * comparisons can use either.
	 */
	public String toString() {
		return message;
	}
}
