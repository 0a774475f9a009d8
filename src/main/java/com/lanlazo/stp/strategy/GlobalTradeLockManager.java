/*
 * Holds one GlobalTradeLock for the strategy and checks it before every order. updateBeforeOrder
 * throws UpperLimitException while the lock is set, whatever the event type, after logging a
 * warning. updateAfterOrder does nothing.
 */
package com.lanlazo.stp.strategy;

import com.lanlazo.stp.exception.UpperLimitException;

import java.io.Serializable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 全局交易锁的管理器.
 */
public class GlobalTradeLockManager implements Serializable{
	private static final long serialVersionUID = 7038942081288404440L;
	private static final Log log = LogFactory.getLog(GlobalTradeLockManager.class);
	
	private final GlobalTradeLock lock=new GlobalTradeLock();
	
	public GlobalTradeLockManager(){}
	
	public GlobalTradeLock getLock(){
		return this.lock;
	}
	
	/**
	 * 确认下单之前检查,是否能下单.<br/>
	 * <p>不需要根据事件类型来确认</p>
	 * @throws UpperLimitException 全局锁已锁定时抛出.
	 */
	public void updateBeforeOrder() throws UpperLimitException{
		// The catch exists only to log the exception as a warning, then rethrows the same one to
		// the caller.
		try {
			if(lock.isLocked()){
				throw new UpperLimitException("策略已被禁止交易:"+lock);
			}
		} catch (UpperLimitException e) {
			log.warn(null,e);
			throw e;
		}
	}
	
	/**
	 * 确认下单之后调用,目前不做处理.
	 */
	public void updateAfterOrder(){
		
	}

}
