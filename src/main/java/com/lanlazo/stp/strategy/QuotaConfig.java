/*
 * XConfig subclass identified by platform code, broker name and account ID.
 */
package com.lanlazo.stp.strategy;

public class QuotaConfig extends XConfig {
	private static final long serialVersionUID = 3021811575982042492L;

	public QuotaConfig() {
	}

	public QuotaConfig(String platformCode, String brokerName, String accountID) {
		super(platformCode, brokerName, accountID);
	}

	@Override
	public QuotaConfig clone() {
		// Relies on the superclass clone and returns null if cloning is unsupported.
		try {
			return (QuotaConfig)super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}

	@Override
	public String toString() {
		return "QuotaConfig [platformCode=" + platformCode + ", brokerName=" + brokerName + ", accountID=" + accountID
				+ "]";
	}

}
