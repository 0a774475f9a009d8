package com.lanlazo.stp.strategy;

import java.io.Serializable;

/**
 * 策略交易锁接口<br>
 * <p>
 * 由于委托和成交是一个异步过程，导致在委托成功到成交完毕期间可能会再次触发交易<br>
 * 于是在该过程中，需要将策略进行加锁
 */
public interface Lock extends Serializable {
	
	/**
	 * 对策略进行交易锁定，不允许交易
	 * @param sequence 报单序列
	 */
	void lock(int sequence);

	/**
	 * 检查策略是否加锁
	 * @return 如果加锁为true，否则为false
	 */
	boolean isLocked();
	
	/**
	 * 解锁策略
	 */
	void unlock();
}
