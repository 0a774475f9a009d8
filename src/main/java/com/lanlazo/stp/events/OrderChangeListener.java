package com.lanlazo.stp.events;

import com.lanlazo.stp.CommonEventListener;
import com.lanlazo.stp.strategy.IBaseStrategy;
import com.lanlazo.stp.trader.OrderCancelResult;
import com.lanlazo.stp.trader.OrderDealResult;
import com.lanlazo.stp.trader.OrderErrorResult;
import com.lanlazo.stp.trader.OrderRelevant;
import com.lanlazo.stp.trader.OrderStatusResult;

/**
 * 委托状态变化事件
 */
public interface OrderChangeListener extends CommonEventListener {

	/**
	 * 创建新委托成功时
	 * @param strategy 策略实例
	 * @param newOrder 新委托
	 */
	void onNewOrder(IBaseStrategy strategy, OrderRelevant newOrder);

	/**
	 * 委托状态变化时
	 * @param strategy 策略实例
	 * @param order 委托
	 * @param result 委托状态变化
	 */
	void onStatus(IBaseStrategy strategy, OrderRelevant order, OrderStatusResult result);

	/**
	 * 委托成交时
	 * @param strategy 策略实例
	 * @param order 委托
	 * @param result 委托成交信息
	 */
	void onDeal(IBaseStrategy strategy, OrderRelevant order, OrderDealResult result);

	/**
	 * 委托取消时
	 * @param strategy 策略实例
	 * @param order 委托
	 * @param result 委托取消结果
	 */
	void onCancel(IBaseStrategy strategy, OrderRelevant order, OrderCancelResult result);

	/**
	 * 与委托相关的错误
	 * @param strategy 策略实例
	 * @param order 委托
	 * @param result 委托错误信息
	 */
	void onError(IBaseStrategy strategy, OrderRelevant order, OrderErrorResult result);
}
