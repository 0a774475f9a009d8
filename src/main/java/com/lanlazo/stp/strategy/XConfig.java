/*
 * Abstract base for account-level configuration holding platform code, broker name and account ID.
 * Identity depends on the account ID alone: configs with the same account ID are equal and hash
 * alike even when their platform or broker differ.
 */
package com.lanlazo.stp.strategy;

import java.io.Serializable;

/**
 * XConfig配置类。
 * 
 */
public abstract class XConfig implements Cloneable, Serializable {
	private static final long serialVersionUID = -320367601193467144L;
	protected String platformCode;
	protected String brokerName;
	protected String accountID;
	
	/**
	 * Leaves all three fields null, so hashCode and equals need setAccountID to be called first.
	 */
	protected XConfig() {
	}
	
	protected XConfig(String platformCode, String brokerName, String accountID) {
		this.platformCode = platformCode;
		this.brokerName = brokerName;
		this.accountID = accountID;
	}
	
	/**
	 * 返回平台编码。
	 * 
	 * @return 平台编码。
	 */
	public String getPlatformCode() {
		return platformCode;
	}
	
	/**
	 * 设置平台编码。
	 * 
	 * @param platformCode 平台编码。
	 */
	public void setPlatformCode(String platformCode) {
		this.platformCode = platformCode;
	}
	
	/**
	 * 返回经纪商名。
	 * 
	 * @return 经纪商名。
	 */
	public String getBrokerName() {
		return brokerName;
	}
	
	/**
	 * 设置经纪商名。
	 * 
	 * @param brokerName 经纪商名。
	 */
	public void setBrokerName(String brokerName) {
		this.brokerName = brokerName;
	}
	
	/**
	 * 返回账户ID。
	 * 
	 * @return 账户ID。
	 */
	public String getAccountID() {
		return accountID;
	}
	
	/**
	 * 设置账户ID。
	 * 
	 * @param accountID 账户ID。
	 */
	public void setAccountID(String accountID) {
		this.accountID = accountID;
	}
	
	/**
	 * 以账户ID的哈希值为全局哈希值。
	 */
	@Override
	public int hashCode() {
		// Throws NullPointerException while accountID is null.
		return accountID.hashCode();
	}
	
	/**
	 * 账户ID相同即视为相等。
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o instanceof XConfig) {
			XConfig conf = (XConfig) o;
			// The other config's accountID is dereferenced, so comparing against one whose account
			// ID is unset throws.
			if (conf.accountID.equals(this.accountID)) {
				return true;
			}
		}
		return false;
	}
}
