/*
 * Extends the shared XCubeValue header (indicator name, contract code, timestamp and raw values)
 * with three VIX prices: latest, first bid and first ask. Each price is stored and returned
 * unchanged.
 */
package com.lanlazo.stp.market;

import com.lanlazo.stp.util.StringUtil;

public class VIX extends XCubeValue {

	public VIX() {
	}

	private static final long serialVersionUID = -4187575780538410198L;
	/**
	 * All three prices default to 0.0 until their setters run, so an unset price reads and prints
	 * as 0.0.
	 */
	private double latestPriceVix;
	private double bidPrice1Vix;
	private double askPrice1Vix;

	public double getLatestPriceVix() {
		return latestPriceVix;
	}

	public void setLatestPriceVix(double latestPriceVix) {
		this.latestPriceVix = latestPriceVix;
	}

	public double getBidPrice1Vix() {
		return bidPrice1Vix;
	}

	public void setBidPrice1Vix(double bidPrice1Vix) {
		this.bidPrice1Vix = bidPrice1Vix;
	}

	public double getAskPrice1Vix() {
		return askPrice1Vix;
	}

	public void setAskPrice1Vix(double askPrice1Vix) {
		this.askPrice1Vix = askPrice1Vix;
	}

	public String toString() {
		// Prints the inherited header fields before the three prices, with the timestamp formatted
		// through StringUtil.getStandardDate.
		String vix = "[VIX: indicatorName=" + getIndicatorName()
				+ ", contractCode=" + getContractCode() + ", timeStamp="
				+ StringUtil.getStandardDate(getTimeStamp()) + ",primitiveValue="
				+ primitiveValue + ", latestPriceVix=" + latestPriceVix
				+ ",bidPrice1Vix=" + bidPrice1Vix + ",askPrice1Vix="
				+ askPrice1Vix + "]";
		return vix;
	}

}
