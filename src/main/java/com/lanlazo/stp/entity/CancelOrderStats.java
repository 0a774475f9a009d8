/*
 * Serializable value object pairing a contract code with its cancel count. It has setters, a
 * no-arg constructor, and a toString that renders a one-line summary.
 */
package com.lanlazo.stp.entity;

import java.io.Serializable;

public class CancelOrderStats implements Serializable {

	private static final long serialVersionUID = 3335415534427233415L;

	/** 合约编码 */
	private String contractCode;

	/** 撤单次数 */
	private int allCancelNumber;

	public CancelOrderStats() {

	}

	/**
	 * The count comes first and the contract code second, which is the reverse of the field order.
	 */
	public CancelOrderStats(int allCancelNumber, String contractCode) {
		this.contractCode = contractCode;
		this.allCancelNumber = allCancelNumber;
	}

	public String getContractCode() {
		return contractCode;
	}

	public void setContractCode(String contractCode) {
		this.contractCode = contractCode;
	}

	public int getAllCancelNumber() {
		return allCancelNumber;
	}

	public void setAllCancelNumber(int allCancelNumber) {
		this.allCancelNumber = allCancelNumber;
	}

	@Override
	public String toString() {
		return "撤单统计 [合约=" + contractCode + ", 撤单数=" + allCancelNumber +"]";
	}

}
