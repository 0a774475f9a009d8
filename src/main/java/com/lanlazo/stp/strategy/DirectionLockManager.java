/*
 * Keeps one DirectionLock per event type, contract and direction, stored under a string key such
 * as "BAR#code#1". Locks are created on first use. Unlike the per-cycle manager, this one never
 * resets a lock by time: a lock stays until DirectionLock releases itself after its position is
 * closed out. Call updateBeforeOrder before sending an order, and updateAfterOrder when its fill
 * volume is known.
 */
package com.lanlazo.stp.strategy;

import com.lanlazo.stp.exception.UpperLimitException;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 方向锁管理器.按事件类型、合约和方向区分.
 */
public class DirectionLockManager implements Serializable{
	private static final long serialVersionUID = -5728963675587074588L;
	
	private final Map<String,DirectionLock> all = new ConcurrentHashMap<String,DirectionLock>();
	
	public DirectionLockManager() {}

	public DirectionLock getLock(EventType eventType,String contractCode,int direction){
		// Any non-null event type is accepted here, unlike CycleLockManager, which accepts only
		// BARINSIDE.
		if(eventType==null){
			throw new IllegalArgumentException("不支持在此事件中获取方向锁:"+eventType +"，"+contractCode+"，"+direction);
		}
		DirectionLock lock = initAndGet(eventType,contractCode,direction);
		return lock;
	}

	public void updateBeforeOrder(EventType eventType,String contractCode,int direction,int offset) throws UpperLimitException{
		if (eventType==null) {
			return;
		}
		// Closes never count against the lock. Only entries reach increment, which may throw
		// UpperLimitException.
		if (-1==offset) return;
		
		DirectionLock lock=initAndGet(eventType,contractCode,direction);
		lock.increment();
	}

	public void updateAfterOrder(EventType eventType,String contractCode,int direction,int dealVol,int offset){
		if (eventType==null) {
			return;
		}
		DirectionLock lock;
		// A close is applied to the opposite direction's lock, which is the one that counted the
		// entry being closed.
		if(1==offset){
			lock=initAndGet(eventType,contractCode,direction);
		}else{
			lock=initAndGet(eventType,contractCode,-direction);
		}
		lock.update(dealVol,offset);
	}
	
	private DirectionLock initAndGet(EventType eventType,String contractCode, int direction){
		String key=buildKey(eventType,contractCode,direction);
		DirectionLock lock=all.get(key);
		if(lock==null){
			lock=new DirectionLock();
			all.put(key,lock);
		}
		return lock;
	}
	
	/**
	 * The key includes the event type, so the same contract and direction under BAR and under
	 * SECTION have separate locks.
	 */
	private static String buildKey(EventType eventType,String contractCode, int direction){
		return eventType.toString()+"#"+contractCode+"#"+direction;
	}

}
