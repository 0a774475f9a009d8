/*
 * Event that wraps an Eac as its data, received through EacListener.onEac.
 */
package com.lanlazo.stp.trader;

import com.lanlazo.stp.CommonEventObject;

public class EacEvent extends CommonEventObject<Eac> {

	private static final long serialVersionUID = 5266127954904704940L;

	public EacEvent(Object source, Eac data) {
		super(source, data);
	}
	
}
