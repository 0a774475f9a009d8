/*
 * Comparator that also supplies a period, which Top reads as days.
 */
package com.lanlazo.stp.market.cas;

import java.util.Comparator;

public interface TopComparator<T> extends Comparator<T> {

	public int compare(T o1, T o2);
	
	public int changePeriod();

}
