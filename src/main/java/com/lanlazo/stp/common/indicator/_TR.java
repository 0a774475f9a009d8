/*
 * True range of each bar: the largest of its high-low span and the distances from the previous
 * close to its high and its low.
 */
package com.lanlazo.stp.common.indicator;

import com.lanlazo.stp.indicator.BarIndicator;
import com.lanlazo.stp.market.Bar;
import com.lanlazo.stp.market.BarSeries;
import com.lanlazo.stp.util.MathUtil;

public class _TR extends BarIndicator {
	private static final long serialVersionUID = -2763311206926930002L;
	public _TR() {
		super();
	}
	@Override
	public boolean preCalculateBar(Bar k, BarSeries kseries, double[] results) {
		return kseries.size() >= 2;
	}
	@Override
	public void calculateBar(Bar k, BarSeries kseries, double[] results) {
		double range = kseries.high() - kseries.low();
		double highClose = MathUtil.abs(kseries.close(1) - kseries.high());
		double lowClose = MathUtil.abs(kseries.close(1) - kseries.low());
		// Example: high 12, low 10 and previous close 8 give max(2, 4, 2) = 4.
		results[0] = MathUtil.max(range, highClose, lowClose);
	}

}
