/*
 * Two market data levels, matching the L1 and L2 split of MD's fields.
 */
package com.lanlazo.stp.market;

public enum MDLevel {
	LEVEL1,LEVEL2
}
