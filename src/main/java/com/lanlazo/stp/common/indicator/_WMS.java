/*
 * Williams %R over the last n bars: how far the close sits below the highest high, as a percentage
 * of the high-low range.
 */
package com.lanlazo.stp.common.indicator;

import com.lanlazo.stp.indicator.BarIndicator;
import com.lanlazo.stp.market.Bar;
import com.lanlazo.stp.market.BarSeries;
import com.lanlazo.stp.util.MathUtil;

public class _WMS extends BarIndicator {

	private static final long serialVersionUID = -7490093188237314640L;
	private int n;

	public _WMS(int n) {
		super(n);
		this.n = n;
	}

	@Override
	public boolean preCalculateBar(Bar k, BarSeries kseries, double[] results) {
		return kseries.size() >= n;
	}

	@Override
	public void calculateBar(Bar k, BarSeries kseries, double[] results) {
		double minp = MathUtil.min(kseries.lowArray(n));
		double maxp = MathUtil.max(kseries.highArray(n));
		// A flat range yields 0 instead of dividing by zero; otherwise high 20, low 10 and close
		// 18 give 20.
		if (maxp == minp) {
			results[0] = 0;
		} else {
			results[0] = (maxp - kseries.close()) / (maxp - minp) * 100;
		}
	}
}
