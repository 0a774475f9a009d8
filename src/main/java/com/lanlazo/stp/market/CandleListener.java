/*
 * Callback interface that receives a CandleEvent through onCandle.
 */
package com.lanlazo.stp.market;

import com.lanlazo.stp.CommonEventListener;

public interface CandleListener extends CommonEventListener {
	void onCandle(CandleEvent event);
}
