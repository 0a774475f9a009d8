/*
 * Lists the event kinds that key direction locks. CycleLockManager serves only BARINSIDE.
 */
package com.lanlazo.stp.strategy;

/**
 * 事件类型.
 */
public enum EventType {
	SECTION,
	BAR,
	BARINSIDE;

}
