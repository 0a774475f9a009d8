/*
 * Defines the market data service. It logs accounts in and out of a platform and subscribes and
 * unsubscribes instruments. It routes quotes to MDListener instances registered per instrument and
 * candles to CandleListener instances registered per bar cycle. Lifecycle calls bind, start and
 * stop sit beside settings such as setFilter, setDebug and setPlatformCode. Extending Serializable
 * makes every implementation Serializable.
 */
package com.lanlazo.stp.market;

import com.lanlazo.stp.AccountArg;
import com.lanlazo.stp.LoginResult;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;
import java.util.Set;

public interface MDS extends Serializable{
	ITop getITop();

	void subQuota(String instId);

	void unsubQuota(String instId);

	/**
	 * 获取当前连接的所有交易账户
	 */
	Map<String,AccountArg> getCacheAccounts();
	
	@Deprecated
	Date queryLastDate(String contractCode);

	/**
	 * instIds is varargs, so a call may pass zero, one or many instrument codes.
	 */
	void addMDListener(MDListener mdAdapter, String... instIds);

	void removeMDListener(MDListener mdAdapter, String... instIds);

	void addCandleListener(BarCycle barCycle, CandleListener candleListener);

	void removeCandleListener(BarCycle barCycle,CandleListener candleListener);
	
	LoginResult loginAccount(String platformCode,String userCode,String password,String brokerID,
			boolean isCache,String hostname,String maxLatency,long timeout);

	/**
	 * Same login as above without the timeout argument.
	 */
	LoginResult loginAccount(String platformCode,String userCode,String password,String brokerID,
			boolean isCache,String hostname,String maxLatency);
	
	/**
	 * 退出平台
	 * @param userCode
	 * @param timeout
	 */
	int logoutAccount(String userCode, long timeout);

	/**
	 * Same logout as above without the timeout argument.
	 */
	int logoutAccount(String userCode);

	void setDebug(boolean isDebug);

	void bind(String host, int port);

	void start();

	void stop();

	void setName(String threadName);

	String getName();

	boolean isConnected();

	void assertVersionCompatible() throws Exception;

	void setPlatformCode(String platformCode);

	String getPlatformCode();

	void setFilter(boolean filter);
	
	void cleanUpDaily();

	void setHCBarCycle(CandleListener listener,BarCycle barCycle);
	
	void removeAllHC(CandleListener listener);
	
	void initCandleContext(CandleListener listener,BarCycle barCycle,Bar algorithm);
	
	MD getLatestHistoryMD(String instId);

	Set<String> getContractCodes();
}
