/*
 * Trading configuration that adds a hedge flag to the platform code, broker name and account ID
 * held by XConfig. clone delegates to super.clone and narrows the result, returning null if
 * cloning is refused, and toString prints all four values.
 */
package com.lanlazo.stp.strategy;

public class TradeConfig extends XConfig {
	private static final long serialVersionUID = 8564023817720827588L;
	private String hedgeFlag; // 投机套利标记

	public TradeConfig() {

	}

	public TradeConfig(String platformCode, String brokerName, String accountID, String hedgeFlag) {
		super(platformCode, brokerName, accountID);
		this.hedgeFlag = hedgeFlag;
	}

	public String getHedgeFlag() {
		return hedgeFlag;
	}

	public void setHedgeFlag(String hedgeFlag) {
		this.hedgeFlag = hedgeFlag;
	}

	@Override
	public TradeConfig clone() {
		try {
			return (TradeConfig) super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}

	@Override
	public String toString() {
		return "TradeConfig [platformCode=" + platformCode + ", brokerName=" + brokerName + ", accountID=" + accountID
		        + ", hedgeFlag=" + hedgeFlag + "]";
	}

}
