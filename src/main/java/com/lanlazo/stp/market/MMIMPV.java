package com.lanlazo.stp.market;

import com.lanlazo.stp.util.StringUtil;

/**
 * MM implied volatility value, stored under the names "MM_IMPV" and "MM_IMPVBAW". It only
 * carries the common XCubeValue fields.
 */
public class MMIMPV extends XCubeValue {

	private static final long serialVersionUID = 3307781268530417925L;

	@Override
	public String toString() {
		return "[MMIMPV: indicatorName=" + getIndicatorName() + ", contractCode=" + getContractCode()
				+ ", timeStamp=" + StringUtil.getStandardDate(getTimeStamp()) + ",primitiveValue="
				+ primitiveValue + "]";
	}

}
