/*
 * Plain bean describing the position held in one contract for one direction. It records the total
 * volume split into yesterday and today, the close limit, the average price, profit and margin,
 * the exchange, and the volumes still pending to open and to close. Lists of these travel to
 * PosListener inside a PosEvent. The class computes nothing itself; every value is whatever the
 * caller set.
 */
package com.lanlazo.stp.trader;

import java.io.Serializable;

/**
 * 用于上报某一合约的当前持仓情况<br>
 * 
 */
@Deprecated
public class Pos implements Serializable {

	private static final long serialVersionUID = -685979837397481817L;

	private String contractCode; // 合约代码
	
	private int direction; // 多空
	
	/**
	 * Stored on its own and not derived from yesterdayVol plus todayVol; no setter keeps these
	 * three consistent.
	 */
	private int totalVol; // 总数

	private int yesterdayVol; // 昨持仓数量
	
	private int todayVol; // 今持仓数量
	
	private int closeUpperLimitVol; // 平仓上限量
	
	private double posAvgPrice; // 持仓均价
	
	private double posProfit; // 持仓盈亏
	
	private double margin; // 保证金
	
	private String exchange; // 交易所代码
	
	/**
	 * Counts only volume still pending; exitHangingVol is the closing counterpart.
	 */
	private int entryHangingVol; // 开仓挂单量
	
	private int exitHangingVol; // 平仓挂单量

	public String getContractCode() {
		return contractCode;
	}

	public void setContractCode(String contractCode) {
		this.contractCode = contractCode;
	}

	public int getDirection() {
		return direction;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	public int getTotalVol() {
		return totalVol;
	}

	public void setTotalVol(int totalVol) {
		this.totalVol = totalVol;
	}

	public int getYesterdayVol() {
		return yesterdayVol;
	}

	public void setYesterdayVol(int yesterdayVol) {
		this.yesterdayVol = yesterdayVol;
	}

	public int getTodayVol() {
		return todayVol;
	}

	public void setTodayVol(int todayVol) {
		this.todayVol = todayVol;
	}

	public int getCloseUpperLimitVol() {
		return closeUpperLimitVol;
	}

	public void setCloseUpperLimitVol(int closeUpperLimitVol) {
		this.closeUpperLimitVol = closeUpperLimitVol;
	}

	public double getPosAvgPrice() {
		return posAvgPrice;
	}

	public void setPosAvgPrice(double posAvgPrice) {
		this.posAvgPrice = posAvgPrice;
	}

	public double getPosProfit() {
		return posProfit;
	}

	public void setPosProfit(double posProfit) {
		this.posProfit = posProfit;
	}

	public double getMargin() {
		return margin;
	}

	public void setMargin(double margin) {
		this.margin = margin;
	}

	public String getExchange() {
		return exchange;
	}

	public void setExchange(String exchange) {
		this.exchange = exchange;
	}

	public int getEntryHangingVol() {
		return entryHangingVol;
	}

	public void setEntryHangingVol(int entryHangingVol) {
		this.entryHangingVol = entryHangingVol;
	}

	public int getExitHangingVol() {
		return exitHangingVol;
	}

	public void setExitHangingVol(int exitHangingVol) {
		this.exitHangingVol = exitHangingVol;
	}

	/**
	 * Prints the two pending volumes as a pair: entry 2 and exit 1 appear as hangingVol=(2,1).
	 */
	@Override
	public String toString() {
		return "Pos [contractCode=" + contractCode + ", direction=" + direction
				+ ", totalVol=" + totalVol + ", yesterdayVol=" + yesterdayVol
				+ ", todayVol=" + todayVol + ", closeUpperLimitVol="
				+ closeUpperLimitVol + ", posAvgPrice=" + posAvgPrice
				+ ", posProfit=" + posProfit + ", margin=" + margin
				+ ", exchange=" + exchange + ", hangingVol=("
				+ entryHangingVol + "," + exitHangingVol + ")]";
	}
	
}
