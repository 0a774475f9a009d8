/*
 * Declares what an arbitrage strategy exposes beyond the base strategy: delta statistics keyed by
 * integer, its parameters and a separate copy of them, and its inactive and active arbitrage
 * contracts.
 */
package com.lanlazo.stp.strategy;

import com.lanlazo.stp.entity.ArbitrageContract;
import com.lanlazo.stp.entity.DeltaStats;

import java.util.Map;
import java.util.Set;

public interface ArbitrageStrategy extends IBaseStrategy{
	
	Map<Integer, DeltaStats> getDeltaStats();
	
	ArbitrageStrategyParam getParam();
	
	ArbitrageStrategyParam getCopyOfParam();
	
	ArbitrageContract getInactiveContract();
	
	Set<ArbitrageContract> getActiveContracts();
}
