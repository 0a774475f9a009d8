/*
 * Defines a TWAP engine's lifecycle: initialize a task for one contract, feed market data through
 * process, then stop tasks by id or all together.
 */
package com.lanlazo.stp.strategy.twap;

import com.lanlazo.stp.market.Cycle;
import com.lanlazo.stp.market.MD;
import com.lanlazo.stp.strategy.TwapTask;

import java.util.Date;

/**
 * TWAP算法交易接口
 */
public interface AlgoTrading {
	
	public boolean isStarted();
	
	public TwapTask initialize(String contractCode, int direction, int offset, int vol, Date startTime, Cycle cycle, int count,int subCount, int toleranceCount, Object... extras);
	
	public void process(MD mds);
	
	public void stopOrder(String twapId);
	
	public void stopAll();
}
