/*
 * Event that wraps an EnquiryResult as its data, received through EnquiryListener.onEnquiryResult.
 */
package com.lanlazo.stp.trader;

import com.lanlazo.stp.CommonEventObject;

public class EnquiryEvent extends CommonEventObject<EnquiryResult> {

	private static final long serialVersionUID = 3692068310992822325L;

	public EnquiryEvent(Object source, EnquiryResult data) {
		super(source, data);
	}
	
}
