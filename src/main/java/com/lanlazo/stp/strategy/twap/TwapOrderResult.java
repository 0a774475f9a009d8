package com.lanlazo.stp.strategy.twap;

import java.io.Serializable;
import java.util.Date;

/**
 * 对于TWAP运行过程，将其相对应的参数记录在类里
 */
public class TwapOrderResult implements Serializable {

	private static final long serialVersionUID = 6306745908320934964L;
	/**
	 * TWAP订单号
	 */
	private String TWAPID;
	/**
	 * 订单的开始时间
	 */
	private Date startTime;
	/**
	 * 订单的结束时间
	 */
	private Date endTime;
	/**
	 * 调整后的订单总手数
	 */
	private int Vol;
	/**
	 * 订单成交平均价（根据成交量算的平均价）
	 */
	private double avgPrice;
	/**
	 * 订单发单时行情平均价（根据下单时间、下单量算的平均价）
	 */
	private double marketAvgPrice;
	/**
	 * 成交的手数
	 */
	private int dealVol;
	/**
	 * 剩余的手数
	 */
	private int unDealVol;
	/**
	 * 成交率
	 */
	private double dealRate;

	public TwapOrderResult() {
		super();
	}

	

	/**
	 * dealRate stays 0 until the first fill is recorded.
	 */
	public TwapOrderResult(String tWAPID, Date startTime, Date endTime,
			int vol, int dealVol, int unDealVol) {
		super();
		TWAPID = tWAPID;
		this.startTime = startTime;
		this.endTime = endTime;
		Vol = vol;
		this.dealVol = dealVol;
		this.unDealVol = unDealVol;
	}



	/**
	 * The prices are overwritten, not accumulated. dealVol and unDealVol move by the same amount,
	 * so their sum stays constant. Example: Vol 100 after fills totalling 30 gives a dealRate of
	 * 0.3. With a Vol of 0, the rate becomes NaN or Infinity.
	 */
	protected void setTWAPResult(double avgPrice, double marketAvgPrice,
			int dealTemp) {
		this.avgPrice = avgPrice;
		this.marketAvgPrice = marketAvgPrice;
		this.dealVol += dealTemp;
		this.unDealVol -= dealTemp;
		this.dealRate = (double) this.dealVol / this.Vol;
	}

	public void setTwapID(String TwapID) {
		TWAPID = TwapID;
	}
	
	public String getTwapID() {
		return TWAPID;
	}



	/**
	 * @return the startTime
	 */
	public Date getStartTime() {
		return startTime;
	}

	/**
	 * @param startTime
	 *            the startTime to set
	 */
	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	/**
	 * @return the endTime
	 */
	public Date getEndTime() {
		return endTime;
	}

	/**
	 * @param endTime
	 *            the endTime to set
	 */
	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	/**
	 * @return the vol
	 */
	public int getVol() {
		return Vol;
	}

	/**
	 * @param vol
	 *            the vol to set
	 */
	public void setVol(int vol) {
		// Does not recompute dealRate.
		Vol = vol;
	}

	/**
	 * @return the avgPrice
	 */
	public double getAvgPrice() {
		return avgPrice;
	}

	/**
	 * @param avgPrice
	 *            the avgPrice to set
	 */
	public void setAvgPrice(double avgPrice) {
		this.avgPrice = avgPrice;
	}

	/**
	 * @return the marketAvgPrice
	 */
	public double getMarketAvgPrice() {
		return marketAvgPrice;
	}

	/**
	 * @param marketAvgPrice
	 *            the marketAvgPrice to set
	 */
	public void setMarketAvgPrice(double marketAvgPrice) {
		this.marketAvgPrice = marketAvgPrice;
	}

	/**
	 * @return the dealVol
	 */
	public int getDealVol() {
		return dealVol;
	}

	/**
	 * @param dealVol
	 *            the dealVol to set
	 */
	public void setDealVol(int dealVol) {
		// Changes only dealVol. unDealVol and dealRate are left as they are.
		this.dealVol = dealVol;
	}
	
	/**
	 * Same bookkeeping as setTWAPResult, but the prices are left unchanged.
	 */
	public void changeDealVol(int tmp){
		this.dealVol += tmp;
		this.unDealVol -= tmp;
		this.dealRate = (double) this.dealVol / this.Vol;
	}

	/**
	 * @return the unDealVol
	 */
	public int getUnDealVol() {
		return unDealVol;
	}

	/**
	 * @param unDealVol
	 *            the unDealVol to set
	 */
	public void setUnDealVol(int unDealVol) {
		this.unDealVol = unDealVol;
	}

	@Override
	public String toString() {
		return "TWAPOrderResult [twapID=" + TWAPID + ", startTime="
				+ startTime + ", endTime=" + endTime + ", Vol=" + Vol
				+ ", avgPrice=" + avgPrice + ", marketAvgPrice="
				+ marketAvgPrice + ", dealVol=" + dealVol + ", unDealVol="
				+ unDealVol + ", dealRate=" + dealRate + "]";
	}
	
}
