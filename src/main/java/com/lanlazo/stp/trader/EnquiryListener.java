/*
 * Callback interface that receives EnquiryEvent instances through onEnquiryResult.
 */
package com.lanlazo.stp.trader;

import com.lanlazo.stp.CommonEventListener;

public interface EnquiryListener extends CommonEventListener {

	void onEnquiryResult(EnquiryEvent e);
	
}
