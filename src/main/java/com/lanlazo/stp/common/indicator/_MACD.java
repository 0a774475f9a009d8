/*
 * Assembles MACD from an inner _DEA with the same periods: diff comes from its difference series,
 * dea from its result, and the histogram is twice their gap. Readiness follows the inner _DEA, and
 * the getters expose its series directly.
 */
package com.lanlazo.stp.common.indicator;

import com.lanlazo.stp.indicator.BarIndicator;
import com.lanlazo.stp.market.Bar;
import com.lanlazo.stp.market.BarSeries;
import com.lanlazo.stp.util.DoubleSeries;

public class _MACD extends BarIndicator {
	private static final long serialVersionUID = -4230105730250510352L;

	private _DEA dea;

	public _MACD() {
		this(12, 26, 9);
	}

	public _MACD(int s, int l, int m) {
		super(s, l, m);
		dea = new _DEA(s, l, m);
	}

	@Override
	public String[] initIndicatorNames() {
		return new String[] { "diff", "dea", "macd" };
	}

	@Override
	public boolean preCalculateBar(Bar k, BarSeries kseries, double[] results) {
		return dea.isPreCalculated();
	}

	@Override
	public void calculateBar(Bar k, BarSeries kseries, double[] results) {
		results[0] = dea.getDiffSeries().get();
		results[1] = dea.getSubIndicatorResult();
		// Example: diff 0.5 and dea 0.3 give 2*(0.2) = 0.4.
		results[2] = 2 * (results[0] - results[1]);
	}

	public double getDiff() {
		DoubleSeries series = dea.getDiffSeries();
		// Returns 0 before any difference has been recorded.
		if (series.size() > 0) {
			return series.get();
		} else {
			return 0;
		}
	}

	public double getDea() {
		return dea.getSubIndicatorResult();
	}

	public DoubleSeries getDiffSeries() {
		return dea.getDiffSeries();
	}

	public DoubleSeries getDeaSeries() {
		return dea.getSubIndicatorSeries();
	}

	@Override
	public int initIndicatorNum() {
		return 3;
	}
}
