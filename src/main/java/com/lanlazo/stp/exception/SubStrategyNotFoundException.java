/*
 * Checked exception, so callers must catch or declare it; it carries the parent and sub strategy
 * IDs and passes no message to Exception.
 */
package com.lanlazo.stp.exception;

/**
 * 子策略未找到
 * 
 *
 */
public class SubStrategyNotFoundException extends Exception {
	private String subStrategyId;
	private String parentStrategyId;

	public SubStrategyNotFoundException(String parentStrategyId,
			String subStrategyId) {
		super();
		this.parentStrategyId = parentStrategyId;
		this.subStrategyId = subStrategyId;
	}

	public String getSubStrategyId() {
		return subStrategyId;
	}

	public String getParentStrategyId() {
		return parentStrategyId;
	}
}
