package com.lanlazo.stp.market;

import java.io.Serializable;

/**
 * 深度行情的一档: price and volume. A new item has price 0.0 and volume 0, which callers read as
 * an empty level.
 **/
public class DepthMDItem implements Serializable {

	private static final long serialVersionUID = 6016379215468430270L;

	/**
	 * 价格
	 */
	private double price;
	/**
	 * 挂单量
	 */
	private int vol;

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public int getVol() {
		return vol;
	}

	public void setVol(int vol) {
		this.vol = vol;
	}

	@Override
	public String toString() {
		return price + "(" + vol + ")";
	}
}
