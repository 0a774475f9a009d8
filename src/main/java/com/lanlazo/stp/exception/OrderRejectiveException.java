/*
 * Unchecked exception that extends RuntimeException directly, so a handler for STPRuntimeException
 * does not catch it; constructors only forward message and cause.
 */
package com.lanlazo.stp.exception;

/**
 * 委托被拒绝发出
 * 
 *
 */
public class OrderRejectiveException extends RuntimeException {
	public OrderRejectiveException() {
		super();
	}

	public OrderRejectiveException(String message) {
		super(message);
	}

	public OrderRejectiveException(String message, Throwable cause) {
		super(message, cause);
	}

	public OrderRejectiveException(Throwable cause) {
		super(cause);
	}
}
