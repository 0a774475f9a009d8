/*
 * Event wrapper that carries one MMIMPV value together with the object that raised it, built on
 * CommonEventObject.
 */
package com.lanlazo.stp.market;

import com.lanlazo.stp.CommonEventObject;

/**
 *隐含波动率
 */
public class MMIMPVEvent extends CommonEventObject<MMIMPV>{
	private static final long serialVersionUID = 1961365187883809812L;

	public MMIMPVEvent(Object source, MMIMPV data) {
		super(source, data);
	}
}
