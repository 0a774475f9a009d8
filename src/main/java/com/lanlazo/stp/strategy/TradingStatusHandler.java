package com.lanlazo.stp.strategy;

import com.lanlazo.stp.entity.Time;
import com.lanlazo.stp.trader.TradingStatus;

/**
 * 交易所时钟线程所管理的单个合约的交易状态已改变的通知处理器。
 * 
 */
public interface TradingStatusHandler {
	/**
	 * 处理某个合约的交易状态已改变的消息。
	 * 
	 * @param contractCode 合约编号。
	 * @param status 交易状态。
	 * @param time 触发时的系统时间。
	 */
	void onTradingStatusChange(String contractCode, TradingStatus status, Time time);
}
