/*
 * Compares each bar's high and low with the previous bar's and keeps only the dominant move: a
 * rise in the high as a positive hdiff, or a drop in the low as a negative ldiff. Their sum is the
 * third result. postCalculateBar records both values in series exposed by the getters.
 */
package com.lanlazo.stp.common.indicator;

import com.lanlazo.stp.indicator.BarIndicator;
import com.lanlazo.stp.market.Bar;
import com.lanlazo.stp.market.BarSeries;
import com.lanlazo.stp.util.DoubleSeries;

@Deprecated
public class _DMIH extends BarIndicator {
	private static final long serialVersionUID = -7605133201839945880L;
	private double hdiff, ldiff;
	private DoubleSeries hdiffseries = new DoubleSeries();
	private DoubleSeries ldiffseries = new DoubleSeries();

	public _DMIH() {
		super();
	}

	@Override
	public String[] initIndicatorNames() {
		return new String[] { "hdiff", "ldiff", "dmih" };
	}

	@Override
	public boolean preCalculateBar(Bar k, BarSeries kseries, double[] results) {
		return kseries.size() >= 2;
	}

	@Override
	public void calculateBar(Bar k, BarSeries kseries, double[] results) {
		hdiff = kseries.high() - kseries.high(1);
		if (hdiff < 0) {
			hdiff = 0;
		}
		ldiff = kseries.low() - kseries.low(1);
		if (ldiff > 0) {
			ldiff = 0;
		}
		// Example: high up 1 and low down 3 give a sum of -2, so hdiff is cleared and the result
		// is -3. A zero sum keeps hdiff.
		if (hdiff + ldiff < 0) {
			hdiff = 0;
		} else {
			ldiff = 0;
		}
		results[0] = hdiff;
		results[1] = ldiff;
		results[2] = hdiff + ldiff;
	}

	@Override
	public void postCalculateBar(Bar k, BarSeries kseries, double[] results) {
		hdiffseries.add(hdiff);
		ldiffseries.add(ldiff);
	}

	public double getHdiff() {
		return hdiff;
	}

	public double getLdiff() {
		return ldiff;
	}

	public DoubleSeries getHdiffseries() {
		return hdiffseries;
	}

	public DoubleSeries getLdiffseries() {
		return ldiffseries;
	}
	@Override
	public int initIndicatorNum() {
		return 3;
	}
}
