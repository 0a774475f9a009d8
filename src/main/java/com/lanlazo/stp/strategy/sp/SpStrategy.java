/*
 * Declares what a calendar-spread strategy exposes beyond ArbitrageStrategy: its spread parameters
 * and hold, switches for the stop-open and stop-close time cutoffs, a stop-loss flag, and a call
 * that reorders closing priority.
 */
package com.lanlazo.stp.strategy.sp;

import com.lanlazo.stp.strategy.ArbitrageHold;
import com.lanlazo.stp.strategy.ArbitrageStrategy;

/**
 * 跨期套利策略
 */
public interface SpStrategy extends ArbitrageStrategy {

	/**
	 * 获取跨期套利策略参数
	 * 
	 * @return 跨期套利策略参数
	 */
	public SpStrategyParam getSpParam();
	
	/**
	 * 设置先平昨的优先级到首位
	 */
	public void changeCloseYesterdayFirst();
	
	/**
	 * 是否触发过止损
	 * @param stopLossTriggered
	 */
	public void setStopLossTriggered(boolean stopLossTriggered);
	
	/**
	 * Reads back the flag recorded through setStopLossTriggered.
	 */
	public boolean isStopLossTriggered();
	
	public ArbitrageHold getArbitrageHold();

	/**
	 * 设置是否启用停止开仓时间
	 * @param stopOpenTimeEnabled
	 */
	public void setStopOpenTimeEnabled(boolean stopOpenTimeEnabled);

	public void setStopCloseTimeEnabled(boolean stopCloseTimeEnabled);
}
