/*
 * Event carrying one AbstractMD as its data, built from a source object.
 */
package com.lanlazo.stp.market;

import com.lanlazo.stp.CommonEventObject;

public class Level2Event extends CommonEventObject<AbstractMD> {

	private static final long serialVersionUID = 7812455389829774646L;

	public Level2Event(Object source, AbstractMD data) {
		super(source, data);
	}

}
