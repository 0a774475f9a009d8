/*
 * Serializable order instruction: contract, price, volume, direction, open/close type and exchange
 * flags, plus an optional second leg reached through get(1) and set(1, ...). The short constructor
 * leaves the flag fields at their string defaults, while the long one sets them all. realOCType
 * starts equal to OCType and can differ later through setRealOCType, but getOffset is derived from
 * OCType only.
 */
package com.lanlazo.stp.trader;

import java.io.Serializable;

/**
 * 委托信息
 * <br /><br />
 * 
 * 有单边委托,双边委托,源单边委托(eg:马上/LeggingCreation),EacID单边委托,EacID双边委托
 * 
 *
 */
public class Order implements Serializable {
	
	private static final long serialVersionUID = -2571740389992314696L;
	
	/**
	 * Leaves numeric fields at zero and flags at their defaults; realOCType stays 0 here rather
	 * than copying OCType.
	 */
	public Order() {}
	
	/**
	 * @param localID		委托号
	 * @param contractCode	合约
	 * @param inputPrice	价格
	 * @param inputVol		数量
	 * @param direction		多空
	 * @param OCType		开平
	 */
	public Order(String localID, String contractCode, double inputPrice, int inputVol, int direction, int OCType) {
		// Both constructors leave accountID, actualContractCode, enquirySysID, customCategory and
		// the second leg null.
		this.localID = localID;
		this.contractCode = contractCode;
		this.inputPrice = inputPrice;
		this.inputVol = inputVol;
		this.direction = direction;
		this.OCType = OCType;
		// Copying OCType keeps the two types equal until a caller overrides realOCType.
		this.realOCType = OCType;
	}
	
	/**
	 * @param localID		委托号
	 * @param contractCode	合约
	 * @param inputPrice	价格
	 * @param inputVol		数量
	 * @param direction		多空
	 * @param OCType		开平
	 * @param hedgeFlag		投保
	 * @param orderType		报单类型
	 * @param orderAttr		报单属性
	 * @param stopPrice		次要价
	 * @param dclFlag 		申报标志
	 */
	public Order(String localID, String contractCode, double inputPrice,
			int inputVol, int direction, int OCType, String hedgeFlag,
			String orderType, String orderAttr, double stopPrice, String dclFlag) {
		// Every flag is assigned explicitly and replaces its default, so a null argument leaves
		// that flag null.
		this.localID = localID;
		this.contractCode = contractCode;
		this.inputPrice = inputPrice;
		this.inputVol = inputVol;
		this.direction = direction;
		this.OCType = OCType;
		this.realOCType = OCType;
		this.hedgeFlag = hedgeFlag;
		this.orderType = orderType;
		this.orderAttribute = orderAttr;
		this.stopPrice = stopPrice;
		this.declareFlag = dclFlag;
	}

	/** 委托号 */
	private String localID;
	/** 合约 */
	private String contractCode;
	/** 物理合约 */
	private String actualContractCode;
	/** 委托价格 */
	private double inputPrice;
	/** 委托数量 */
	private int inputVol;
	/** 买卖方向 */
	private int direction;
	/** 开平方向 */
	private int OCType;
	/** 实际开平方向 */
	private int realOCType;
	/** 投机套保标志 */
	private String hedgeFlag = "1";
	/** 报单类型 */
	private String orderType = "1";
	/** 报单属性 */
	private String orderAttribute = "0";
	/** 次要价 */
	private double stopPrice;
	/** 申报标志 */
	private String declareFlag = "1";
	/** 报单类别 */
	private String orderCategory = "0";
	/** 资金账号 */
	private String accountID;
	/** 第二单 */
	private Order order2;
	/** 询价序号 */
	private String enquirySysID;
	/** 自定义类别 */
	private String customCategory;
	
	public String getLocalID() {
		return localID;
	}

	public void setLocalID(String localID) {
		this.localID = localID;
	}

	public String getContractCode() {
		return contractCode;
	}

	public void setContractCode(String contractCode) {
		this.contractCode = contractCode;
	}

	public String getActualContractCode() {
		return actualContractCode;
	}

	public void setActualContractCode(String actualContractCode) {
		this.actualContractCode = actualContractCode;
	}

	public double getInputPrice() {
		return inputPrice;
	}

	public void setInputPrice(double inputPrice) {
		this.inputPrice = inputPrice;
	}

	public int getInputVol() {
		return inputVol;
	}

	public void setInputVol(int inputVol) {
		this.inputVol = inputVol;
	}

	public int getDirection() {
		return direction;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	public int getOCType() {
		return OCType;
	}

	public void setOCType(int OCType) {
		this.OCType = OCType;
	}

	/**
	 * Returns realOCType, not OCType; the two are read separately.
	 */
	public int getReadlOCType() {
		return realOCType;
	}

	public void setRealOCType(int realOCType) {
		this.realOCType = realOCType;
	}

	/**
	 * Passes the declared OCType to TraderUtil, so changing realOCType does not change the result.
	 */
	public int getOffset() {
		return TraderUtil.getOffset(getOCType());
	}
	
	public String getHedgeFlag() {
		return hedgeFlag;
	}

	public void setHedgeFlag(String hedgeFlag) {
		this.hedgeFlag = hedgeFlag;
	}

	public String getOrderType() {
		return orderType;
	}

	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}

	public String getOrderAttribute() {
		return orderAttribute;
	}

	public void setOrderAttribute(String orderAttr) {
		this.orderAttribute = orderAttr;
	}

	public double getStopPrice() {
		return stopPrice;
	}

	public void setStopPrice(double stopPrice) {
		this.stopPrice = stopPrice;
	}

	public String getDeclareFlag() {
		return declareFlag;
	}

	public void setDeclareFlag(String dclFlag) {
		this.declareFlag = dclFlag;
	}

	/**
	 * orderCategory has no setter in this class, so it keeps its initial value.
	 */
	public String getOrderCategory() {
		return orderCategory;
	}
	
	public String getAccountID() {
		return accountID;
	}
	
	public void setAccountID(String accountID) {
		this.accountID = accountID;
	}
	
	public String getEnquirySysID() {
		return enquirySysID;
	}
	
	public void setEnquirySysID(String enquirySysID) {
		this.enquirySysID = enquirySysID;
	}
	
	public void setCustomCategory(String customCategory) {
		this.customCategory = customCategory;
	}
	
	public String getCustomCategory() {
		return customCategory;
	}
	
	/**
	 * Index 0 is this order itself and 1 is the second leg (null if unset); any other index
	 * returns null. OrderContext.valueOf uses get(1) to build a linked context.
	 */
	public Order get(int index) {
		if (index == 0)
			return this;
		if (index == 1)
			return order2;
		return null;
	}
	
	/**
	 * Only index 1 can be written; other indexes, including 0, are ignored without error. Passing
	 * null clears the second leg.
	 */
	public void set(int index, Order order) {
		if (index != 1)
			return;
		this.order2 = order;
	}

	@Override
	public String toString() {
		// Leaves out the flags, account and second leg; actualContractCode is shown in parentheses
		// and prints as null if unset.
		return "委托 [委托号=" + localID + ", 合约=" + contractCode + "(" + actualContractCode + "), 多空="
				+ direction + ", 开平=" + OCType + ", 报价=" + inputPrice
				+ ", 量=" + inputVol + "]";
	}
	
}
