/*
 * Unchecked exception that extends RuntimeException directly instead of STPRuntimeException, so it
 * needs its own handler; constructors only forward message and cause.
 */
package com.lanlazo.stp.exception;

/**
 * 策略修改异常
 * 
 *
 */
public class StrategyModifyException extends RuntimeException {
	private static final long serialVersionUID = 6259610219389631997L;

	public StrategyModifyException() {
		super();
	}

	public StrategyModifyException(String message) {
		super(message);
	}

	public StrategyModifyException(String message, Throwable cause) {
		super(message, cause);
	}

	public StrategyModifyException(Throwable cause) {
		super(cause);
	}
}
