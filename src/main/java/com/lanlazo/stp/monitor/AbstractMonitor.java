/*
 * Shared base for the periodic monitors and listeners. It holds the StrategyManager, TraderFactory
 * and MDSFactory that subclasses use, and leaves run to each subclass through Runnable.
 */
package com.lanlazo.stp.monitor;

import com.lanlazo.stp.market.MDSFactory;
import com.lanlazo.stp.strategy.StrategyManager;
import com.lanlazo.stp.trader.TraderFactory;

public abstract class AbstractMonitor implements Runnable{
	protected StrategyManager strategyManager;
	protected TraderFactory traderFactory;
	protected MDSFactory mdsFactory;
	
	/**
	 * Leaves all three collaborators null, so the setters must be called before a subclass uses
	 * them.
	 */
	public AbstractMonitor(){
		
	}
	
	/**
	 * Sets only the strategy manager; traderFactory and mdsFactory stay null.
	 */
	public AbstractMonitor(StrategyManager strategyManager){
		this.strategyManager = strategyManager;			
	}
	
	public AbstractMonitor(StrategyManager strategyManager,
			TraderFactory traderFactory,
			MDSFactory mdsFactory){
		this.strategyManager = strategyManager;
		this.traderFactory = traderFactory;
		this.mdsFactory = mdsFactory;
	}
	
	public StrategyManager getStrategyManager() {
		return strategyManager;
	}
	public void setStrategyManager(StrategyManager strategyManager) {
		this.strategyManager = strategyManager;
	}
	public TraderFactory getTraderFactory() {
		return traderFactory;
	}
	public void setTraderFactory(TraderFactory traderFactory) {
		this.traderFactory = traderFactory;
	}
	public MDSFactory getMdsFactory() {
		return mdsFactory;
	}
	public void setMdsFactory(MDSFactory mdsFactory) {
		this.mdsFactory = mdsFactory;
	}
	
}
