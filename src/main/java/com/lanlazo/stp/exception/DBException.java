/*
 * Database error; each constructor forwards its message and cause unchanged to
 * STPRuntimeException.
 */
package com.lanlazo.stp.exception;

/**
 * 数据库异常
 * 
 *
 */
public class DBException extends STPRuntimeException {
	private static final long serialVersionUID = 1L;

	public DBException() {
		super();
	}

	public DBException(String message) {
		super(message);
	}

	public DBException(String message, Throwable cause) {
		super(message, cause);
	}

	public DBException(Throwable cause) {
		super(cause);
	}
}
