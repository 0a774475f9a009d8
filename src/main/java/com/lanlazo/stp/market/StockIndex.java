/*
 * An XCubeValue that adds a double value beside the inherited primitiveValue, indicator name,
 * contract code and timestamp.
 */
package com.lanlazo.stp.market;

import com.lanlazo.stp.util.StringUtil;

public class StockIndex extends XCubeValue {
	private static final long serialVersionUID = 1230177443765020554L;

    private double value;


    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }


    @Override
    public String toString() {
        // StringUtil.getStandardDate formats the timestamp, and both primitiveValue and value are
        // printed side by side.
        String otv = "[StockIndex: indicatorName=" + getIndicatorName() + ", contractCode=" + getContractCode()
                + ", timeStamp=" + StringUtil.getStandardDate(this.getTimeStamp())+",primitiveValue="+primitiveValue
                + ", value="+value+ "]";

        return otv;
    }
}
