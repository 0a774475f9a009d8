/*
 * Serializable record of one enquiry outcome: ids, contract, account, order status, a timestamp
 * and a message. exchangeCode and source are optional fields, and isNotify reports whether both
 * are present. toString formats the timestamp through StringUtil and leaves out msg, exchangeCode
 * and source.
 */
package com.lanlazo.stp.trader;

import com.lanlazo.stp.util.StringUtil;

import java.io.Serializable;
import java.util.Date;

/**
 * 询价结果
 * 
 *
 */
public class EnquiryResult implements Serializable, Cloneable {
	
	private static final long serialVersionUID = 2362608178807160856L;
	
	private String id;
	private String enquirySysID;
	private String contractCode;
	private String accountID;
	private OrderStatus orderStatus;
	/**
	 * Defaults to the construction time, so a result whose date was never set still has one to
	 * print in toString.
	 */
	private Date enquiryDate = new Date();
	/**
	 * Starts as an empty string, so getMsg returns a non-null value until setMsg is given null.
	 */
	private String msg = "";
	
	private String exchangeCode;
	private String source;
	
	/**
	 * 是否需要推送
	 */
	public boolean isNotify() {
		// Needs both fields to be non-null; an empty string still counts as present, so two empty
		// values give true.
		return exchangeCode != null && source != null;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getEnquirySysID() {
		return enquirySysID;
	}

	public void setEnquirySysID(String enquirySysID) {
		this.enquirySysID = enquirySysID;
	}

	public String getContractCode() {
		return contractCode;
	}

	public void setContractCode(String contractCode) {
		this.contractCode = contractCode;
	}

	public String getAccountID() {
		return accountID;
	}

	public void setAccountID(String accountID) {
		this.accountID = accountID;
	}

	public OrderStatus getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(OrderStatus orderStatus) {
		this.orderStatus = orderStatus;
	}

	public String getExchangeCode() {
		return exchangeCode;
	}

	public void setExchangeCode(String exchangeCode) {
		this.exchangeCode = exchangeCode;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public Date getEnquiryDate() {
		return enquiryDate;
	}

	public void setEnquiryDate(Date enquiryDate) {
		this.enquiryDate = enquiryDate;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	@Override
	public String toString() {
		return "EnquiryResult [id=" + id + ", enquirySysID=" + enquirySysID
				+ ", contractCode=" + contractCode + ", accountID=" + accountID
				+ ", orderStatus=" + orderStatus + ", enquiryDate=" + StringUtil.getStandardDate(enquiryDate) + "]";
	}
	
}
