/*
 * Data holder that adds an hsv value and a price to XCubeValue, with toString listing the
 * inherited indicator name, contract code, formatted timestamp and primitiveValue beside them.
 */
package com.lanlazo.stp.market;

import com.lanlazo.stp.util.StringUtil;

public class HSV extends XCubeValue {

	private static final long serialVersionUID = -1845842265652289839L;
	private double hsv;
	private double price;

	public double getHsv() {
		return hsv;
	}

	public void setHsv(double hsv) {
		this.hsv = hsv;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	@Override
	public String toString() {
		String mmImpv = "[HSV: indicatorName=" + getIndicatorName() + ", contractCode=" + getContractCode() + ", timeStamp=" + StringUtil.getStandardDate(getTimeStamp()) + ",primitiveValue=" + primitiveValue + ", hsv=" + hsv
				+ ",price=" + price + "]";
		return mmImpv;
	}

}
