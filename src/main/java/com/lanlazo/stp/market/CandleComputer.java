/*
 * Builds bars per BarCycle from a stream of MD ticks. update() keeps one CandleContext per cycle
 * holding the bar being built. CandleContext.update either folds a tick into that bar or, when the
 * tick's computed period start differs, ends the bar and returns a new context linked back to it
 * for index and volume. Each cycle also keeps a two-entry series of bar snapshots whose id
 * comparison tells update() when a bar has closed. Both maps are keyed by cycle and cleared
 * together by reset and resetAll, and initCandleContext can seed a cycle from an existing bar
 * before any tick arrives.
 */
package com.lanlazo.stp.market;

import com.lanlazo.stp.entity.Category;
import com.lanlazo.stp.entity.Contract;
import com.lanlazo.stp.entity.Time;
import com.lanlazo.stp.entity.TimeRange;
import com.lanlazo.stp.util.FixedSeries;
import com.lanlazo.stp.util.TimeUtil;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CandleComputer {

	/**
	 * Context being built for each cycle; replaced whenever a tick starts a new period.
	 */
	protected Map<BarCycle, CandleContext> candleContexts = new ConcurrentHashMap<BarCycle, CandleContext>();
	/**
	 * Recent bar snapshots per cycle, compared by id to detect that consecutive updates produced
	 * different bars.
	 */
	protected Map<BarCycle, FixedSeries<Bar>> cacheCandles = new ConcurrentHashMap<BarCycle, FixedSeries<Bar>>();

	/**
	 * Returns null on a cycle's first tick, when the series is created with one snapshot;
	 * afterwards returns the series entry at index 1, marked ended when its id differs from entry
	 * 0.
	 */
	public Bar update(final BarCycle candlePeriod, final MD segment, final String platformCode) {

		CandleContext candleContext = candleContexts.get(candlePeriod);

		if (candleContext == null) {
			candleContext = CandleContext.createInitialCandleContext(segment, candlePeriod, platformCode);
			// The seeding tick's prices already set open, high and low, so later ticks in this
			// period only widen them.
			candleContext.firstInitialized = true;
		} else {
			candleContext = candleContext.update(segment);
		}

		// Stored back because CandleContext.update returns a new context when the period rolls
		// over.
		candleContexts.put(candlePeriod, candleContext);

		FixedSeries<Bar> series = cacheCandles.get(candlePeriod);
		if (series == null) {
			series = new FixedSeries<Bar>(2);
			// A clone, so later changes to the live bar do not alter the stored snapshot that the
			// id check reads.
			series.add(candleContext.candle.clone());
			cacheCandles.put(candlePeriod, series);
			return null;
		} else {
			series.add(candleContext.candle.clone());
			// Differing ids mean the last two updates produced different bars, so a period
			// boundary was crossed.
			if (!series.get(0).getId().equals(series.get(1).getId())) {
				series.get(1).setStatus(Bar.STATUS_END);
			}
			return series.get(1);
		}
	}


	/**
	 * 返回最后一根K线，并且reset
	 */
	@Deprecated
	public Bar updateLast(final BarCycle candlePeriod) {
		final CandleContext candleContext = candleContexts.get(candlePeriod);
		if (candleContext == null) {
			return null;
		}

		// Finishes the bar by hand: sets its index, marks it ended and recomputes volume and close
		// from its segments, then drops the cycle's state so the next update starts a fresh chain
		// at index 0.
		CandleContext.updateIndex(candleContext);
		candleContext.candle.setStatus(Bar.STATUS_END);
		CandleContext.updateVolClosePosition(candleContext);
		reset(candlePeriod);
		return candleContext.candle;
	}

	/**
	 * 返回最后一根K线，并且reset
	 */
	@Deprecated
	public Bar[] updateLast() {
		Bar[] bars = new Bar[candleContexts.size()];
		int i = 0;
		// ConcurrentHashMap's key set iterator tolerates the entries that updateLast removes
		// inside this loop.
		for (BarCycle candlePeriod : candleContexts.keySet()) {
			bars[i++] = updateLast(candlePeriod);
		}
		return bars;
	}

	/**
	 * 返回候选最后一根K线
	 */
	public Bar get(final BarCycle candlePeriod) {
		final CandleContext candleContext = candleContexts.get(candlePeriod);
		if (candleContext == null) {
			return null;
		}
		// The live bar, not a copy; later updates keep changing it until its period ends.
		return candleContext.candle;
	}

	/**
	 * 清空候选K线设置
	 */
	public void reset(final BarCycle candlePeriod) {
		// Removing both makes the next update for this cycle reseed and return null again.
		candleContexts.remove(candlePeriod);
		cacheCandles.remove(candlePeriod);
	}

	public void resetAll() {
		candleContexts.clear();
		cacheCandles.clear();
	}

	/**
	 * Seeds a context from an existing bar. firstSegment and lastSegment stay null until update()
	 * fills both with its first segment. firstInitialized is set, so a later tick in the same
	 * period only widens high and low instead of re-seeding open.
	 */
	public void initCandleContext(BarCycle candlePeriod, Bar candle) {
		CandleContext initialContext = new CandleContext();
		initialContext.candle = candle;
		initialContext.start = candle.getBeginTime();
		initialContext.firstInitialized = true;
		candleContexts.put(candlePeriod, initialContext);

		FixedSeries<Bar> cacheBars = cacheCandles.get(candlePeriod);
		if (cacheBars == null) {
			cacheBars = new FixedSeries<Bar>();
			cacheCandles.put(candlePeriod, cacheBars);
		}
		// The bar itself is added, not a clone; with the series present, the next update compares
		// against it instead of returning null.
		cacheBars.add(candle);
	}

	/**
	 * Working state for one bar: the period start, the bar, the first and latest ticks inside the
	 * period, and a link to the context it replaced.
	 */
	protected static class CandleContext {
		protected Date start;
		protected Bar candle;
		/**
		 * Set on a new context to the one it closed; update clears the old one's own link, so each
		 * context holds at most one predecessor and older ones can be collected.
		 */
		protected CandleContext preCandleContext;
		protected MD firstSegment;
		protected MD lastSegment;
		/**
		 * False until open, high and low have been set from a tick that differs from the previous
		 * one.
		 */
		protected boolean firstInitialized;

		/**
		 * Returns this when the tick falls in the same period, or a new context when it starts
		 * another one; the caller must keep the returned context.
		 */
		protected CandleContext update(final MD segment) {
			MD market = segment;
			if (firstSegment == null) {
				firstSegment = market;
			}
			if (lastSegment == null) {
				lastSegment = market;
			}

			// Captured before lastSegment is overwritten, so the checks below compare against the
			// previous tick.
			MD lastMarket = lastSegment;

			final Date startInSegment = getStartCycleTime(market.getTimeStamp(), candle.getBarCycle());
			candle.setMD(segment);

			if (start.equals(startInSegment)) {
				lastSegment = market;
				candle.setStatus(Bar.STATUS_MIDDLE);
				updateVolClosePosition(this);
				candle.updatePriceChange();
				// 更新价格
				if (firstInitialized) {
					candle.setHigh(Math.max(candle.getHigh(), market.getLatestPrice()));
					candle.setLow(Math.min(candle.getLow(), market.getLatestPrice()));
				} else if (marketAvailable(market, lastMarket)) {
					candle.setOpen(market.getLatestPrice());
					candle.setHigh(market.getLatestPrice());
					candle.setLow(market.getLatestPrice());
					firstInitialized = true;
				}

				// Widens the bar by the tick's own high only when it rose above the previous
				// tick's, e.g. bar high 10.0, previous 10.2, tick 10.5 gives 10.5, while a tick
				// still at 10.2 leaves it alone.
				if (market.getHigh() > lastMarket.getHigh()) {
					candle.setHigh(Math.max(candle.getHigh(), market.getHigh()));
				}

				if (market.getLow() < lastMarket.getLow()) {
					candle.setLow(Math.min(candle.getLow(), market.getLow()));
				}

				return this;
			}

			// Period changed: this bar is closed with lastSegment, which still holds the previous
			// tick.
			candle.setStatus(Bar.STATUS_END);
			updateVolClosePosition(this);
			candle.updatePriceChange();

			// 重新建立K线，并改变状态
			CandleContext initialCandleContext = createInitialCandleContext(segment, candle.getBarCycle(), candle.getPlatformCode());
			preCandleContext = null;
			initialCandleContext.preCandleContext = this;

			// Index becomes the old bar's plus one; volume becomes the rise in latest volume since
			// the old bar's last tick.
			updateIndex(initialCandleContext);
			updateVolClosePosition(initialCandleContext);

			// If the tick repeats the previous one, the new bar stays unseeded and its first
			// changed tick resets open, high and low.
			if (marketAvailable(market, lastMarket)) {
				initialCandleContext.firstInitialized = true;
			}

			if (market.getHigh() > lastMarket.getHigh()) {
				initialCandleContext.candle.setHigh(Math.max(candle.getHigh(), market.getHigh()));
			}

			if (market.getLow() < lastMarket.getLow()) {
				initialCandleContext.candle.setLow(Math.min(candle.getLow(), market.getLow()));
			}

			return initialCandleContext;
		}

		/**
		 * True when latest volume, latest price or openInt differs from the previous tick; the
		 * comparison is exact, so any change counts.
		 */
		private static boolean marketAvailable(MD market, MD lastMarket) {
			return market.getLatestVol() != lastMarket.getLatestVol() || market.getLatestPrice() != lastMarket.getLatestPrice() || market.getOpenInt() != lastMarket.getOpenInt();
		}

		/**
		 * Both segments start as the seeding tick, so volume starts at 0; firstInitialized is left
		 * false for the caller to set.
		 */
		protected static CandleContext createInitialCandleContext(final MD segment, final BarCycle period, final String platformCode) {
			final Date startInSegment = getStartCycleTime(segment.getTimeStamp(), period);
			final Bar initialCandle = createInitialCandle(segment, startInSegment, period, platformCode);
			CandleContext initialContext = new CandleContext();
			initialContext.start = startInSegment;
			initialContext.firstSegment = segment;
			initialContext.lastSegment = segment;
			initialContext.candle = initialCandle;
			return initialContext;
		}

		/**
		 * The bar spans start to start plus the period's millis; if the contract's open time falls
		 * in that span the tick's open is used, e.g. open 100 and latest 102 give open 100, high
		 * 102, low 100, otherwise all three are the latest price.
		 */
		private static Bar createInitialCandle(final MD segment, final Date start, final BarCycle period, final String platformCode) {
			Bar bar = new Bar();
			bar.setPlatformCode(platformCode);
			bar.setContractCode(segment.getContractCode());
			bar.setActualContractCode(segment.getActualContractCode());
			bar.setBarCycle(period);
			bar.setBeginTime(new com.lanlazo.stp.entity.Date(start));
			bar.setEndTime(new com.lanlazo.stp.entity.Date(start.getTime() + period.getMillis()));

			Time openTime = Contract.valueOf(segment.getContractCode()).getOpenTime();
			if (Time.between(new Time(bar.getBeginTime()), new Time(bar.getEndTime()), openTime)) {
				bar.setOpen(segment.getOpen());
				bar.setHigh(Math.max(segment.getOpen(), segment.getLatestPrice()));
				bar.setLow(Math.min(segment.getOpen(), segment.getLatestPrice()));
			} else {
				bar.setOpen(segment.getLatestPrice());
				bar.setHigh(segment.getLatestPrice());
				bar.setLow(segment.getLatestPrice());
			}

			bar.setClose(segment.getLatestPrice());
			bar.setLatestVol(segment.getLatestVol());
			bar.setOpenInt(segment.getOpenInt());
			bar.setStatus(Bar.STATUS_BEGIN);
			bar.setMD(segment);
			return bar;
		}

		private static Date getStartCycleTime(final Date mdTime, final BarCycle cycle) {

			// Among day units, only a one-day cycle is accepted.
			if (cycle.getUnit() == Unit.DAY && cycle.getUnitLength() != 1) {
				throw new IllegalArgumentException("不支持的K线周期:" + cycle);
			}

			// MILLIS_8_HOURS: 8小时时区偏移
			long millisecond = mdTime.getTime() % Time.MILLIS_A_DAY;
			// Example with a 5-minute cycle of 300000 ms: a tick at 01:32:10.500 UTC is 5530500 ms
			// into the day and 34330500 after the offset, floored to 34200000, giving 01:30:00 UTC
			// once the offset and the day start are restored.
			long localMillisOfDay = millisecond + TimeUtil.MILLIS_8_HOURS;
			long cycleMillis = cycle.getUnit().getMillis() * cycle.getUnitLength();

			long barStart = localMillisOfDay - (localMillisOfDay % cycleMillis);
			barStart /= 1000;

			// Equal only when the tick lies in the first second of a cycle boundary; if that
			// boundary matches the end of one of the category's trading ranges, the start moves
			// back one cycle so a tick stamped at the close joins the bar that is ending.
			if (barStart == localMillisOfDay / 1000) {
				Category category = Contract.valueOf(cycle.getContractCode()).getCategory();
				barStart = barStart * 1000 - TimeUtil.MILLIS_8_HOURS;
				for (TimeRange timePair : category.getTradingTimes()) {
					if (barStart == timePair.getEnd().getTime()) {
						barStart -= cycleMillis;
						break;
					}
				}
			} else {
				barStart = barStart * 1000 - TimeUtil.MILLIS_8_HOURS;
			}

			// Adds back the start of the tick's UTC day to turn the time of day into an absolute
			// date.
			barStart += (mdTime.getTime() - millisecond);

			return new Date(barStart);
		}

		/**
		 * Numbers bars from 0 at the start of a chain, counting up by one per rollover.
		 */
		private static CandleContext updateIndex(CandleContext candleContext) {
			if (candleContext.preCandleContext == null) {
				candleContext.candle.setIndex(0);
			} else {
				candleContext.candle.setIndex(candleContext.preCandleContext.candle.getIndex() + 1);
			}
			return candleContext;
		}

		/**
		 * Volume is the rise in latest volume since the predecessor's last tick; with no
		 * predecessor or no rise it falls back to last minus first within this bar, e.g. 1200 to
		 * 1250 gives 50, while a drop to 30 on a new bar gives 0.
		 */
		private static void updateVolClosePosition(CandleContext context) {
			int vol;
			if (context.preCandleContext == null) {
				vol = context.lastSegment.getLatestVol() - context.firstSegment.getLatestVol();
			} else {
				if (context.lastSegment.getLatestVol() > context.preCandleContext.lastSegment.getLatestVol()) {
					vol = context.lastSegment.getLatestVol() - context.preCandleContext.lastSegment.getLatestVol();
				} else {
					vol = context.lastSegment.getLatestVol() - context.firstSegment.getLatestVol();
				}
			}

			context.candle.setVol(vol);
			context.candle.setLatestVol(context.lastSegment.getLatestVol());
			context.candle.setOpenInt(context.lastSegment.getOpenInt());
			context.candle.setClose(context.lastSegment.getLatestPrice());
		}

		@Override
		public String toString() {
			return candle + "";
		}
	}
}
