/*
 * Cancel report that adds filled and remaining lot counts to OrderResult; clone narrows the return
 * type.
 */
package com.lanlazo.stp.trader;

/**
 * 撤单回报 @OnOrderCancelResult
 * 
 *
 */
public class OrderCancelResult extends OrderResult {

	private static final long serialVersionUID = -1677848600032437555L;
	
	/** 成交手数 */
	private int dealVol;
	/** 剩余手数 */
	private int remainderVol;
	
	public int getDealVol() {
		return dealVol;
	}
	
	public void setDealVol(int dealVol) {
		this.dealVol = dealVol;
	}

	public int getRemainderVol() {
		return remainderVol;
	}
	
	public void setRemainderVol(int remainderVol) {
		this.remainderVol = remainderVol;
	}

	@Override
	public String toString() {
		return "撤单回报@" + getId() + " [委托号=" + getLocalID() + ", 成交手数=" + dealVol + ", 剩余手数=" + remainderVol + ", 买卖=" + direction + "]";
	}

	/**
	 * The cast relies on OrderResult.clone returning an object of this runtime class.
	 */
	@Override
	public OrderCancelResult clone() {
		return (OrderCancelResult) super.clone();
	}
	
}
