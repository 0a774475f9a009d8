/*
 * Unchecked exception derived from STPRuntimeException that adds no state; the four constructors
 * pass an optional message and cause to the parent.
 */
package com.lanlazo.stp.exception;

/**
 * 委托自成交异常
 * 
 *
 */
public class OrderSelfDealException extends STPRuntimeException {
	private static final long serialVersionUID = 8692588454830432329L;

	public OrderSelfDealException() {
		super();
	}

	public OrderSelfDealException(String message) {
		super(message);
	}

	public OrderSelfDealException(String message, Throwable cause) {
		super(message, cause);
	}

	public OrderSelfDealException(Throwable cause) {
		super(cause);
	}
}
