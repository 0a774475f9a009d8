/*
 * Ranks quotes by latest volume, highest first; Top sorts a category's quotes with it.
 */
package com.lanlazo.stp.market.cas;

import com.lanlazo.stp.market.MD;

public class MDTopComparator implements TopComparator<MD> {
	
	@Override
	public int compare(MD o1, MD o2) {
		Integer a = o1.getLatestVol();
		Integer b = o2.getLatestVol();
		return -a.compareTo(b);
	}
	
	@Override
	public int changePeriod() {
		return 10;
	}
	
}
