package com.lanlazo.stp.trader;

import java.io.Serializable;
import java.util.Map;

public interface TraderFactory extends Serializable {

	/**
	 * 创建Trader的实例
	 * @param platformCode 平台编码，如IB，FIX等
	 * @param brokerCode 经纪公司编码
	 */
	public Trader getTrader(String platformCode, String brokerCode, String accountId);
	
	/**
	 * 反注册交易源
	 * @param platformCode 平台编码，如IB，FIX等
	 * @param brokerCode 经纪公司编码
	 */
	public void remove(String platformCode, String brokerCode);

	/**
	 *  检测当前业务是否支持
	 * @param platformCode 平台编码，如IB，FIX等
	 * @param brokerCode 经纪公司编码
	 * @param accountId 账户id
	 */
	public void assertEnable(String platformCode, String brokerCode, String accountId);
		
	/**
	 * Registered traders keyed by string; TraderKeepAliveMonitor copies the key set before walking
	 * it, so entries may vanish mid-scan.
	 */
	Map<String, Trader> getAll();
}
