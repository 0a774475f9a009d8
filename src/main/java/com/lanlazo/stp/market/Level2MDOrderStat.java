/*
 * Carries Level 2 order statistics for a contract: total bid and ask volumes and their average
 * prices. All four are independent fields stored exactly as set. Nothing here derives an average
 * from a total or checks that the two agree.
 */
package com.lanlazo.stp.market;

/**
 * 委托统计信息
 **/
public class Level2MDOrderStat extends AbstractMD {
	private static final long serialVersionUID = 1803278710341596047L;
	
	/**
	 * 买档委托数量
	 */
	private int l2MDSumBidVol;
	/**
	 * 卖档委托数量
	 */
	private int l2MDSumAskVol;
	/**
	 * 买档委托均价
	 */
	private double l2MDWAvgBidPrice;
	/**
	 * 卖档委托均价
	 */
	private double l2MDWAvgAskPrice;
	
	/**
	 * @return 买档委托数量
	 */
	public int getL2MDSumBidVol() {
		return l2MDSumBidVol;
	}
	/**
	 * @param l2mdSumBidVol 买档委托数量
	 */
	public void setL2MDSumBidVol(int l2mdSumBidVol) {
		l2MDSumBidVol = l2mdSumBidVol;
	}
	/**
	 * @return 卖档委托数量
	 */
	public int getL2MDSumAskVol() {
		return l2MDSumAskVol;
	}
	/**
	 * @param l2mdSumAskVol 卖档委托数量
	 */
	public void setL2MDSumAskVol(int l2mdSumAskVol) {
		l2MDSumAskVol = l2mdSumAskVol;
	}
	/**
	 * @return 买档委托均价
	 */
	public double getL2MDWAvgBidPrice() {
		return l2MDWAvgBidPrice;
	}
	/**
	 * @param l2mdWAvgBidPrice 买档委托均价
	 */
	public void setL2MDWAvgBidPrice(double l2mdWAvgBidPrice) {
		l2MDWAvgBidPrice = l2mdWAvgBidPrice;
	}
	/**
	 * @return 卖档委托均价
	 */
	public double getL2MDWAvgAskPrice() {
		return l2MDWAvgAskPrice;
	}
	/**
	 * @param l2mdWAvgAskPrice 卖档委托均价
	 */
	public void setL2MDWAvgAskPrice(double l2mdWAvgAskPrice) {
		l2MDWAvgAskPrice = l2mdWAvgAskPrice;
	}
	
	@Override
	public String toString() {
		// Each average is printed before its total, which is the reverse of the declaration order.
		return "Level2MDOrderStat@"+id+" [contractCode=" + contractCode + "(" + actualContractCode + 
				"), l2MDWAvgBidPrice=" + l2MDWAvgBidPrice
				+ ", l2MDSumBidVol=" + l2MDSumBidVol + ", l2MDWAvgAskPrice="
				+ l2MDWAvgAskPrice + ", l2MDSumAskVol=" + l2MDSumAskVol + ", timeStamp=" + formatTimestamp(timeStamp)+"]";
	}
	
	@Override
	public Level2MDOrderStat clone() {
		// The cast narrows super.clone's result to this type.
		return (Level2MDOrderStat) super.clone();
	}
}
