/*
 * Unchecked exception that extends RuntimeException directly, outside the STPRuntimeException
 * hierarchy, so handlers for that type miss it; constructors forward message and cause.
 */
package com.lanlazo.stp.exception;

/**
 * 策略处于异常状态
 * 
 *
 */
public class StrategyIllegalStateException extends RuntimeException {
	private static final long serialVersionUID = 6259610219389631997L;

	public StrategyIllegalStateException() {
		super();
	}

	public StrategyIllegalStateException(String message) {
		super(message);
	}

	public StrategyIllegalStateException(String message, Throwable cause) {
		super(message, cause);
	}

	public StrategyIllegalStateException(Throwable cause) {
		super(cause);
	}
}
