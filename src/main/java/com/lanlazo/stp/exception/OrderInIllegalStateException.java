/*
 * Unchecked exception derived from STPRuntimeException with no state of its own; each constructor
 * forwards an optional message and cause to the parent.
 */
package com.lanlazo.stp.exception;

/**
 * 委托暂时处于非法状态
 *
 */
public class OrderInIllegalStateException extends STPRuntimeException {
	private static final long serialVersionUID = 1471187188338587833L;

	public OrderInIllegalStateException() {
		super();
	}

	public OrderInIllegalStateException(String message) {
		super(message);
	}

	public OrderInIllegalStateException(String message, Throwable cause) {
		super(message, cause);
	}

	public OrderInIllegalStateException(Throwable cause) {
		super(cause);
	}
}
