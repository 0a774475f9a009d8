/*
 * Unchecked exception that extends RuntimeException directly rather than STPRuntimeException, so
 * catching STPRuntimeException misses it; constructors only forward message and cause.
 */
package com.lanlazo.stp.exception;

/**
 * 序列不足异常
 * 
 *
 */
public class SeriesNotEnoughException extends RuntimeException {
	private static final long serialVersionUID = 6259610219389631997L;

	public SeriesNotEnoughException() {
		super();
	}

	public SeriesNotEnoughException(String message) {
		super(message);
	}

	public SeriesNotEnoughException(String message, Throwable cause) {
		super(message, cause);
	}

	public SeriesNotEnoughException(Throwable cause) {
		super(cause);
	}
}
