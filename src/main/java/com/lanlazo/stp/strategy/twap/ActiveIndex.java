/*
 * Tracks how much of the volume sent out as child orders has filled, keeping filled divided by
 * wanted as an activity index that starts at 0.3.
 */
package com.lanlazo.stp.strategy.twap;

/**
 * 主动性指标记录器
 */
public class ActiveIndex {
	int dealNum = 0;// 派发出去的单所成交的数量
	int wantedDealNum = 0;// 派发出去的单所希望成交的数量
	double activeIndex = 0.3;// 主动性指标

	/**
	 * 子单成交
	 * @param tmp
	 */
	public void incDealNum(int tmp) {
		dealNum += tmp;
		// The index is recomputed only on fills, not on dispatch; for example, 3 filled of 10
		// wanted gives 0.3. If wantedDealNum is 0, the double division yields Infinity, or NaN for
		// 0/0.
		activeIndex = (double) dealNum / wantedDealNum;
	}

	/**
	 * 派发子单
	 * @param tmp
	 */
	public void incWantedDealNum(int tmp) { 
		wantedDealNum += tmp;
	}

	public int getDealNum() {
		return dealNum;
	}

	public void setDealNum(int dealNum) {
		this.dealNum = dealNum;
	}

	public int getWantedDealNum() {
		return wantedDealNum;
	}

	public void setWantedDealNum(int wantedDealNum) {
		this.wantedDealNum = wantedDealNum;
	}

	public double getActiveIndex() {
		return activeIndex;
	}
}
