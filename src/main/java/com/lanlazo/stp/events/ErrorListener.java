package com.lanlazo.stp.events;

import com.lanlazo.stp.CommonEventListener;
import com.lanlazo.stp.strategy.IBaseStrategy;

import java.util.EventObject;

/**
 * Receives the strategy, the event whose callback threw, and the error thrown.
 */
public interface ErrorListener extends CommonEventListener {
	/**
	 * 事件回调出错时
	 * @param strategy
	 * @param event
	 * @param e
	 */
	void onErrorCaught(IBaseStrategy strategy, EventObject event, Throwable e);
}
