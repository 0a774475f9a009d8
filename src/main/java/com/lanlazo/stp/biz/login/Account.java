package com.lanlazo.stp.biz.login;

import com.lanlazo.stp.biz.base.CommonDto;

/**
 * <p>
 * A trading account is a client's subsidiary ledger that tracks exposures, risk, margin posted, turnover, realized
 * profits and losses, and other metrics for a client's trades in a given account. Through the back-office trading
 * platform, clients can open multiple trading accounts, each with its own specific set of criteria.
 * </p>
 * 
 */
public class Account extends CommonDto {
	/** Broker account **/
	private String accountID;
	/** Account password **/
	private String password;
	/** Account name **/
	private String name;
	/** Broker information **/
	private Broker broker;
	/** Whether supports futures or not **/
	private boolean futures;
	/** Whether supports options or not **/
	private boolean options;
	/** Whether supports stock or not **/
	private boolean stock;
	/** Whether supports stock options or not **/
	private boolean stockOptions;
	/** Whether it is available or not **/
	private boolean available = true;

	public String getAccountID() {
		return accountID;
	}

	public void setAccountID(String accountID) {
		this.accountID = accountID;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Broker getBroker() {
		return broker;
	}

	public void setBroker(Broker broker) {
		this.broker = broker;
	}

	public boolean isFutures() {
		return futures;
	}

	public void setFutures(boolean futures) {
		this.futures = futures;
	}

	public boolean isOptions() {
		return options;
	}

	public void setOptions(boolean options) {
		this.options = options;
	}

	public boolean isStock() {
		return stock;
	}

	public void setStock(boolean stock) {
		this.stock = stock;
	}

	public boolean isStockOptions() {
		return stockOptions;
	}

	public void setStockOptions(boolean stockOptions) {
		this.stockOptions = stockOptions;
	}

	public void setAvailable(boolean available) {
		this.available = available;
	}

	public boolean isAvailable() {
		return available;
	}

	/**
	 * True only for an available account whose broker has a platform flagged ts; a missing broker
	 * or platform means no login.
	 */
	public boolean tsLoginRequired() {
		if (broker == null || broker.getPlatform() == null) {
			return false;
		}

		if (!available) {
			return false;
		}

		Platform p = broker.getPlatform();
		return p.isTs();
	}

	/**
	 * Needs both ms and mslogin on the platform; an ms platform without mslogin needs no login.
	 */
	public boolean msLoginRequired() {
		if (broker == null || broker.getPlatform() == null) {
			return false;
		}

		if (!available) {
			return false;
		}

		Platform p = broker.getPlatform();
		return p.isMs() && p.isMslogin();
	}

	@Override
	public String toString() {
		// The password, the product flags and userkey are not included.
		return "Account [primaryKey=" + getPrimaryKey() + ", accountID=" + accountID + ", name=" + name + ", broker="
				+ broker + ", available=" + available + "]";
	}

}
