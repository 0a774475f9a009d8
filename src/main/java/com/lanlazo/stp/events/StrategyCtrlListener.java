package com.lanlazo.stp.events;

import com.lanlazo.stp.strategy.IBaseStrategy;

/**
 * 策略控制监听者
 */
public interface StrategyCtrlListener {
	
	/**
	 * 在策略重启之后
	 * @param newStrategy
	 */
	void afterRestart(IBaseStrategy newStrategy);
}
