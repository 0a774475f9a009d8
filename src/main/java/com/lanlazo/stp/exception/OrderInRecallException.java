/*
 * Unchecked exception derived from STPRuntimeException that holds no extra data; the four
 * constructors just forward message and cause to the parent.
 */
package com.lanlazo.stp.exception;

/**
 * 委托正在被撤单
 * 
 *
 */
public class OrderInRecallException extends STPRuntimeException {
	private static final long serialVersionUID = 1809423864507712876L;

	public OrderInRecallException() {
		super();
	}

	public OrderInRecallException(String message) {
		super(message);
	}

	public OrderInRecallException(String message, Throwable cause) {
		super(message, cause);
	}

	public OrderInRecallException(Throwable cause) {
		super(cause);
	}
}
