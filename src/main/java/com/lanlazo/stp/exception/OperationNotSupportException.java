/*
 * Exception for an operation that is not supported; each of its four constructors hands its
 * message and cause unchanged to STPRuntimeException.
 */
package com.lanlazo.stp.exception;

/**
 * 不支持的操作
 * 
 *
 */
public class OperationNotSupportException extends STPRuntimeException {
	private static final long serialVersionUID = 1L;

	public OperationNotSupportException() {
		super();
	}

	public OperationNotSupportException(String message) {
		super(message);
	}

	public OperationNotSupportException(String message, Throwable cause) {
		super(message, cause);
	}

	public OperationNotSupportException(Throwable cause) {
		super(cause);
	}
}
