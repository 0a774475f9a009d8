/*
 * Serializable holder for one account's capital snapshot, carried to listeners as the data of a
 * CapitalEvent. Each field is filled through its own setter and read back unchanged.
 */
package com.lanlazo.stp.trader;

import java.io.Serializable;
import java.util.Date;

/**
 * 文件名：Capital.java
 *
 * 功能说明：资金信息和资金回报
 */
public class Capital implements Serializable{
	private static final long serialVersionUID = 7051560516915535017L;
	/**
	 * No constructor sets it, so it stays null until setAccountID is called.
	 */
	private String accountID;
	private double staticEquity;//静态权益
	private double closeProfit;//平仓盈亏
	private double holdProfit;//持仓盈亏
	private double marketProfit;
	/**
	 * Every monetary field is an independent double, and no setter recalculates another, so
	 * keeping values such as dynamicEquity consistent with staticEquity and the profit fields is
	 * up to whoever fills the object.
	 */
	private double dynamicEquity;//动态权益
	private double usedMargin;//占用保证金
	private double orderMargin;//冻结保证金
	private double initCapital;//当前入金
	private double availableCapital;//当前可用资金
	/**
	 * Stored exactly as given; nothing in this class derives it from margin or equity.
	 */
	private double riskRate;
	/**
	 * Defaults to the moment the object is created, so a snapshot has a time even if setRtnDate is
	 * never called. The Date is stored and returned by reference, so changing it through
	 * getRtnDate changes this object.
	 */
	private Date rtnDate = new Date();
	private double preEquity;
	private double fee;//手续费
	private double withdraw;//出金
	private double todayPremiumIncome;
	private double todayPremiumPay;
	private double yesterdayPremium;
	private double optMarketValue;

	public String getAccountID() {
		return accountID;
	}
	public void setAccountID(String accountID) {
		this.accountID = accountID;
	}
	/**
	 * 获取静态权益
	 * @return
	 */
	public double getStaticEquity() {
		return staticEquity;
	}

	/**
	 * 设置静态权益
	 * @param staticEquity
	 */
	public void setStaticEquity(double staticEquity) {
		this.staticEquity = staticEquity;
	}

	/**
	 * 获取平仓盈亏
	 * @return
	 */
	public double getCloseProfit() {
		return closeProfit;
	}

	/**
	 * 设置平仓盈亏
	 * @param closeProfit
	 */
	public void setCloseProfit(double closeProfit) {
		this.closeProfit = closeProfit;
	}

	/**
	 * 获取持仓(浮动)盈亏
	 * @return
	 */
	public double getHoldProfit() {
		return holdProfit;
	}

	/**
	 * 设置持仓(浮动)盈亏
	 * @param holdProfit
	 */
	public void setHoldProfit(double holdProfit) {
		this.holdProfit = holdProfit;
	}

	/**
	 * 获取浮动盈亏
	 * @return
	 */
	public double getMarketProfit() {
		return marketProfit;
	}

	/**
	 * 设置浮动盈亏
	 * @param marketProfit
	 */
	public void setMarketProfit(double marketProfit) {
		this.marketProfit = marketProfit;
	}

	/**
	 * 获取动态权益
	 * @return
	 */
	public double getDynamicEquity() {
		return dynamicEquity;
	}

	/**
	 * 设置动态权益
	 * @param dynamicEquity
	 */
	public void setDynamicEquity(double dynamicEquity) {
		this.dynamicEquity = dynamicEquity;
	}

	/**
	 * 获取已用保证金
	 * @return
	 */
	public double getUsedMargin() {
		return usedMargin;
	}

	/**
	 * 设置已用保证金
	 * @param usedMargin
	 */
	public void setUsedMargin(double usedMargin) {
		this.usedMargin = usedMargin;
	}

	/**
	 * 获取冻结保证金
	 * @return
	 */
	public double getOrderMargin() {
		return orderMargin;
	}

	/**
	 * 设置冻结保证金
	 * @param orderMargin
	 */
	public void setOrderMargin(double orderMargin) {
		this.orderMargin = orderMargin;
	}

	/**
	 * 获取风险度
	 * @return
	 */
	public double getRiskRate() {
		return riskRate;
	}

