package com.lanlazo.stp.trader;

import com.lanlazo.stp.CommonEventObject;

/**
 * 文件名：CapitalEvent.java
 *
 * 功能说明：资金回报事件
 */
public class CapitalEvent extends CommonEventObject<Capital> {
	private static final long serialVersionUID = -3873077050749685832L;

	/**
	 * 构造函数
	 * @param source 事件源
	 * @param data 资金回报数据
	 */
	public CapitalEvent(Object source, Capital data) {
		// Carries one Capital as the event data.
		super(source, data);
	}
}
