/*
 * Common fields of every order report: the report's own id, the local order id it answers, the
 * local creation time, the market-side date, the account and the direction. Subclasses add
 * report-specific data. clone gives a shallow copy, so copies share the same Date objects.
 */
package com.lanlazo.stp.trader;

import java.io.Serializable;
import java.util.Date;

/**
 * 委托事件的封装, 可以是委托状态事件,也可以是委托成交事件,还可以是委托错误事件等.<br>
 * 
 */
public abstract class OrderResult implements Serializable, Cloneable {

	private static final long serialVersionUID = 1731727100913592292L;

	protected String id; // 委托回报的唯一ID,用以区分同一本地委托ID的多笔委托回报

	protected String localID; // 委托的本地ID

	/**
	 * Stamped with local time whenever an instance is created, including through the no-arg
	 * constructor.
	 */
	protected Date rtnDate = new Date(); // 委托回报的产生日期,在这笔事件被生成时填入

	protected Date mdDate; // 委托回报日期

	protected String accountID; // 账户ID

	protected int direction; // 买卖方向
	
	public OrderResult() {
	}

	public OrderResult(String id, String localID, Date mdDate, String accountID) {
		this.id = id;
		this.localID = localID;
		this.mdDate = mdDate;
		this.accountID = accountID;
	}

	public String getLocalID() {
		return localID;
	}

	public void setLocalID(String localID) {
		this.localID = localID;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Date getRtnDate() {
		return rtnDate;
	}

	public void setRtnDate(Date rtnDate) {
		this.rtnDate = rtnDate;
	}

	public Date getMdDate() {
		return mdDate;
	}

	public void setMdDate(Date mdDate) {
		this.mdDate = mdDate;
	}

	public String getAccountID() {
		return accountID;
	}

	public void setAccountID(String accountID) {
		this.accountID = accountID;
	}

	public int getDirection() {
		return direction;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	/**
	 * 判断事件是否来自STP：localID 为空的事件不是来自STP。 <br>
	 * 
	 * @return true - 来自该STP，STP应该处理这笔事件.<br>
	 *         false - 不是来自该STP，应该直接丢弃.<br>
	 */
	public boolean _fromSTP() {
		// Only null or empty counts as foreign; a whitespace-only localID is still treated as
		// coming from STP.
		return localID != null && !localID.equals("");
	}

	@Override
	public OrderResult clone() {
		// The class implements Cloneable, so the exception cannot occur; the null branch only
		// satisfies the checked exception.
		try {
			return (OrderResult) super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}
}
