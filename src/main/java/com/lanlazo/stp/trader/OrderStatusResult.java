/*
 * Status report for one order: adds the exchange order number and the new OrderStatus to the
 * common report fields. OrderRelevant keeps at most one of these per status.
 */
package com.lanlazo.stp.trader;

import java.util.Date;

/**
 * 委托状态回报.<br>
 * 
 */
public class OrderStatusResult extends OrderResult {

	private static final long serialVersionUID = -6494433302351732732L;

	private String orderSysID; // 交易所单号

	private OrderStatus orderStatus;

	public OrderStatusResult() {
	}

	/**
	 * marketDate is stored as the inherited mdDate, while rtnDate is stamped with local time at
	 * construction.
	 */
	public OrderStatusResult(String id, String localID, String orderSysID,
			OrderStatus orderStatus, Date marketDate, String accountID) {
		super(id, localID, marketDate, accountID);
		this.orderSysID = orderSysID;
		this.orderStatus = orderStatus;
	}

	public String getOrderSysID() {
		return orderSysID;
	}

	public void setOrderSysID(String orderSysID) {
		this.orderSysID = orderSysID;
	}

	public OrderStatus getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(OrderStatus orderStatus) {
		this.orderStatus = orderStatus;
	}

	@Override
	public String toString() {
		return "委托回报@" + this.getId() + " [委托号=" + this.getLocalID() + ", 编号="
				+ orderSysID + ", 状态=" + orderStatus + ", 买卖=" + direction + "]";
	}
	
	@Override
	public OrderStatusResult clone() {
		// The cast is sound because Object.clone keeps the runtime class; the copy is shallow.
		return (OrderStatusResult) super.clone();
	}

}
