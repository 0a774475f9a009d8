package com.lanlazo.stp.market;

import com.lanlazo.stp.util.StringUtil;

/**
 * OTV indicator value, stored under the names "OTV", "OTVHS" and "OTVBAW". It only carries the
 * common XCubeValue fields.
 */
public class OTV extends XCubeValue {

	private static final long serialVersionUID = -2893521807424160193L;

	@Override
	public String toString() {
		return "[OTV: indicatorName=" + getIndicatorName() + ", contractCode=" + getContractCode()
				+ ", timeStamp=" + StringUtil.getStandardDate(getTimeStamp()) + ",primitiveValue="
				+ primitiveValue + "]";
	}

}
