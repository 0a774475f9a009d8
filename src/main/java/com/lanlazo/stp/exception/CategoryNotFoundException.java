/*
 * Exception for a category that cannot be found; each of its four constructors passes its message
 * and cause unchanged to STPRuntimeException.
 */
package com.lanlazo.stp.exception;

/**
 * 品种未找到
 * 
 *
 */
public class CategoryNotFoundException extends STPRuntimeException {
	private static final long serialVersionUID = 1L;

	public CategoryNotFoundException() {
		super();
	}

	public CategoryNotFoundException(String message) {
		super(message);
	}

	public CategoryNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}

	public CategoryNotFoundException(Throwable cause) {
		super(cause);
	}
}
