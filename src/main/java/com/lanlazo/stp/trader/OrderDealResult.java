package com.lanlazo.stp.trader;

/**
 * 成交回报.<br>
 * 
 */
public class OrderDealResult extends OrderResult {

	private static final long serialVersionUID = 4170215566872379514L;

	/** 成交号 */
	private String dealID;

	/** 合约 */
	private String contractCode;

	/** 开平, Constants.OC_TYPE_* */
	private int oCType;

	/** 成交价格 */
	private double dealPrice;

	/** 成交手数 */
	private int dealVol;

	/** 交易所单号 */
	private String orderSysID;

	/**
	 * True for a simulated fill, e.g. a self-trade matched by the router; such deals skip the
	 * global position book.
	 */
	private boolean virtualDeal;

	public String getDealID() {
		return dealID;
	}

	public void setDealID(String dealID) {
		this.dealID = dealID;
	}

	public String getContractCode() {
		return contractCode;
	}

	public void setContractCode(String contractCode) {
		this.contractCode = contractCode;
	}

	public int getOCType() {
		return oCType;
	}

	public void setOCType(int oCType) {
		this.oCType = oCType;
	}

	public double getDealPrice() {
		return dealPrice;
	}

	public void setDealPrice(double dealPrice) {
		this.dealPrice = dealPrice;
	}

	public int getDealVol() {
		return dealVol;
	}

	public void setDealVol(int dealVol) {
		this.dealVol = dealVol;
	}

	public String getOrderSysID() {
		return orderSysID;
	}

	public void setOrderSysID(String orderSysID) {
		this.orderSysID = orderSysID;
	}

	public boolean isVirtualDeal() {
		return virtualDeal;
	}

	public void setVirtualDeal(boolean virtualDeal) {
		this.virtualDeal = virtualDeal;
	}

	@Override
	public String toString() {
		return "成交回报@" + getId() + " [委托号=" + getLocalID() + ", 成交号=" + dealID
				+ ", 合约=" + contractCode + ", 价格=" + dealPrice + ", 数量=" + dealVol
				+ ", 买卖=" + direction + ", 开平=" + oCType + "]";
	}

	@Override
	public OrderDealResult clone() {
		// Covariant return, so callers get an OrderDealResult without casting.
		return (OrderDealResult) super.clone();
	}

}
