/*
 * Implements every OrderChangeListener callback as an empty method, so a subclass overrides only
 * the order events it needs and ignores the rest.
 */
package com.lanlazo.stp.events;

import com.lanlazo.stp.strategy.IBaseStrategy;
import com.lanlazo.stp.trader.OrderCancelResult;
import com.lanlazo.stp.trader.OrderDealResult;
import com.lanlazo.stp.trader.OrderErrorResult;
import com.lanlazo.stp.trader.OrderRelevant;
import com.lanlazo.stp.trader.OrderStatusResult;

public class OrderChangeAdapter implements OrderChangeListener {
	private static final long serialVersionUID = -8888977965746622240L;

	@Override
	public void onNewOrder(IBaseStrategy strategy, OrderRelevant newOrder) {
	}

	@Override
	public void onStatus(IBaseStrategy strategy, OrderRelevant order, OrderStatusResult result) {
	}

	@Override
	public void onDeal(IBaseStrategy strategy, OrderRelevant order, OrderDealResult result) {
	}

	@Override
	public void onCancel(IBaseStrategy strategy, OrderRelevant order, OrderCancelResult result) {
	}

	/**
	 * Order errors are dropped unless a subclass overrides onError.
	 */
	@Override
	public void onError(IBaseStrategy strategy, OrderRelevant order, OrderErrorResult result) {
	}
}
