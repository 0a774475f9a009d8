/*
 * Carries the state of one whole TWAP parent order: the contract, direction and offset it trades,
 * how many child and grandchild slices it is split into, its expiry time, first order price, run
 * status and a finished flag. Timing and volume totals live in TwapOrderResult, which the full
 * constructor fills through super. setFatherResult forwards averaged fill prices and a filled
 * volume to the base class's setTWAPResult.
 */
package com.lanlazo.stp.strategy.twap;

import com.lanlazo.stp.strategy.TwapStatus;

import java.util.Date;

/**
 * TWAP算法交易结果(包含所有子单)
 */
public class ParentsOrderResult extends TwapOrderResult {

	private String contractCode; // 合约代码
	private int subNum; // 子单数量
	private int subSubNum; // 子子单数量
	private int direction; // 买入/卖出
	private int offset; // 开仓/平仓
	private double firstOrderPrice; // 首单价格
	private Date reachTime; // 到期时间
	private TwapStatus runStatus; // 运行状态
	/**
	 * Starts false; only setFinished changes it.
	 */
	private boolean finished = false;

	/**
	 * Leaves this class's fields at their defaults: numbers are 0, finished is false, and
	 * references such as contractCode, reachTime and runStatus are null.
	 */
	public ParentsOrderResult() {
	}
	
	/**
	 * TWAP算法交易结果构造
	 * @param twapID TWAP算法交易id
	 * @param contractCode 合约代码
	 * @param subNum 子单
	 * @param subSubNum 子子单
	 * @param reachTime 到期时间
	 * @param startTime 起始时间
	 * @param endTime 终止时间
	 * @param Vol 总数量
	 * @param dealVol 总的已成交数量
	 * @param unDealVol 总的未成交数量
	 * @param direction 买入/卖出
	 * @param offset 开仓/平仓
	 * @param runStatus 当前TWAPStatus
	 */
	public ParentsOrderResult(String twapID, String contractCode, int subNum, int subSubNum, Date reachTime, Date startTime, Date endTime, int Vol, int dealVol, int unDealVol, int direction, int offset, TwapStatus runStatus) {
		// The volume figures go to the base class as given; nothing here checks that dealVol plus
		// unDealVol equals Vol.
		super(twapID, startTime, endTime, Vol, dealVol, unDealVol);
		this.contractCode = contractCode;
		this.subNum = subNum;
		this.subSubNum = subSubNum;
		this.reachTime = reachTime;
		this.direction = direction;
		this.offset = offset;
		this.runStatus = runStatus;
	}

	/**
	 * Alias for setTWAPResult; the arguments pass through in the same order.
	 */
	public void setFatherResult(double priceAvg, double marketPriceAvg, int dealTemp) {
		super.setTWAPResult(priceAvg, marketPriceAvg, dealTemp);
	}

	public String getContractCode() {
		return contractCode;
	}

	public void setContractCode(String contractCode) {
		this.contractCode = contractCode;
	}

	public void setSubNum(int subNum) {
		this.subNum = subNum;
	}

	public int getSubNum() {
		return subNum;
	}
	
	public void setSubSubNum(int subSubNum) {
		this.subSubNum = subSubNum;
	}
	
	public int getSubSubNum() {
		return subSubNum;
	}

	public int getDirection() {
		return direction;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public void setFirstOrderPrice(double firstOrderPrice) {
		this.firstOrderPrice = firstOrderPrice;
	}

	public double getFirstOrderPrice() {
		return firstOrderPrice;
	}

	public void setReachTime(Date reachTime) {
		this.reachTime = reachTime;
	}

	public Date getReachTime() {
		return reachTime;
	}

	public TwapStatus getRunStatus() {
		return runStatus;
	}

	public void setRunStatus(TwapStatus runStatus) {
		this.runStatus = runStatus;
	}

	public void setFinished(boolean finished) {
		this.finished = finished;
	}

	public boolean isFinished() {
		return finished;
	}
}
