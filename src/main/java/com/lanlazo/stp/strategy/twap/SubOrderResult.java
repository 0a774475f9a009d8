/*
 * Describes one child order of a TWAP run: an integer id and a price on top of the timing and
 * volume totals kept by TwapOrderResult. setSonResult passes averaged prices and the filled volume
 * to the base setTWAPResult.
 */
package com.lanlazo.stp.strategy.twap;

import java.util.Date;

/**
 * 算法交易子单类
 */
public class SubOrderResult extends TwapOrderResult {

	private int id;
	private double price = 0;

	public SubOrderResult() {

	}

	public SubOrderResult(String twapID, int id, Date startTime, Date endTime, int Vol, int dealVol, int unDealVol) {
		super(twapID, startTime, endTime, Vol, dealVol, unDealVol);
		this.id = id;
	}

	public void setSonResult(double priceAvg, double marketPriceAvg, int dealTemp) {
		super.setTWAPResult(priceAvg, marketPriceAvg, dealTemp);
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public double getPrice() {
		return price;
	}

	@Override
	public String toString() {
		return "SubOrderResult [id=" + id + ", price=" + price + ", toString()=" + super.toString() + "]";
	}
}
