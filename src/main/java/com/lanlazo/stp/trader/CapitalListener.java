package com.lanlazo.stp.trader;

import com.lanlazo.stp.CommonEventListener;

/**
 * 文件名：CapitalListener.java
 *
 * 功能说明：资金信息回报接口
 */
public interface CapitalListener extends CommonEventListener {
	/**
	 * 响应此资金事件.
	 * @param event 资金事件
	 */
	void onCapital(CapitalEvent event);
}
