package com.zc.exception;

/**
 * Thrown when the server answers with an error status or a failure payload, or a request fails.
 */
public class ZCServerException extends Exception {

	private String code;

	/**
	 * @param message what went wrong
	 */
	public ZCServerException(String message) {
		super(message);
	}

	/**
	 * @param code    the error code of a failure payload
	 * @param message the failure payload's message
	 */
	public ZCServerException(String code, String message) {
		super(message);
		this.code = code;
	}

	/**
	 * Returns the error code of the failure payload.
	 *
	 * @return error code, or null when there was none
	 */
	public String getCode() {
		return code;
	}
}
