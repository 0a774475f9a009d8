/*
 * Variant of CandleComputer.update that stores each context's bar itself, not a clone, in the
 * two-entry series. It returns a bar, marked ended, only when the ids of the two stored bars
 * differ; for every other tick, including a cycle's first, it returns null.
 */
package com.lanlazo.stp.market;

import com.lanlazo.stp.util.FixedSeries;

public class CandleOutsideComputer extends CandleComputer {

	@Override
	public Bar update(final BarCycle candlePeriod, final MD segment, final String platformCode) {
		
		CandleContext candleContext = candleContexts.get(candlePeriod);
		
		if (candleContext == null) {
			candleContext = CandleContext.createInitialCandleContext(segment, candlePeriod, platformCode);
			candleContext.firstInitialized = true;
		} else {
			candleContext = candleContext.update(segment);
		}

		candleContexts.put(candlePeriod, candleContext);

		FixedSeries<Bar> series = cacheCandles.get(candlePeriod);
		if (series == null) {
			series = new FixedSeries<Bar>(2);
			series.add(candleContext.candle);
			cacheCandles.put(candlePeriod, series);
			return null;
		} else {
			series.add(candleContext.candle);
			if (!series.get(0).getId().equals(series.get(1).getId())) {
				series.get(1).setStatus(Bar.STATUS_END);
				return series.get(1);
			} else {
				return null;
			}
		}
	}
}
