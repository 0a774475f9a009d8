/*
 * Holds the accumulated slippage and volume for one offset value, and derives the average slippage
 * per lot for display.
 */
package com.lanlazo.stp.entity;

import com.lanlazo.stp.util.MathUtil;

import java.io.Serializable;

/**
 * 滑点统计
 * 
 */
public class DeltaStats implements Serializable {
	private static final long serialVersionUID = 2625588506465839569L;

	/**
	 * 开平
	 */
	private int offset;
	/**
	 * 总滑点
	 */
	private double totalDelta;

	/**
	 * 总数量
	 */
	private int totalVol;

	public DeltaStats() {
		super();
	}

	public DeltaStats(int offset, double totalDelta, int totalVol) {
		super();
		this.offset = offset;
		this.totalDelta = totalDelta;
		this.totalVol = totalVol;
	}

	/**
	 * 平均每手滑点
	 */
	public double getAvgDelta() {
		// A zero volume returns 0.0 instead of dividing by zero. Otherwise, for example, a total
		// of 30 over 4 lots gives 7.5.
		if (totalVol == 0)
			return 0.0;

		return this.totalDelta / this.totalVol;
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public double getTotalDelta() {
		return totalDelta;
	}

	public void setTotalDelta(double totalDelta) {
		this.totalDelta = totalDelta;
	}

	public int getTotalVol() {
		return totalVol;
	}

	public void setTotalVol(int totalVol) {
		this.totalVol = totalVol;
	}

	@Override
	public String toString() {
		// In the text output, the total is rounded to whole points and the average goes through
		// MathUtil.round2.
		return "滑点统计 [开平=" + offset + ", " + "总滑点=" + MathUtil.round(totalDelta, 0)
				+ ", 量=" + totalVol + ", 平均=" + MathUtil.round2(getAvgDelta())
				+ "点/手" + "]";
	}
}
