/*
 * Carries one VIX value and its source object to listeners through XCubeListener.onVIX.
 */
package com.lanlazo.stp.market;

import com.lanlazo.stp.CommonEventObject;

public class VIXEvent extends CommonEventObject<VIX>{

	private static final long serialVersionUID = -7037338929830453563L;

	public VIXEvent(Object source, VIX data) {
        super(source, data);
    }
}
