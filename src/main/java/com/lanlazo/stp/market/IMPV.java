/*
 * Data holder extending XCubeValue with three pairs of a price and its IMPV value: latest price,
 * first bid price and first ask price, plus an undlyingPrice. Every field is a plain double with a
 * getter and setter that do no checks. toString lists the inherited indicator name, contract code,
 * formatted timestamp and primitiveValue, then the six paired values.
 */
package com.lanlazo.stp.market;

import com.lanlazo.stp.util.StringUtil;

public class IMPV extends XCubeValue {

	private static final long serialVersionUID = 7785215415328317586L;
	
	private double latestPrice;
	private double latestPriceIMPV;
	
	private double bidPrice1;
	private double bidPrice1IMPV;
	
	private double askPrice1;
	private double askPrice1IMPV;
	
	/**
	 * Left out of toString, unlike the other fields.
	 */
	private double undlyingPrice;
	
	
	public double getUndlyingPrice() {
		return undlyingPrice;
	}

	public void setUndlyingPrice(double undlyingPrice) {
		this.undlyingPrice = undlyingPrice;
	}

	public double getLatestPrice() {
		return latestPrice;
	}

	public void setLatestPrice(double latestPrice) {
		this.latestPrice = latestPrice;
	}

	public double getLatestPriceIMPV() {
		return latestPriceIMPV;
	}

	public void setLatestPriceIMPV(double latestPriceIMPV) {
		this.latestPriceIMPV = latestPriceIMPV;
	}

	public double getBidPrice1() {
		return bidPrice1;
	}

	public void setBidPrice1(double bidPrice1) {
		this.bidPrice1 = bidPrice1;
	}

	public double getBidPrice1IMPV() {
		return bidPrice1IMPV;
	}

	public void setBidPrice1IMPV(double bidPrice1IMPV) {
		this.bidPrice1IMPV = bidPrice1IMPV;
	}

	public double getAskPrice1() {
		return askPrice1;
	}

	public void setAskPrice1(double askPrice1) {
		this.askPrice1 = askPrice1;
	}

	public double getAskPrice1IMPV() {
		return askPrice1IMPV;
	}

	public void setAskPrice1IMPV(double askPrice1IMPV) {
		this.askPrice1IMPV = askPrice1IMPV;
	}

	@Override
	public String toString() {
		String impv = "[IMPV: indicatorName=" + getIndicatorName() + ", contractCode=" + getContractCode() + ", timeStamp=" + StringUtil.getStandardDate(getTimeStamp())+ ",primitiveValue=" + primitiveValue
		+ ", latestPrice=" + latestPrice + ", latestPriceIMPV=" + latestPriceIMPV + ", bidPrice1=" + bidPrice1 + ", bidPrice1IMPV=" + bidPrice1IMPV + ", askPrice1=" + askPrice1
		+ ", askPrice1IMPV=" + askPrice1IMPV +  "]";
		return impv;
	}
	
	

}
