/*
 * Lifecycle states of a TWAP strategy: running, stopped or finished.
 */
package com.lanlazo.stp.strategy;

/**
 * TWAP策略状态枚举类
 * 
 */
public enum TwapStatus {
	RUNNING, STOPPED, FINISHED;
}
