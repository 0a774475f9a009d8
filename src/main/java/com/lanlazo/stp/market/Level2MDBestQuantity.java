/*
 * Holds one Level 2 best-quantity snapshot for a contract: a bid price and an ask price, each
 * paired with an array of per-level order volumes. Both arrays start as empty arrays, not null, so
 * toString can print them before any setter runs. The setters store the array reference they are
 * given and the getters return that same reference. clone goes through the superclass clone and
 * only narrows the type.
 */
package com.lanlazo.stp.market;

import java.util.Arrays;

/**
 * 档位的委托价格、委托数量信息
 **/
public class Level2MDBestQuantity extends AbstractMD {
	private static final long serialVersionUID = -4544908027256892801L;
	
	/**
	 * 委托买价
	 */
	private double l2MDBidPrice;
	/**
	 * 多档委托买量
	 */
	private int[] l2MDBidVolArray = new int[0];
	/**
	 * 委托卖价
	 */
	private double l2MDAskPrice;
	/**
	 * 多档委托卖量
	 */
	private int[] l2MDAskVolArray = new int[0];
	
	/**
	 * @return 委托买价
	 */
	public double getL2MDBidPrice() {
		return l2MDBidPrice;
	}
	/**
	 * @param l2MDBidPrice 委托买价
	 */
	public void setL2MDBidPrice(double l2MDBidPrice) {
		this.l2MDBidPrice = l2MDBidPrice;
	}
	/**
	 * @return 多档委托买量
	 */
	public int[] getL2MDBidVolArray() {
		return l2MDBidVolArray;
	}
	/**
	 * @param l2MDBidVolArray 多档委托买量
	 */
	public void setL2MDBidVolArray(int[] l2MDBidVolArray) {
		this.l2MDBidVolArray = l2MDBidVolArray;
	}
	/**
	 * @return 委托卖价
	 */
	public double getL2MDAskPrice() {
		return l2MDAskPrice;
	}
	/**
	 * @param l2MDAskPrice 委托卖价
	 */
	public void setL2MDAskPrice(double l2MDAskPrice) {
		this.l2MDAskPrice = l2MDAskPrice;
	}
	/**
	 * @return 多档委托卖量
	 */
	public int[] getL2MDAskVolArray() {
		return l2MDAskVolArray;
	}
	/**
	 * @param l2MDAskVolArray 多档委托卖量
	 */
	public void setL2MDAskVolArray(int[] l2MDAskVolArray) {
		this.l2MDAskVolArray = l2MDAskVolArray;
	}
	
	@Override
	public String toString() {
		// Arrays.toString prints each volume array element by element. id, contractCode,
		// actualContractCode, timeStamp and formatTimestamp are inherited, not declared here.
		return "Level2MDBestQuantity@"+id+" [contractCode=" + contractCode + "(" + actualContractCode + 
				"), l2MDBidPrice=" + l2MDBidPrice + ", l2MDBidVolArray="
				+ Arrays.toString(l2MDBidVolArray) + ", l2MDAskPrice="
				+ l2MDAskPrice + ", l2MDAskVolArray="
				+ Arrays.toString(l2MDAskVolArray) + ", timeStamp=" + formatTimestamp(timeStamp)+"]";
	}
	
	@Override
	public Level2MDBestQuantity clone() {
		// The cast narrows the result of super.clone, so callers get this type without casting it
		// themselves.
		return (Level2MDBestQuantity) super.clone();
	}
}
