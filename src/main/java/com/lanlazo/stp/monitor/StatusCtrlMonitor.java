package com.lanlazo.stp.monitor;

import com.lanlazo.stp.market.MDSFactory;
import com.lanlazo.stp.strategy.StrategyManager;
import com.lanlazo.stp.strategy.StrategyParam;
import com.lanlazo.stp.trader.TraderFactory;

/**
 * Starts and stops strategies at their auto.start.time and auto.stop.time. A stopped strategy is
 * rebuilt from its parameters and restarted through the manager.
 */
public class StatusCtrlMonitor extends AbstractStatusCtrlMonitor {

	public StatusCtrlMonitor(StrategyManager strategyManager, TraderFactory traderFactory, MDSFactory mdsFactory) {
		super(strategyManager, traderFactory, mdsFactory);
	}

	@Override
	public void tryRestart(String username, StrategyParam param) throws Throwable {
		strategyManager.restartByParam(username, param);
	}
}
