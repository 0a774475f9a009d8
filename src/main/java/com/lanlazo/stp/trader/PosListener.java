/*
 * Callback receiving each position event.
 */
package com.lanlazo.stp.trader;

import com.lanlazo.stp.CommonEventListener;

/**
 * 持仓事件监听者.
 *
 */
public interface PosListener extends CommonEventListener {

	public void onPos(PosEvent event);
	
}
