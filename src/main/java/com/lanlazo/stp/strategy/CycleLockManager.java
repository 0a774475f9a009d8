/*
 * Keeps per-bar open-position locks for events inside a bar (BARINSIDE), one CycleLock per
 * BarCycle, each mapping a direction to a DirectionLock. Every access goes through initAndGet.
 * When a bar with a different begin time arrives, initAndGet clears that cycle's locks, so limits
 * and counts last only for the current bar. A caller locks a direction through getLock. Before
 * each entry order it calls updateBeforeOrder to use up one slot, and after the reply it calls
 * updateAfterOrder to apply the filled volume.
 */
package com.lanlazo.stp.strategy;

import com.lanlazo.stp.exception.UpperLimitException;
import com.lanlazo.stp.market.Bar;
import com.lanlazo.stp.market.BarCycle;
import com.lanlazo.stp.util.StringUtil;

import java.io.Serializable;
import java.sql.Time;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * K线事件下的K线周期的多空锁管理器.包括开多锁,开空锁.
 */
public class CycleLockManager implements Serializable{
	
	private static final long serialVersionUID = -4563623201041273045L;

	private final Map<BarCycle,CycleLock> all = new ConcurrentHashMap<BarCycle,CycleLock>();
	
	public CycleLockManager() {}

	/**
	 * Only BARINSIDE is accepted, so any other event type throws IllegalArgumentException. The
	 * returned lock belongs to the bar's current begin time.
	 */
	public DirectionLock getLock(EventType eventType,Bar bar, int direction){
		if(!(eventType==EventType.BARINSIDE)){
			throw new IllegalArgumentException("不支持在此事件中获取周期锁:"+eventType +"，"+bar+"，"+direction);
		}
		DirectionLock lock= initAndGet(bar,direction);
		return lock;
	}
	
	public void updateBeforeOrder(EventType eventType,Bar bar,String contractCode,int direction,int offset) throws UpperLimitException{
		if (!(eventType==EventType.BARINSIDE)) {
			return;
		}
		
		//非本合约跳过
		if (!bar.getContractCode().equals(contractCode)) return;

		// Offset -1 is a close, and closes never use up a slot. Only entry orders reach increment,
		// which can throw UpperLimitException.
		if (-1==offset) return;
		
		DirectionLock lock=initAndGet(bar,direction);
		lock.increment();
	}

	/**
	 * Orders for a contract other than the bar's are ignored here and in updateBeforeOrder.
	 */
	public void updateAfterOrder(EventType eventType,Bar bar,String contractCode,int direction,int dealVol,int offset){
		if (!(eventType==EventType.BARINSIDE)) {
			return;
		}
		//非本合约跳过
		if (!bar.getContractCode().equals(contractCode)) return;
		DirectionLock lock;
		// An entry updates its own direction, while a close updates the opposite one. For example,
		// a sell close (direction -1, offset -1) reduces the long lock keyed 1.
		if(1==offset){
			lock=initAndGet(bar,direction);
		}else{
			lock=initAndGet(bar,-direction);
		}
		lock.update(dealVol,offset);
	}

	private DirectionLock initAndGet(Bar bar,int direction){
		
		// Creates the CycleLock the first time this bar cycle is seen.
		CycleLock cycleLock = all.get(bar.getBarCycle());
		if(cycleLock==null){
			cycleLock=new CycleLock(bar.getBarCycle());
			all.put(bar.getBarCycle(),cycleLock);
		}

		// start begins at epoch 0, so the first bar seen normally triggers this reset. A later bar
		// with a new begin time drops every lock, including ones set through getLock on the
		// previous bar.
		if(bar.getBeginTime().getTime()!=cycleLock.start.getTime()){
			cycleLock.start=bar.getBeginTime();
			cycleLock.locks.clear();
		}
		DirectionLock lock = cycleLock.get(direction);
		if(lock==null){
			lock=new DirectionLock();
			cycleLock.put(direction,lock);
		}
		return lock;
	}

	private static class CycleLock implements Serializable{
		private static final long serialVersionUID = -2778562738920797144L;
		BarCycle barCycle;
		Date start=new Time(0);
		Map<Integer,DirectionLock> locks=new HashMap<Integer,DirectionLock>(2);
		DirectionLock get(int direction){
			return locks.get(direction);
		}
		void put(int direction,DirectionLock lock){
			locks.put(direction, lock);
		}
		public CycleLock(BarCycle barCycle) {
			this.barCycle=barCycle;
		}
		public String toString() {
			return "CycleLock [barCycle=" + barCycle + ", start=" + StringUtil.getStandardDate(start) + ", locks=" + locks + "]";
		}
		
	}


}
