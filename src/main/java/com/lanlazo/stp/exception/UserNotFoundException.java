package com.lanlazo.stp.exception;

/**
 * 用户未找到
 * 
 *
 */
public class UserNotFoundException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * Checked exception that callers must catch or declare.
	 */
	public UserNotFoundException() {
		super();
	}
}
