/*
 * Implements every callback of SourceStatusChangeListener with an empty body, so a subclass
 * overrides only the source abort or resume events it needs. TSAndMSStatusMonitor uses an instance
 * as its default listener, so events are ignored until another listener is set.
 */
package com.lanlazo.stp.monitor;

import com.lanlazo.stp.market.MDS;
import com.lanlazo.stp.strategy.BaseStrategy;
import com.lanlazo.stp.strategy.QuotaConfig;
import com.lanlazo.stp.strategy.TradeConfig;
import com.lanlazo.stp.trader.Trader;

public class SourceStatusChangeAdapter implements SourceStatusChangeListener{
	@Override
	public void fireTsAbort(String username, BaseStrategy strategy,TradeConfig config, Trader obj) {
		
	}
	@Override
	public void fireMsAbort(String username, BaseStrategy strategy,QuotaConfig config, MDS obj) {
		
	}
	@Override
	public void fireTsResume(String username, BaseStrategy strategy,TradeConfig config, Trader obj) {
		
	}
	@Override
	public void fireMsResume(String username, BaseStrategy strategy,QuotaConfig config, MDS obj) {
		
	}

}
