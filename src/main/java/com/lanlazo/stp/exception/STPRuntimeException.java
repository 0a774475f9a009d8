/*
 * Common unchecked parent for most exceptions in this package, so one catch clause on it handles
 * them; constructors only forward message and cause.
 */
package com.lanlazo.stp.exception;

/**
 * STP运行时异常
 * 
 *
 */
public class STPRuntimeException extends RuntimeException {
	private static final long serialVersionUID = 6259610219389631997L;

	public STPRuntimeException() {
		super();
	}

	public STPRuntimeException(String message) {
		super(message);
	}

	public STPRuntimeException(String message, Throwable cause) {
		super(message, cause);
	}

	public STPRuntimeException(Throwable cause) {
		super(cause);
	}
}
