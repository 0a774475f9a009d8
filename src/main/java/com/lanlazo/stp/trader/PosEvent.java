/*
 * Event that carries a list of Pos position snapshots as its data, with its source object.
 */
package com.lanlazo.stp.trader;

import com.lanlazo.stp.CommonEventObject;

import java.util.List;

/**
 * 持仓事件
 * 
 * @see Pos
 */
public class PosEvent extends CommonEventObject<List<Pos>> {

	private static final long serialVersionUID = 5736807618253250735L;

	public PosEvent(Object source, List<Pos> data) {
		super(source, data);
	}

}
