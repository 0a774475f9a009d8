/*
 * Carries one VSML value and its source object to listeners through XCubeListener.onVSML.
 */
package com.lanlazo.stp.market;

import com.lanlazo.stp.CommonEventObject;

public class VSMLEvent extends CommonEventObject<VSML> {

    public VSMLEvent(Object source, VSML data) {
        super(source, data);
    }

	private static final long serialVersionUID = -1194237289286679458L;

}
