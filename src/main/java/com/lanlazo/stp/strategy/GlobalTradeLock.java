/*
 * On/off trading ban for a whole strategy: lock sets it, unlock clears it, and the limit argument
 * n is ignored.
 */
package com.lanlazo.stp.strategy;

/**
 * 全局禁止交易锁,开平仓都无效.
 */
public class GlobalTradeLock implements Lock{

	private static final long serialVersionUID = -7777733879805820788L;

	private int state;

	public GlobalTradeLock() {
	}

	public void lock(int n) {
		state=1;
	}

	public void unlock() {
		state=0;
	}

	public boolean isLocked() {
		return state!=0;
	}

	public String toString() {
		return "GlobalTradeLock [state=" + state + "]";
	}
}
