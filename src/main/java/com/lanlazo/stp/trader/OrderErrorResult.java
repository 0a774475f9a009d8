/*
 * Error report that adds an error id and message to OrderResult; clone narrows the return type.
 */
package com.lanlazo.stp.trader;

/**
 * 错误回报 @OnOrderErrorResult
 * 
 *
 */
public class OrderErrorResult extends OrderResult {

	private static final long serialVersionUID = -4283252629636776550L;
	
	/** 错误号 */
	private String errorID;
	/** 错误信息 */
	private String errorMsg;
	
	public String getErrorID() {
		return errorID;
	}
	
	public void setErrorID(String errorID) {
		this.errorID = errorID;
	}

	public String getErrorMsg() {
		return errorMsg;
	}
	
	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	@Override
	public String toString() {
		// Prints the error id and message together with the inherited local ID and direction
		// field.
		return "错误回报@" + getId() + "[委托号=" + getLocalID() + ", 错误号="
				+ errorID + ", 错误信息=" + errorMsg + ", 买卖=" + direction + "]";
	}

	@Override
	public OrderErrorResult clone() {
		return (OrderErrorResult) super.clone();
	}
	
}
