/*
 * Callback interface that receives EacEvent instances through onEac.
 */
package com.lanlazo.stp.trader;

import com.lanlazo.stp.CommonEventListener;

public interface EacListener extends CommonEventListener {

	void onEac(EacEvent e);
	
}
