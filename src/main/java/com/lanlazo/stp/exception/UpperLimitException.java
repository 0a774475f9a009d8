/*
 * Unchecked exception derived from STPRuntimeException that holds no extra data; each constructor
 * forwards the optional message and cause to the parent.
 */
package com.lanlazo.stp.exception;

public class UpperLimitException extends STPRuntimeException {
	private static final long serialVersionUID = 1471187188338587833L;

	public UpperLimitException() {
		super();
	}

	public UpperLimitException(String message) {
		super(message);
	}

	public UpperLimitException(String message, Throwable cause) {
		super(message, cause);
	}

	public UpperLimitException(Throwable cause) {
		super(cause);
	}
}
