/*
 * One price bucket of Level 2 trade statistics: a price and four volumes, split by buy or sell and
 * by open or close. It is a plain serializable value with no checks, so any int, including zero or
 * negative, is stored as given. Level2MDDealStat holds an array of these and prints them through
 * this class's compact toString.
 */
package com.lanlazo.stp.market;

import java.io.Serializable;

/**
 * 成交分档信息
 **/
public class Level2MDDealItem implements Serializable {
	private static final long serialVersionUID = -2291810580004522965L;
	
	/**
	 * 成交分档价格
	 */
	private double l2MDPrice;
	/**
	 * 买开成交量
	 */
	private int l2MDBuyToOpenVol;
	/**
	 * 买平成交量
	 */
	private int l2MDBuyToCloseVol;
	/**
	 * 卖开成交量
	 */
	private int l2MDSellToOpenVol;
	/**
	 * 卖平成交量
	 */
	private int l2MDSellToCloseVol;
	
	/**
	 * @return 成交分档价格
	 */
	public double getL2MDPrice() {
		return l2MDPrice;
	}
	/**
	 * @param l2mdPrice 成交分档价格
	 */
	public void setL2MDPrice(double l2mdPrice) {
		l2MDPrice = l2mdPrice;
	}
	/**
	 * @return 买开成交量
	 */
	public int getL2MDBuyToOpenVol() {
		return l2MDBuyToOpenVol;
	}
	/**
	 * @param l2mdBuyToOpenVol 买开成交量
	 */
	public void setL2MDBuyToOpenVol(int l2mdBuyToOpenVol) {
		l2MDBuyToOpenVol = l2mdBuyToOpenVol;
	}
	/**
	 * @return 买平成交量
	 */
	public int getL2MDBuyToCloseVol() {
		return l2MDBuyToCloseVol;
	}
	/**
	 * @param l2mdBuyToCloseVol 买平成交量
	 */
	public void setL2MDBuyToCloseVol(int l2mdBuyToCloseVol) {
		l2MDBuyToCloseVol = l2mdBuyToCloseVol;
	}
	/**
	 * @return 卖开成交量
	 */
	public int getL2MDSellToOpenVol() {
		return l2MDSellToOpenVol;
	}
	/**
	 * @param l2mdSellToOpenVol 卖开成交量
	 */
	public void setL2MDSellToOpenVol(int l2mdSellToOpenVol) {
		l2MDSellToOpenVol = l2mdSellToOpenVol;
	}
	/**
	 * @return 卖平成交量
	 */
	public int getL2MDSellToCloseVol() {
		return l2MDSellToCloseVol;
	}
	/**
	 * @param l2mdSellToCloseVol 卖平成交量
	 */
	public void setL2MDSellToCloseVol(int l2mdSellToCloseVol) {
		l2MDSellToCloseVol = l2mdSellToCloseVol;
	}
	

	@Override
	public String toString() {
		// Prints as price(buyOpen, buyClose, sellOpen, sellClose) with no field names. For
		// example, price 3500 with volumes 10, 2, 7 and 1 gives 3500.0(10, 2, 7, 1). The order of
		// the four numbers is the only way to tell them apart.
		return this.l2MDPrice + "(" + this.l2MDBuyToOpenVol + ", " + this.l2MDBuyToCloseVol + ", " + this.l2MDSellToOpenVol
				+ ", " + this.l2MDSellToCloseVol + ")";
	}
}
