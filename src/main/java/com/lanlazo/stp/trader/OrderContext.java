/*
 * Wraps an Order with its execution state: system id, filled volume, cancel flag and insert time.
 * valueOf builds a context, sets the EAC flag when Contract.isEac is true, and wraps the order's
 * second leg as context2. compareTo sorts orders of one direction best price first, and breaks
 * ties by earlier insertDate.
 */
package com.lanlazo.stp.trader;

import com.lanlazo.stp.entity.Contract;

import java.util.Date;

/**
 * 委托上下文
 * 
 *
 */
public class OrderContext implements Comparable<OrderContext> {
	
	/**
	 * This constructor neither sets the EAC flag nor wraps a second leg; valueOf does both.
	 */
	public OrderContext(Order order) {
		this.order = order;
	}
	
	public static OrderContext valueOf(Order order) {
		OrderContext oc = new OrderContext(order);
		if (Contract.isEac(order.getContractCode())) {
			oc.eac = true;
		}
		// The recursion follows get(1), so a second leg that has its own second leg is wrapped as
		// well.
		if (order.get(1) != null) {
			oc.context2 = valueOf(order.get(1));
		}
		return oc;
	}
	
	/**
	 * 是否询价单
	 * <br /><br />
	 * 
	 * 包括:
	 * <ul>
	 * <li>询价买双边报价单
	 * <li>询价卖双边报价单
	 * </ul>
	 */
	public boolean isAnswerOrder() {
		// True only when valueOf found a second leg; a context built with the constructor reports
		// false.
		return this.context2 != null;
	}
	
	public OrderContext getContext2() {
		return context2;
	}
	
	/** 委托 */
	private Order order;
	/** 委托号 */
	private String orderSysID;
	/** 成交量 */
	private int dealVol;
	/** EAC */
	private boolean eac;
	/** 已撤单 */
	private boolean canceled = false;
	/** 插入时间 */
	private Date insertDate = new Date();
	/** 上下文-2 */
	private OrderContext context2;
	
	public Order getOrder() {
		return order;
	}
	
	public void setOrder(Order order) {
		this.order = order;
	}
	
	public String getOrderSysID() {
		return orderSysID;
	}
	
	public void setOrderSysID(String orderSysID) {
		this.orderSysID = orderSysID;
	}
	
	public int getDealVol() {
		return dealVol;
	}
	
	public void setDealVol(int dealVol) {
		this.dealVol = dealVol;
	}

	public boolean isEac() {
		return eac;
	}
	
	public void setEac(boolean eac) {
		this.eac = eac;
	}

	public boolean isCanceled() {
		return canceled;
	}

	public void setCanceled(boolean canceled) {
		this.canceled = canceled;
	}
	
	public Date getInsertDate() {
		return insertDate;
	}
	
	public void setInsertDate(Date insertDate) {
		this.insertDate = insertDate;
	}

	@Override
	public int compareTo(OrderContext o) {
		// Mixing directions throws, so a sorted collection must hold orders of one side only.
		if (this.order.getDirection() != o.order.getDirection()) {
			throw new IllegalArgumentException("两个报单的买卖方向不同:" + this + "," + o);
		}
		
		// With direction 1, this=10 and other=9, the base is -1 and times 1 stays -1, so 10 sorts
		// first. With direction -1 the result flips and 9 sorts first.
		final double thisVal = this.order.getInputPrice();
		final double anotherVal = o.order.getInputPrice();
		/** 买卖方向为正时价格从高到低，为负时从低到高 */
		int r = (anotherVal<thisVal?-1:(anotherVal==thisVal?0:1)) * this.order.getDirection();
		/** 相同价格,先收单,先处理 */
		if (r == 0) {
			// If either insertDate is null, a price tie stays 0.
			if (this.insertDate != null && o.insertDate != null) {
				r = this.insertDate.compareTo(o.insertDate);
			}
		}
		return r;
	}

	@Override
	public String toString() {
		return "OrderContext [order=" + order + ", dealVol=" + dealVol
				+ ", canceled=" + canceled + "]";
	}
	
}
