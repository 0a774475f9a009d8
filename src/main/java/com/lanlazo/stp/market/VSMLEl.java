/*
 * One entry of a VSML list: four doubles, implPrice plus the latest, first bid and first ask IMPV
 * values, each set and read directly.
 */
package com.lanlazo.stp.market;

/**
 * 
 * VSML元素
 *
 */
public class VSMLEl implements java.io.Serializable {

	/**
	 * Unset fields stay 0.0. No serialVersionUID is declared, so serialization computes the id
	 * from the class structure.
	 */
	private double implPrice;
	private double latestPriceIMPV;
	private double bidPrice1IMPV;
	private double askPrice1IMPV;
	
	
	public double getImplPrice() {
		return implPrice;
	}
	
	public void setImplPrice(double implPrice) {
		this.implPrice = implPrice;
	}

	public double getLatestPriceIMPV() {
		return latestPriceIMPV;
	}
	
	public void setLatestPriceIMPV(double latestPriceIMPV) {
		this.latestPriceIMPV = latestPriceIMPV;
	}

	public double getBidPrice1IMPV() {
		return bidPrice1IMPV;
	}
	public void setBidPrice1IMPV(double bidPrice1IMPV) {
		this.bidPrice1IMPV = bidPrice1IMPV;
	}

	public double getAskPrice1IMPV() {
		return askPrice1IMPV;
	}
	public void setAskPrice1IMPV(double askPrice1IMPV) {
		this.askPrice1IMPV = askPrice1IMPV;
	}
	
	public String toString() {
		// Each element renders in brackets, and VSML.toString prints the list of these strings.
		String vsmlel = "[impPrice=" + implPrice
		                + ", latestPriceIMPV=" + latestPriceIMPV
		                + ",bidPrice1IMPV=" + bidPrice1IMPV
		                + ",askPrice1IMPV=" + askPrice1IMPV + "]";
		return vsmlel;
	}
}
