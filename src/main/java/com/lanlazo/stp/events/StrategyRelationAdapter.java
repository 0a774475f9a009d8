/*
 * Gives empty bodies for every callback of StrategyRelationListener, which joins the order,
 * status, parameter, delta, error and restart listeners. One subclass can therefore follow every
 * kind of strategy event while overriding only the callbacks it handles.
 */
package com.lanlazo.stp.events;

import com.lanlazo.stp.entity.DeltaStats;
import com.lanlazo.stp.strategy.IBaseStrategy;
import com.lanlazo.stp.strategy.StrategyParam;
import com.lanlazo.stp.strategy.StrategyStatus;
import com.lanlazo.stp.trader.OrderCancelResult;
import com.lanlazo.stp.trader.OrderDealResult;
import com.lanlazo.stp.trader.OrderErrorResult;
import com.lanlazo.stp.trader.OrderRelevant;
import com.lanlazo.stp.trader.OrderStatusResult;

import java.util.EventObject;
import java.util.Map;

/**
 * 策略关联监听者适配器
 */
public class StrategyRelationAdapter implements StrategyRelationListener {
	private static final long serialVersionUID = 1365985823084548528L;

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

	@Override
	public void onError(IBaseStrategy strategy, OrderRelevant order, OrderErrorResult result) {
	}

	@Override
	public void onStatusChange(IBaseStrategy strategy, StrategyStatus oldStatus, StrategyStatus newStatus, String msg) {
	}

	@Override
	public void onParamChange(IBaseStrategy strategy, StrategyParam oldParam, StrategyParam newParam) {
	}

	/**
	 * deltaStatsMap holds the figures before the change, keyed by contract month, and
	 * newDeltaStats holds the figures after it.
	 */
	@Override
	public void onNewDelta(IBaseStrategy strategy, Map<Integer, DeltaStats> deltaStatsMap, DeltaStats newDeltaStats) {
	}

	/**
	 * Errors raised inside event callbacks arrive here with the event that caused them; this
	 * default drops them.
	 */
	@Override
	public void onErrorCaught(IBaseStrategy strategy, EventObject event, Throwable e) {
	}

	/**
	 * Receives the strategy instance that exists after a restart.
	 */
	@Override
	public void afterRestart(IBaseStrategy newStrategy) {
	}
}
