/*
 * Unchecked exception derived from STPRuntimeException that adds nothing of its own; its four
 * constructors pass an optional message and cause straight to the parent.
 */
package com.lanlazo.stp.exception;

/**
 * 报单时遇到强制平仓指令
 *
 */
public class OrderAfterForceExitException extends STPRuntimeException {
	private static final long serialVersionUID = -7375452647140181117L;

	public OrderAfterForceExitException() {
		super();
	}

	public OrderAfterForceExitException(String message) {
		super(message);
	}

	public OrderAfterForceExitException(String message, Throwable cause) {
		super(message, cause);
	}

	public OrderAfterForceExitException(Throwable cause) {
		super(cause);
	}
}
