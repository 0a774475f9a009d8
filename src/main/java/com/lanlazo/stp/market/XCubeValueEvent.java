/*
 * Carries a base XCubeValue and its source object to listeners through
 * XCubeListener.onXCubePrimitiveIndicator.
 */
package com.lanlazo.stp.market;

import com.lanlazo.stp.CommonEventObject;

public class XCubeValueEvent extends CommonEventObject<XCubeValue> {

    public XCubeValueEvent(Object source, XCubeValue data) {
        super(source, data);
    }

	private static final long serialVersionUID = 2556538371010677356L;

}
