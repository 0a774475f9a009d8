/*
 * Event wrapper that pairs a source object with one MD quote, passed to MDListener.onMD.
 */
package com.lanlazo.stp.market;

import com.lanlazo.stp.CommonEventObject;

public class MDEvent extends CommonEventObject<MD>{
	public MDEvent(Object source,MD data) {
		super(source,data);
	}
}
