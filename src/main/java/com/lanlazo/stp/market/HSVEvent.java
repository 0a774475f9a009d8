/*
 * Event carrying one HSV as its data, built from a source object.
 */
package com.lanlazo.stp.market;

import com.lanlazo.stp.CommonEventObject;

public class HSVEvent extends CommonEventObject<HSV> {

	private static final long serialVersionUID = -903016701819357814L;

	public HSVEvent(Object source, HSV data) {
		super(source, data);
	}

}