	/**
	 * 设置风险度
	 * @param riskRate
	 */
	public void setRiskRate(double riskRate) {
		this.riskRate = riskRate;
	}

	/**
	 * 获取初始资金
	 * @return
	 */
	public double getInitCapital() {
		return initCapital;
	}

	/**
	 * 设置初始资金
	 * @param initCapital
	 */
	public void setInitCapital(double initCapital) {
		this.initCapital = initCapital;
	}

	/**
	 * 获取可用资金
	 * @return
	 */
	public double getAvailableCapital() {
		return availableCapital;
	}

	/**
	 * 设置可用资金
	 * @param availableCapital
	 */
	public void setAvailableCapital(double availableCapital) {
		this.availableCapital = availableCapital;
	}

	/**
	 * 获取回报时间
	 * @return
	 */
	public Date getRtnDate() {
		return rtnDate;
	}

	/**
	 * 设置回报时间
	 * @param rtnDate
	 */
	public void setRtnDate(Date rtnDate) {
		this.rtnDate = rtnDate;
	}

	/**
	 * 获取前结余额
	 * @return
	 */
	public double getPreEquity() {
		return preEquity;
	}

	/**
	 * 设置前结余额
	 * @param preEquity
	 */
	public void setPreEquity(double preEquity) {
		this.preEquity = preEquity;
	}

	/**
	 * 获取手续费
	 * @return
	 */
	public double getFee() {
		return fee;
	}

	/**
	 * 设置手续费
	 * @param fee
	 */
	public void setFee(double fee) {
		this.fee = fee;
	}

	/**
	 * 获取出金
	 * @return
	 */
	public double getWithdraw() {
		return withdraw;
	}

	/**
	 * 设置出金
	 * @param withdraw
	 */
	public void setWithdraw(double withdraw) {
		this.withdraw = withdraw;
	}

	/**
	 * 获取今日期权收入
	 * @return
	 */
	public double getTodayPremiumIncome() {
		return todayPremiumIncome;
	}

	/**
	 * 设置今日期权收入
	 * @param todayPremiumIncome
	 */
	public void setTodayPremiumIncome(double todayPremiumIncome) {
		this.todayPremiumIncome = todayPremiumIncome;
	}

	/**
	 * 获取今日期权支出
	 * @return
	 */
	public double getTodayPremiumPay() {
		return todayPremiumPay;
	}

	/**
	 * 设置今日期权支出
	 * @param todayPremiumPay
	 */
	public void setTodayPremiumPay(double todayPremiumPay) {
		this.todayPremiumPay = todayPremiumPay;
	}

	/**
	 * 获取昨日期权收入
	 * @return
	 */
	public double getYesterdayPremium() {
		return yesterdayPremium;
	}

	/**
	 * 设置昨日期权收入
	 * @param yesterdayPremium
	 */
	public void setYesterdayPremium(double yesterdayPremium) {
		this.yesterdayPremium = yesterdayPremium;
	}

	/**
	 * 获取期权市值
	 * @return
	 */
	public double getOptMarketValue() {
		return optMarketValue;
	}

	/**
	 * 设置期权市值
	 * @param optMarketValue
	 */
	public void setOptMarketValue(double optMarketValue) {
		this.optMarketValue = optMarketValue;
	}

	@Override
	public String toString() {
		// Builds a one-line form with the field values for log output.
		return "Capital [accountID=" + accountID + ", staticEquity=" + staticEquity + ", closeProfit=" + closeProfit
				+ ", holdProfit=" + holdProfit + ", dynamicEquity=" + dynamicEquity + ", usedMargin=" + usedMargin
				+ ", orderMargin=" + orderMargin + ", initCapital=" + initCapital + ", availableCapital="
				+ availableCapital + ", riskRate=" + riskRate + ", rtnDate=" + rtnDate + ", preEquity=" + preEquity
				+ ", fee=" + fee + ", withdraw=" + withdraw + ", todayPremiumIncome=" + todayPremiumIncome
				+ ", todayPremiumPay=" + todayPremiumPay + ", yesterdayPremium=" + yesterdayPremium + ", optMarketValue="
				+ optMarketValue + "]";
	}
}
