/*
 * Wraps the array of price-bucketed trade volume items for one contract and timestamp. The array
 * starts empty, and the setter stores whatever reference it is given.
 */
package com.lanlazo.stp.market;

import java.util.Arrays;

/**
 * 成交分档信息
 **/
public class Level2MDDealStat extends AbstractMD {
	private static final long serialVersionUID = 4977563305119756654L;
	
	/**
	 * 成交分档信息的价格对象列表
	 */
	private Level2MDDealItem[] l2MDDealArray = new Level2MDDealItem[0];
	
	/**
	 * @return 成交分档信息的价格对象列表
	 */
	public Level2MDDealItem[] getL2MDDealArray() {
		return l2MDDealArray;
	}

	/**
	 * @param l2MDDealArray 成交分档信息的价格对象列表
	 */
	public void setL2MDDealArray(Level2MDDealItem[] l2MDDealArray) {
		this.l2MDDealArray = l2MDDealArray;
	}
	
	@Override
	public String toString() {
		// Arrays.toString renders each item in Level2MDDealItem's price(vol, vol, vol, vol) form
		// and prints null for a null slot.
		return "Level2MDDealStat@"+id+" [contractCode=" + contractCode + "(" + actualContractCode + 
				"), l2MDDealArray=" + Arrays.toString(l2MDDealArray) + ", timeStamp=" + formatTimestamp(timeStamp) + "]";
	}
	
	@Override
	public Level2MDDealStat clone() {
		return (Level2MDDealStat) super.clone();
	}
}
