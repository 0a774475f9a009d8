/*
 * Limits how many entry orders may be sent while locked, and tracks how much entry volume has
 * filled. While unlocked, increment and update do nothing. lock(n) allows n increments, and the
 * next one throws UpperLimitException. For example, after lock(2), two increments pass and the
 * third throws. Filled entries add to pos and filled exits take from it. When pos drops to 0 or
 * below, the lock releases itself.
 */
package com.lanlazo.stp.strategy;

import com.lanlazo.stp.exception.UpperLimitException;

/**
 * 开仓锁,包括买锁,卖锁.
 */
public class DirectionLock implements Lock{

	private static final long serialVersionUID = -3432623975155043984L;
	private int n;
	private int now;
	private int pos;
	private int state;
	
	public DirectionLock() {
	}

	public void lock(int n) {
		// Calling lock again while already locked can only raise the limit and never lowers it.
		// Counters are left as they are.
		if(isLocked()){
			if(n>this.n){
				this.n=n;
			}
			return;
		}
		// A negative limit is ignored while unlocked. A limit of 0 locks the direction and blocks
		// every entry order.
		if (n<0) return;
		
		this.n=n;
		state=1;
		now=0;
		pos=0;
	}

	public void unlock() {
		if(!isLocked()){
			return;
		}
		n=0;
		state=0;
		now=0;
		pos=0;
	}

	public boolean isLocked() {
		return state!=0;
	}

	/**
	 * <p>使用下单量检测.</p>
	 * @throws UpperLimitException 下单次数达到上限时抛出.
	 */
	public void increment() throws UpperLimitException{
		if(!isLocked()){
			return;
		}
		if(now>=n){
			throw new UpperLimitException("开仓锁达到上限:"+n);
		}
		
		now++;
	}

	public void update(int vol,int offset) {
		if(!isLocked()){
			return;
		}

		//开仓成交量为0,减掉报单量.
		if(1==offset){
			// An entry reply with no fill gives back the slot that increment used.
			if(vol<=0){
				now--;
				return;
			}
			pos+=vol;
		}else{
			pos-=vol;
			if(pos<=0){
				//手数归零，立刻清空.
				unlock();
			}
		}
	}

	public String toString() {
		return "DirectionLock [n=" + n + ", now=" + now + ", pos=" + pos + ", state=" + state + "]";
	}

}
