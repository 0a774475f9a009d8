/*
 * Event carrying one IMPV as its data, built from a source object.
 */
package com.lanlazo.stp.market;

import com.lanlazo.stp.CommonEventObject;

public class IMPVEvent extends CommonEventObject<IMPV> {

	private static final long serialVersionUID = -5862938664155763377L;

	public IMPVEvent(Object source, IMPV data) {
		super(source, data);
	}

}
