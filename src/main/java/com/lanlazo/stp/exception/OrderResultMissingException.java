/*
 * Unchecked exception derived from STPRuntimeException with no fields of its own; every
 * constructor forwards the optional message and cause to the parent.
 */
package com.lanlazo.stp.exception;

/**
 * 委托应有结果未收到
 *
 */
public class OrderResultMissingException extends STPRuntimeException {
	private static final long serialVersionUID = -1196588774641129984L;

	public OrderResultMissingException() {
		super();
	}

	public OrderResultMissingException(String message) {
		super(message);
	}

	public OrderResultMissingException(String message, Throwable cause) {
		super(message, cause);
	}

	public OrderResultMissingException(Throwable cause) {
		super(cause);
	}
}
