/*
 * Unchecked exception derived from STPRuntimeException with no state of its own; each of its
 * constructors forwards an optional message and cause upward.
 */
package com.lanlazo.stp.exception;

/**
 * 策略ID引用的名称、版本和当前策略相同，会产生死循环
 * 
 *
 */
public class SameNameVersionException extends STPRuntimeException {
	private static final long serialVersionUID = -7622991249451746203L;

	public SameNameVersionException() {
		super();
	}

	public SameNameVersionException(String message) {
		super(message);
	}

	public SameNameVersionException(String message, Throwable cause) {
		super(message, cause);
	}

	public SameNameVersionException(Throwable cause) {
		super(cause);
	}
}
