/*
 * Plain record of margin rates and commission figures for one account and contract. Commissions
 * are split into open, close and close-today charges, each kept both by lots and by amount. It
 * only holds values; no method here computes with them.
 */
package com.lanlazo.stp.trader;

/**
 * 手续费/保证金
 * 
 *
 */
public class HandChargeMargin {
	
	/**
	 * Leaves both keys null and every numeric field at 0.0; callers fill them through the setters.
	 */
	public HandChargeMargin() {}
	
	/**
	 * Sets only the two identifying keys; every rate and charge stays 0.0 until set.
	 */
	public HandChargeMargin(String accountID, String contractCode) {
		this.accountID = accountID;
		this.contractCode = contractCode;
	}
	
	/** 资金账号 */
	private String accountID;
	/** 合约代码 */
	private String contractCode;
	/** 多头保证金率 */
	private double longMarginRate;
	/** 空头保证金率 */
	private double shortMarginRate;
	/** 按手数开仓手续费 */
	private double openHandRate;
	/** 按金额开仓手续费 */
	private double openHandCharge;
	/** 按手数平仓手续费 */
	private double closeHandRate;
	/** 按金额平仓手续费*/
	private double closeHandCharge;
	/** 按手数平今仓手续费 */
	private double closeTodayHandRate;
	/** 按金额平今仓手续费 */
	private double closeTodayHandCharge;
	/** 手数 */
	private double compute;

	public void setAccountID(String accountID) {
		this.accountID = accountID;
	}
	
	public String getAccountID() {
		return accountID;
	}
	
	public String getContractCode() {
		return contractCode;
	}
	
	public void setContractCode(String contractCode) {
		this.contractCode = contractCode;
	}
	
	/**
	 * Margin rates are stored as given; nothing here checks their range or sign.
	 */
	public double getLongMarginRate() {
		return longMarginRate;
	}
	
	public void setLongMarginRate(double longMarginRate) {
		this.longMarginRate = longMarginRate;
	}
	
	public double getShortMarginRate() {
		return shortMarginRate;
	}
	
	public void setShortMarginRate(double shortMarginRate) {
		this.shortMarginRate = shortMarginRate;
	}
	
	/**
	 * Each of open, close and close-today has two fields, one charged by lots and one by amount
	 * according to the field comments. Both may hold values at once, and nothing here chooses
	 * between them.
	 */
	public double getOpenHandRate() {
		return openHandRate;
	}
	
	public void setOpenHandRate(double openHandRate) {
		this.openHandRate = openHandRate;
	}
	
	public double getOpenHandCharge() {
		return openHandCharge;
	}
	
	public void setOpenHandCharge(double openHandCharge) {
		this.openHandCharge = openHandCharge;
	}

	public double getCloseHandRate() {
		return closeHandRate;
	}
	
	public void setCloseHandRate(double closeHandRate) {
		this.closeHandRate = closeHandRate;
	}
	
	public double getCloseHandCharge() {
		return closeHandCharge;
	}
	
	public void setCloseHandCharge(double closeHandCharge) {
		this.closeHandCharge = closeHandCharge;
	}
	
	public double getCloseTodayHandRate() {
		return closeTodayHandRate;
	}
	
	public void setCloseTodayHandRate(double closeTodayHandRate) {
		this.closeTodayHandRate = closeTodayHandRate;
	}
	
	public double getCloseTodayHandCharge() {
		return closeTodayHandCharge;
	}
	
	public void setCloseTodayHandCharge(double closeTodayHandCharge) {
		this.closeTodayHandCharge = closeTodayHandCharge;
	}
	
	/**
	 * Exposes the field that its comment calls the lot count; it is stored as a double, not an
	 * int.
	 */
	public double getCompute() {
		return compute;
	}
	
	public void setCompute(double compute) {
		this.compute = compute;
	}

}
