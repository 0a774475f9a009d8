/*
 * Ranks bars by latest volume, highest first, for sorting.
 */
package com.lanlazo.stp.market.cas;

import com.lanlazo.stp.market.Bar;

public class BarTopComparator implements TopComparator<Bar> {

	@Override
	public int compare(Bar o1, Bar o2) {
		Integer a = o1.getLatestVol();
		Integer b = o2.getLatestVol();
		return -a.compareTo(b);
	}
	
	@Override
	public int changePeriod() {
		// Top looks back this many days for bars.
		return 10;
	}

}
