package com.lanlazo.stp.events;

import com.lanlazo.stp.CommonEventListener;
import com.lanlazo.stp.market.Bar;
import com.lanlazo.stp.market.MD;
import com.lanlazo.stp.strategy.IBaseStrategy;

/**
 * 行情变化事件
 */
public interface MDChangeListener extends CommonEventListener {

	/**
	 * 行情变化时
	 * @param strategy 策略实例
	 * @param md 行情
	 */
	void onMDChange(IBaseStrategy strategy, MD md);
	
	/**
	 * A new bar have been generated
	 * @param strategy
	 * @param bar
	 */
	void onBarChange(IBaseStrategy strategy, Bar bar);
	
	/**
	 * The generating bar have been changed.
	 * @param strategy
	 * @param bar
	 */
	void onBarInsideChange(IBaseStrategy strategy, Bar bar);
}
