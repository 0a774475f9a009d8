/*
 * Event wrapper that carries one OTV value together with the object that raised it.
 */
package com.lanlazo.stp.market;

import com.lanlazo.stp.CommonEventObject;

public class OTVEvent extends CommonEventObject<OTV>{
	private static final long serialVersionUID = 4632098614697878929L;
	
	public OTVEvent(Object source,OTV data) {
		super(source,data);
	}
}
