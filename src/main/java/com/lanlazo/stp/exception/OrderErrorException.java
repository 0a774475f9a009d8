/*
 * Unchecked STPRuntimeException that carries an OrderErrorResult, builds its message from that
 * result's error text and error ID, and passing null fails while building the message.
 */
package com.lanlazo.stp.exception;

import com.lanlazo.stp.trader.OrderErrorResult;

public class OrderErrorException extends STPRuntimeException {
	private static final long serialVersionUID = -6797368216853700152L;

	private OrderErrorResult errorResult;

	public OrderErrorException(OrderErrorResult errorResult) {
		super("委托发生错误:" + errorResult.getErrorMsg() + ",错误号:"
				+ errorResult.getErrorID());
		this.errorResult = errorResult;
	}

	public OrderErrorResult getErrorResult() {
		return errorResult;
	}
}
