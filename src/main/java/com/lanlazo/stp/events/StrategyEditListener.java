/*
 * Callback reporting when a strategy edit ends, whether it succeeded, and a message.
 */
package com.lanlazo.stp.events;

import com.lanlazo.stp.CommonEventListener;
import com.lanlazo.stp.strategy.IBaseStrategy;

public interface StrategyEditListener extends CommonEventListener {
	void onEditFinished(IBaseStrategy strategy, boolean success, String msg);
}
