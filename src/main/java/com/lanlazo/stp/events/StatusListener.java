/*
 * Callback given the strategy, its previous and new StrategyStatus, and a message when its status
 * changes.
 */
package com.lanlazo.stp.events;

import com.lanlazo.stp.CommonEventListener;
import com.lanlazo.stp.strategy.IBaseStrategy;
import com.lanlazo.stp.strategy.StrategyStatus;

public interface StatusListener extends CommonEventListener {
	void onStatusChange(IBaseStrategy strategy, StrategyStatus oldStatus, StrategyStatus newStatus, String msg);
	
}
