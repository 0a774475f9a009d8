/*
 * Accumulates price sums with counters so that averages can be read back. incSubSubPrice adds to
 * one sum and bumps both num and marketCount, while incMarketPrice adds to another sum without
 * counting, and getMarketPrice divides that sum by marketCount.
 */
package com.lanlazo.stp.strategy.twap;

/**
 * 子单价格记录器
 */
public class PriceRecord {

	private double subPrice = 0;

	private double subSubPrice = 0;

	private double avgPrice = 0;

	private double marketPrice = 0;

	private int count = 0;

	private int marketCount = 0;

	private int num = 0;

	public double getSubPrice() {
		return subPrice;
	}

	public void setSubPrice(double subPrice) {
		this.subPrice = subPrice;
	}

	public void incSubPrice(double tmp) {
		subPrice += tmp;
	}

	public double getSubSubPrice() {
		// This divides a double by the int num, so with num 0 the result is NaN or Infinity.
		return subSubPrice / num;
	}

	/**
	 * Resets the sub-sub sum and num but not marketCount, so market averages keep spanning resets.
	 */
	public void setSubSubPrice() {
		subSubPrice = 0;
		num = 0;
	}

	public void incSubSubPrice(double tmp) {
		subSubPrice += tmp;
		marketCount++;
		num++;
	}

	public double getAvgPrice() {
		return avgPrice / count;
	}

	public void incAvgPrice(double tmp) {
		this.avgPrice += tmp;
		count++;
	}

	public double getMarketPrice() {
		return marketPrice / marketCount;
	}

	public void incMarketPrice(double tmp) {
		this.marketPrice += tmp;
	}
}
