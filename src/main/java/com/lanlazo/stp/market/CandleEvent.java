/*
 * Event carrying one Bar as its data, built from a source object.
 */
package com.lanlazo.stp.market;

import com.lanlazo.stp.CommonEventObject;

public class CandleEvent extends CommonEventObject<Bar> {

	public CandleEvent(Object source, Bar data) {
		super(source, data);
	}

}
