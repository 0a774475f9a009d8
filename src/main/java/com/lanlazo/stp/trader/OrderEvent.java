/*
 * Event that carries one OrderResult report as its data, with the object that raised it as source.
 */
package com.lanlazo.stp.trader;

import com.lanlazo.stp.CommonEventObject;

/**
 * 委托事件
 * 
 * @see Order
 */
public class OrderEvent extends CommonEventObject<OrderResult> {

	private static final long serialVersionUID = 3692068310992822325L;

	public OrderEvent(Object source, OrderResult data) {
		super(source, data);
	}

}
