/*
 * Holds the volume counters of one arbitrage position: opened and closed totals, volume still
 * pending on the open and close sides split into hanging and adjusting parts, split-leg counts, a
 * close limit and a direction. The pending and current volumes are derived from these fields on
 * every call, never stored.
 */
package com.lanlazo.stp.strategy;

import java.io.Serializable;

public class ArbitrageHold implements Serializable {
	private static final long serialVersionUID = -7690370990997641611L;
	protected int closeUpperLimit;
	protected int openedVol;
	protected int closedVol;

	protected int openHangingVol;
	protected int openAdjustingVol;
	protected int closeHangingVol;
	protected int closeAdjustingVol;
	protected int realSplitInOpen;
	protected int realSplitInClose;

	protected int direction;// 持仓方向

	/**
	 * 
	 * @return 开仓中的量
	 */
	public int getOpeningVol() {
		// Sum of both open-side parts; e.g. 2 hanging plus 1 adjusting gives 3.
		return openHangingVol + openAdjustingVol;
	}

	/**
	 * 
	 * @return 平仓中的量
	 */
	public int getClosingVol() {
		// Sum of both close-side parts, computed the same way as the opening volume.
		return closeHangingVol + closeAdjustingVol;
	}

	public int getCurrentVol() {
		// Opened minus closed, not clamped; e.g. 10 opened and 4 closed gives 6, and more closed
		// than opened gives a negative value.
		return openedVol - closedVol;
	}

	@Override
	public String toString() {
		return "套利持仓:可平量=" + closeUpperLimit + ", 当前仓=" + getCurrentVol() + ", 已开平=(" + openedVol + ", " + closedVol
				+ "), 开仓中=(" + openHangingVol + ", " + openAdjustingVol + "), 平仓中=(" + closeHangingVol + ", "
				+ closeAdjustingVol + "), 劈腿=(" + realSplitInOpen + ", " + realSplitInClose + ")";
	}

	public int getRealSplitInOpen() {
		return realSplitInOpen;
	}

	public void setRealSplitInOpen(int realSplitInOpen) {
		this.realSplitInOpen = realSplitInOpen;
	}

	public int getRealSplitInClose() {
		return realSplitInClose;
	}

	public void setRealSplitInClose(int realSplitInClose) {
		this.realSplitInClose = realSplitInClose;
	}

	public int getCloseUpperLimit() {
		return closeUpperLimit;
	}

	/**
	 * The parameter name does not match the field: the value is stored as the close upper limit.
	 */
	public void setCloseUpperLimit(int currentVol) {
		this.closeUpperLimit = currentVol;
	}

	public int getOpenedVol() {
		return openedVol;
	}

	public void setOpenedVol(int openedVol) {
		this.openedVol = openedVol;
	}

	public int getClosedVol() {
		return closedVol;
	}

	public void setClosedVol(int closedVol) {
		this.closedVol = closedVol;
	}

	public int getOpenHangingVol() {
		return openHangingVol;
	}

	public void setOpenHangingVol(int openHangingVol) {
		this.openHangingVol = openHangingVol;
	}

	public int getCloseHangingVol() {
		return closeHangingVol;
	}

	public void setCloseHangingVol(int closeHangingVol) {
		this.closeHangingVol = closeHangingVol;
	}

	public int getOpenAdjustingVol() {
		return openAdjustingVol;
	}

	public void setOpenAdjustingVol(int openAdjustingVol) {
		this.openAdjustingVol = openAdjustingVol;
	}

	public int getCloseAdjustingVol() {
		return closeAdjustingVol;
	}

	public void setCloseAdjustingVol(int closeAdjustingVol) {
		this.closeAdjustingVol = closeAdjustingVol;
	}

	public int getDirection() {
		return direction;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}
}
