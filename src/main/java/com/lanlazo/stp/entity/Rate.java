/*
 * Holds one exchange rate as a plain bean: an amount in the source currency multiplied by rate
 * gives the amount in the destination currency.
 */
package com.lanlazo.stp.entity;

import java.io.Serializable;

public class Rate implements Serializable {
	/**
	 * All three fields start null or 0 until set.
	 */
	private static final long serialVersionUID = 3870600210202987726L;
	
	/** 源币种 **/
	private String srcCurrencyCode;
	
	/** 目标币种 **/
	private String destCurrencyCode;

	/** 由源币种兑换为目标币种的汇率 **/
	private double rate;

	public String getSrcCurrencyCode() {
		return srcCurrencyCode;
	}

	public void setSrcCurrencyCode(String srcCurrencyCode) {
		this.srcCurrencyCode = srcCurrencyCode;
	}

	public String getDestCurrencyCode() {
		return destCurrencyCode;
	}

	public void setDestCurrencyCode(String destCurrencyCode) {
		this.destCurrencyCode = destCurrencyCode;
	}

	public double getRate() {
		return rate;
	}

	public void setRate(double rate) {
		this.rate = rate;
	}

}
