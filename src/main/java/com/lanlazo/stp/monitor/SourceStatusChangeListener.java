package com.lanlazo.stp.monitor;

import com.lanlazo.stp.market.MDS;
import com.lanlazo.stp.strategy.BaseStrategy;
import com.lanlazo.stp.strategy.QuotaConfig;
import com.lanlazo.stp.strategy.TradeConfig;
import com.lanlazo.stp.trader.Trader;

/**
 * Abort callbacks fire on every monitor pass that finds the source disconnected. Resume fires
 * once, on the first connected pass after an abort. Thrown errors are only logged.
 */
public interface SourceStatusChangeListener {
	/**
	 * 交易源中断
	 * @param username 用户名
	 * @param strategy 策略
	 * @param config 交易源配置
	 * @param obj  交易驱动：用来查询错误信息
	 */
	public void fireTsAbort(String username,BaseStrategy strategy,TradeConfig config,Trader obj);
	/**
	 * 行情源中断
	 * @param username 用户名
	 * @param strategy 策略
	 * @param config 行情源配置
	 * @param obj MD Driver：用来查询错误信息
	 */
	public void fireMsAbort(String username,BaseStrategy strategy,QuotaConfig config,MDS obj);
	/**
	 * 交易源重连成功
	 * @param username 用户名
	 * @param strategy 策略
	 * @param config 交易源配置
	 */
	public void fireTsResume(String username,BaseStrategy strategy,TradeConfig config,Trader obj);
	/**
	 * 行情源重连成功
	 * @param username 用户名
	 * @param strategy 策略
	 * @param config 行情源配置
	 */
	public void fireMsResume(String username,BaseStrategy strategy,QuotaConfig config,MDS obj);	
}
