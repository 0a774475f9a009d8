/*
 * Holds the calendar-spread parameters beyond those of TwoLegStrategyParam. These are minimum
 * activity thresholds split by whether an order opens or not (both default to 1), a loss limit in
 * ticks, and a maximum count of upward adjustments.
 */
package com.lanlazo.stp.strategy.sp;

import com.lanlazo.stp.strategy.TwoLegStrategyParam;

public class SpStrategyParam extends TwoLegStrategyParam {

	private static final long serialVersionUID = -4274122572399813997L;
	/**
	 * 开仓时最小活跃度
	 */
	private int activeMinVolOpen = 1;
	/**
	 * 不开仓时（比如平仓）最小活跃度
	 */
	private int activeMinVolClose = 1;
	/**
	 * 最大限制损失跳数
	 */
	private int maxLossMinMove;
	/**
	 * 最大上调次数
	 * */
	private int maxUpTimes = 0;

	public int getMaxLossMinMove() {
		return maxLossMinMove;
	}

	public void setMaxLossMinMove(int maxLossMinMove) {
		this.maxLossMinMove = maxLossMinMove;
	}

	public int getActiveMinVolOpen() {
		return activeMinVolOpen;
	}

	public void setActiveMinVolOpen(int activeMinVolOpen) {
		this.activeMinVolOpen = activeMinVolOpen;
	}

	public int getActiveMinVolClose() {
		return activeMinVolClose;
	}

	public void setActiveMinVolClose(int activeMinVolClose) {
		this.activeMinVolClose = activeMinVolClose;
	}

	// offset 为 1 表示开仓
	public void setActiveMinVol(int offset, int activeMinVol) {
		// Only offset 1 sets the open threshold. Any other value, including 0 or negative ones,
		// sets activeMinVolClose.
		if (offset == 1) {
			activeMinVolOpen = activeMinVol;
		} else {
			activeMinVolClose = activeMinVol;
		}
	}

	/**
	 * Mirrors setActiveMinVol: offset 1 returns activeMinVolOpen, and every other value returns
	 * activeMinVolClose.
	 */
	public int getActiveMinVol(int offset) {
		if (offset == 1) {
			return activeMinVolOpen;
		} else {
			return activeMinVolClose;
		}
	}

	public int getMaxUpTimes() {
		return maxUpTimes;
	}

	public void setMaxUpTimes(int maxUpTimes) {
		this.maxUpTimes = maxUpTimes;
	}
}
