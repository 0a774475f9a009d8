/*
 * Event carrying one IMPVGreeks as its data, built from a source object.
 */
package com.lanlazo.stp.market;

import com.lanlazo.stp.CommonEventObject;

public class IMPVGreeksEvent extends CommonEventObject<IMPVGreeks> {


	private static final long serialVersionUID = -8058343478331623065L;

	public IMPVGreeksEvent(Object source, IMPVGreeks data) {
		super(source, data);
	}

}
