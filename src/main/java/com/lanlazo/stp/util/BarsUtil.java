/*
 * Computes calendar fields and day-level indicators from bar series, with all state held in static
 * fields. A caller hands each new bar's series to update, which records it under its cycle string,
 * sets the current cycle, rolls every named helper series of that cycle forward by one slot and
 * then refreshes the shared day indicators. Methods without a Cycle argument read the series of
 * whichever cycle update saw last. Overloads taking a Cycle read that cycle's series and throw
 * IllegalArgumentException if update never received it. Day indicators keep per-bar history in
 * helper series that are created on first use and keyed by cycle and method.
 */
package com.lanlazo.stp.util;

import com.lanlazo.stp.market.BarSeries;
import com.lanlazo.stp.market.Cycle;
import com.lanlazo.stp.market.Unit;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

public class BarsUtil {

	/**
	 * Capacity passed to each new helper series, and the number of seed copies written into it so
	 * that reads at past offsets find a defined value from the first bar on.
	 */
	private final static int defaultSeriesSize = 500;
	/**
	 * One bar series per cycle, keyed by cycle.toString(). A later update for the same cycle
	 * string replaces the earlier series.
	 */
	private static Map<String, BarSeries> barSeriesMap = new HashMap<>();
	/**
	 * Cycle from the most recent update call, read by every overload without a Cycle argument. It
	 * is null until update has run once, so calling those overloads earlier throws
	 * NullPointerException.
	 */
	private static Cycle cycle;
	/**
	 * Helper series keyed as cycle string, a dot, then method and field names. The part before the
	 * first dot must equal cycle.toString() for update to roll the series; every key built here
	 * has that shape.
	 */
	private static Map<String, IntegerSeries> staticIntegerSeries = new HashMap<>();
	private static Map<String, DoubleSeries> staticDoubleSeries = new HashMap<>();
	private static Map<String, BooleanSeries> staticBooleanSeries = new HashMap<>();
	private static Map<String, StringSeries> staticStringSeries = new HashMap<>();

	/**
	 * Get-or-create by name: the seed value only matters the first time a name is seen, and a
	 * later call with another value returns the existing series unchanged. The three methods below
	 * follow the same pattern for doubles, booleans and strings.
	 */
	private static IntegerSeries newIntegerSeries(final int value,
			final String name) {
		if (staticIntegerSeries.containsKey(name)) {
			return staticIntegerSeries.get(name);
		} else {

			final IntegerSeries integerSeries = new IntegerSeries(
					defaultSeriesSize);

			// Pre-filling means offsets such as get(1) already hold the seed on the first bars,
			// before any real value has been written there.
			for (int i = 0; i < defaultSeriesSize; i++) {
				integerSeries.add(value);
			}
			staticIntegerSeries.put(name, integerSeries);
			return integerSeries;
		}
	}

	private static DoubleSeries newDoubleSeries(final double value,
			final String name) {

		if (staticDoubleSeries.containsKey(name)) {
			return staticDoubleSeries.get(name);
		} else {
			final DoubleSeries doubleSeries = new DoubleSeries(
					defaultSeriesSize);
			for (int i = 0; i < defaultSeriesSize; i++) {
				doubleSeries.add(value);
			}

			staticDoubleSeries.put(name, doubleSeries);
			return doubleSeries;
		}
	}

	private static BooleanSeries newBooleanSeries(final boolean value,
			final String name) {
		if (staticBooleanSeries.containsKey(name)) {
			return staticBooleanSeries.get(name);
		} else {
			final BooleanSeries boolSeries = new BooleanSeries(
					defaultSeriesSize);
			for (int i = 0; i < defaultSeriesSize; i++) {
				boolSeries.add(value);
			}
			staticBooleanSeries.put(name, boolSeries);
			return boolSeries;
		}
	}

	private static StringSeries newStringSeries(final String value,
			final String name) {
		if (staticStringSeries.containsKey(name)) {
			return staticStringSeries.get(name);
		} else {
			final StringSeries strSeries = new StringSeries(defaultSeriesSize);
			for (int i = 0; i < defaultSeriesSize; i++) {
				strSeries.add(value);
			}
			staticStringSeries.put(name, strSeries);
			return strSeries;
		}
	}

	/**
	 * Takes the cycle from the newest bar of the series itself.
	 */
	public static void update(final BarSeries bs) {
		update(bs, bs.get().getBarCycle());
	}

	/**
	 * Must run once per new bar, before any indicator is read for that bar, because the indicators
	 * write into the slot that this call opens. Between two calls, repeated indicator calls only
	 * overwrite that same slot.
	 */
	public static void update(final BarSeries bs, final Cycle c) {
		cycle = c;
		barSeriesMap.put(cycle.toString(), bs);

		// 数值滚动
		for (Entry<String, IntegerSeries> entry : staticIntegerSeries
				.entrySet()) {
			// The roll appends a copy of each series' latest value, so the new bar starts with the
			// previous bar's value. highD, lowD and openD depend on this carry: they compare with
			// or leave the current slot as they find it. A key with no dot would make indexOf
			// return -1, and then substring would throw.
			String key = entry.getKey();
			int index = key.indexOf('.');
			String keyPeriod = key.substring(0, index);
			if (keyPeriod.equals(cycle.toString())) {
				IntegerSeries integerSeries = entry.getValue();
				integerSeries.add(integerSeries.get());
			}
		}
		for (Entry<String, DoubleSeries> entry : staticDoubleSeries.entrySet()) {
			String key = entry.getKey();
			int index = key.indexOf('.');
			String keyPeriod = key.substring(0, index);
			if (keyPeriod.equals(cycle.toString())) {
				DoubleSeries doubleSeries = entry.getValue();
				doubleSeries.add(doubleSeries.get());
			}
		}
		for (Entry<String, BooleanSeries> entry : staticBooleanSeries
				.entrySet()) {
			String key = entry.getKey();
			int index = key.indexOf('.');
			String keyPeriod = key.substring(0, index);
			if (keyPeriod.equals(cycle.toString())) {
				BooleanSeries booleanSeries = entry.getValue();
				booleanSeries.add(booleanSeries.get());
			}
		}
		for (Entry<String, StringSeries> entry : staticStringSeries.entrySet()) {
			String key = entry.getKey();
			int index = key.indexOf('.');
			String keyPeriod = key.substring(0, index);
			if (keyPeriod.equals(cycle.toString())) {
				StringSeries stringSeries = entry.getValue();
				stringSeries.add(stringSeries.get());
			}
		}

		// 更新公共指标
		barsSinceToday();
		// These calls write this bar's slot in the default helper series even when the strategy
		// never asks for the values. If a bar were skipped, the slot would keep only the rolled
		// copy, and day counts would stop advancing. nthCon(false, 0) counts the bar as not
		// meeting the condition, and a later call with true on the same bar overwrites that.
		closeD(0);
		openD(0);
		highD(0);
		lowD(0);
		volD(0);
		openIntD(0);
		nthCon(false, 0);

	}

	public static int date() {
		return date(0);
	}

	public static int date(final Cycle cycle) {
		return date(0, cycle);
	}

	/**
	 * index counts back from the newest bar, so 0 is the current bar and 1 the bar before it.
	 * Fields come from Calendar.getInstance, so they follow the JVM's default time zone. The
	 * result packs year*10000 + month*100 + day: month 5 and day 16 add 516 to year*10000.
	 */
	public static int date(final int index) {
		final Calendar calendar = Calendar.getInstance();
		calendar.setTime(barSeriesMap.get(cycle.toString()).get(index)
				.getBeginTime());

		int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so January reads as 0.
		int month = calendar.get(Calendar.MONTH) + 1;
		int date = calendar.get(Calendar.DATE);
		return year * 10000 + month * 100 + date;// 例如 20170516
	}

	/**
	 * Same as date(index), except that it reads the given cycle's series and first rejects a cycle
	 * that update never registered.
	 */
	public static int date(final int index, final Cycle cycle) {

		if (!(barSeriesMap.containsKey(cycle.toString()))) {
			throw new IllegalArgumentException("无效的K线周期");
		}

		final Calendar calendar = Calendar.getInstance();
		calendar.setTime(barSeriesMap.get(cycle.toString()).get(index)
				.getBeginTime());

		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		int date = calendar.get(Calendar.DATE);
		return year * 10000 + month * 100 + date;// 例如 20170516
	}

	// 返回 0.HHmmssSSS 形式的小数，例如 15点40分41秒800毫秒 为 0.1540418
	public static double time() {
		return time(0);
	}

	public static double time(final Cycle cycle) {
		return time(0, cycle);
	}

	/**
	 * Packs the fields into an int and then scales it down. For 9:05:00.000 that gives 9*10000000
	 * + 5*100000 = 90500000, divided by 1e9 is 0.0905. The largest value, 23:59:59.999, is
	 * 235959999, which fits in an int.
	 */
	public static double time(final int index) {

		final Calendar calendar = Calendar.getInstance();
		calendar.setTime(barSeriesMap.get(cycle.toString()).get(index)
				.getBeginTime());

		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		int second = calendar.get(Calendar.SECOND);
		int milliSecond = calendar.get(Calendar.MILLISECOND);
		int x = hour * 10000000 + minute * 100000 + second * 1000 + milliSecond;
		double temp = (double) x;
		return temp / (double) 1000000000;
	}

	/**
	 * Cycle-checked variant of time(index), with the same packing.
	 */
	public static double time(final int index, final Cycle cycle) {

		if (!(barSeriesMap.containsKey(cycle.toString()))) {
			throw new IllegalArgumentException("无效的K线周期");
		}

		final Calendar calendar = Calendar.getInstance();
		calendar.setTime(barSeriesMap.get(cycle.toString()).get(index)
				.getBeginTime());

		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		int second = calendar.get(Calendar.SECOND);
		int milliSecond = calendar.get(Calendar.MILLISECOND);
		int x = hour * 10000000 + minute * 100000 + second * 1000 + milliSecond;
		double temp = (double) x;
		return temp / (double) 1000000000;
	}

	public static int day() {
		return day(0);
	}

	public static int day(final Cycle cycle) {
		return day(0, cycle);
	}

	/**
	 * Day of month, 1 to 31, the same as the last two digits of date(index).
	 */
	public static int day(final int index) {
		final Calendar calendar = Calendar.getInstance();
		calendar.setTime(barSeriesMap.get(cycle.toString()).get(index)
				.getBeginTime());

		return calendar.get(Calendar.DAY_OF_MONTH);
	}

	public static int day(final int index, final Cycle cycle) {
		if (!(barSeriesMap.containsKey(cycle.toString()))) {
			throw new IllegalArgumentException("无效的K线周期");
		}

		final Calendar calendar = Calendar.getInstance();
		calendar.setTime(barSeriesMap.get(cycle.toString()).get(index)
				.getBeginTime());

		return calendar.get(Calendar.DAY_OF_MONTH);
	}

	public static int second() {
		return second(0);
	}

	public static int second(final Cycle cycle) {
		return second(0, cycle);
	}

	/**
	 * Seconds field, 0 to 59, of the bar's begin time.
	 */
	public static int second(final int index) {
		final Calendar calendar = Calendar.getInstance();
		calendar.setTime(barSeriesMap.get(cycle.toString()).get(index)
				.getBeginTime());

		return calendar.get(Calendar.SECOND);
	}

	public static int second(final int index, final Cycle cycle) {
		if (!(barSeriesMap.containsKey(cycle.toString()))) {
			throw new IllegalArgumentException("无效的K线周期");
		}

		final Calendar calendar = Calendar.getInstance();
		calendar.setTime(barSeriesMap.get(cycle.toString()).get(index)
				.getBeginTime());

		return calendar.get(Calendar.SECOND);
	}

	public static int hour() {
		return hour(0);
	}

	public static int hour(final Cycle cycle) {
		return hour(0, cycle);
	}

	/**
	 * HOUR_OF_DAY gives 0 to 23, so evening bars read 18 or more; trueDate relies on this.
	 */
	public static int hour(final int index) {
		final Calendar calendar = Calendar.getInstance();
		calendar.setTime(barSeriesMap.get(cycle.toString()).get(index)
				.getBeginTime());

		return calendar.get(Calendar.HOUR_OF_DAY);
	}

	public static int hour(final int index, final Cycle cycle) {
		if (!(barSeriesMap.containsKey(cycle.toString()))) {
			throw new IllegalArgumentException("无效的K线周期");
		}

		final Calendar calendar = Calendar.getInstance();
		calendar.setTime(barSeriesMap.get(cycle.toString()).get(index)
				.getBeginTime());

		return calendar.get(Calendar.HOUR_OF_DAY);
	}

	public static int minute() {
		return minute(0);
	}

	public static int minute(final Cycle cycle) {
		return minute(0, cycle);
	}

	/**
	 * Minute field, 0 to 59, of the bar's begin time.
	 */
	public static int minute(final int index) {
		final Calendar calendar = Calendar.getInstance();
		calendar.setTime(barSeriesMap.get(cycle.toString()).get(index)
				.getBeginTime());

		return calendar.get(Calendar.MINUTE);
	}

	public static int minute(final int index, final Cycle cycle) {
		if (!(barSeriesMap.containsKey(cycle.toString()))) {
			throw new IllegalArgumentException("无效的K线周期");
		}

		final Calendar calendar = Calendar.getInstance();
		calendar.setTime(barSeriesMap.get(cycle.toString()).get(index)
				.getBeginTime());

		return calendar.get(Calendar.MINUTE);
	}

	public static int month() {
		return month(0);
	}

	public static int month(final Cycle cycle) {
		return month(0, cycle);
	}

	/**
	 * 1 to 12 after adding 1 to Calendar's zero-based month.
	 */
	public static int month(final int index) {
		final Calendar calendar = Calendar.getInstance();
		calendar.setTime(barSeriesMap.get(cycle.toString()).get(index)
				.getBeginTime());

		return calendar.get(Calendar.MONTH) + 1;
	}

	public static int month(final int index, final Cycle cycle) {
		if (!(barSeriesMap.containsKey(cycle.toString()))) {
			throw new IllegalArgumentException("无效的K线周期");
		}

		final Calendar calendar = Calendar.getInstance();
		calendar.setTime(barSeriesMap.get(cycle.toString()).get(index)
				.getBeginTime());

		return calendar.get(Calendar.MONTH) + 1;
	}

	public static int weekday() {
		return weekday(0);
	}

	public static int weekday(final Cycle cycle) {
		return weekday(0, cycle);
	}

	/**
	 * Calendar.DAY_OF_WEEK numbering: 1 is Sunday and 7 is Saturday. trueDate's offsets use these
	 * numbers.
	 */
	public static int weekday(final int index) {
		final Calendar calendar = Calendar.getInstance();
		calendar.setTime(barSeriesMap.get(cycle.toString()).get(index)
				.getBeginTime());

		return calendar.get(Calendar.DAY_OF_WEEK);
	}

	public static int weekday(final int index, final Cycle cycle) {
		if (!(barSeriesMap.containsKey(cycle.toString()))) {
			throw new IllegalArgumentException("无效的K线周期");
		}

		final Calendar calendar = Calendar.getInstance();
		calendar.setTime(barSeriesMap.get(cycle.toString()).get(index)
				.getBeginTime());

		return calendar.get(Calendar.DAY_OF_WEEK);
	}

	public static int year() {
		return year(0);
	}

	public static int year(final Cycle cycle) {
		return year(0, cycle);
	}

	/**
	 * Four-digit calendar year of the bar's begin time, in the default time zone.
	 */
	public static int year(final int index) {
		final Calendar calendar = Calendar.getInstance();
		calendar.setTime(barSeriesMap.get(cycle.toString()).get(index)
				.getBeginTime());

		return calendar.get(Calendar.YEAR);
	}

	public static int year(final int index, final Cycle cycle) {
		if (!(barSeriesMap.containsKey(cycle.toString()))) {
			throw new IllegalArgumentException("无效的K线周期");
		}

		final Calendar calendar = Calendar.getInstance();
		calendar.setTime(barSeriesMap.get(cycle.toString()).get(index)
				.getBeginTime());

		return calendar.get(Calendar.YEAR);
	}

	/**
	 * Averages one day-level field over the last length days, today included. datatype 1 to 6
	 * picks close, open, high, low, volume or open interest. Any other datatype leaves value at 0,
	 * so the result is 0. length 0 skips the loop and gives 0/0, which is NaN. For day closes 10,
	 * 11 and 12 with length 3, the result is 33/3 = 11. Each xD(i) call also rewrites today's
	 * helper slot, which does no harm, because it rebuilds that slot from the previous one.
	 */
	public static double averageD(final int datatype, final int length) {

		double sum = 0;
		double value = 0;

		// Walks from the oldest requested day to today. The first day without enough history
		// yields NaN, and the method returns NaN at once rather than averaging a partial set.
		for (int i = length - 1; i >= 0; i--) {
			if (datatype == 1) {
				value = closeD(i);
			} else if (datatype == 2) {
				value = openD(i);
			} else if (datatype == 3) {
				value = highD(i);
			} else if (datatype == 4) {
				value = lowD(i);
			} else if (datatype == 5) {
				value = volD(i);
			} else if (datatype == 6) {
				value = openIntD(i);
			}
			if (Double.isNaN(value)) {
				return Double.NaN;
			}
			sum += value;
		}

		return sum / length;
	}

	/**
	 * Same average, read through the Cycle overloads, so it uses that cycle's own helper series
	 * and leaves the static cycle unchanged.
	 */
	public static double averageD(final int datatype, final int length,
			final Cycle cycle) {

		if (!(barSeriesMap.containsKey(cycle.toString()))) {
			throw new IllegalArgumentException("无效的K线周期");
		}

		double sum = 0;
		double value = 0;

		for (int i = length - 1; i >= 0; i--) {
			if (datatype == 1) {
				value = closeD(i, cycle);
			} else if (datatype == 2) {
				value = openD(i, cycle);
			} else if (datatype == 3) {
				value = highD(i, cycle);
			} else if (datatype == 4) {
				value = lowD(i, cycle);
			} else if (datatype == 5) {
				value = volD(i, cycle);
			} else if (datatype == 6) {
				value = openIntD(i, cycle);
			}
			if (Double.isNaN(value)) {
				return Double.NaN;
			}
			sum += value;
		}
		return sum / length;
	}

	/*
	 * 开盘价大于0时，取最新K线高开低收四个价格的平均值，否则取收盘价、最高价、最低价三个价格的平均值
	 */
	public static double avgPrice() {
		// With open 10, close 11, high 12 and low 9 the result is 42/4 = 10.5. If open were 0, it
		// would be (11+12+9)/3 ≈ 10.667.
		final BarSeries bs = barSeriesMap.get(cycle.toString());
		if (bs.open() > 0) {
			return (bs.close() + bs.open() + bs.high() + bs.low()) / 4.0;
		}
		return (bs.close() + bs.high() + bs.low()) / 3.0;
	}

	public static double avgPrice(final Cycle cycle) {

		if (!(barSeriesMap.containsKey(cycle.toString()))) {
			throw new IllegalArgumentException("无效的K线周期");
		}
		final BarSeries bs = barSeriesMap.get(cycle.toString());
		if (bs.open() > 0) {
			return (bs.close() + bs.open() + bs.high() + bs.low()) / 4.0;
		}
		return (bs.close() + bs.high() + bs.low()) / 3.0;
	}

	/**
	 * rebars stores, for each bar, its 0-based position within its trading day. Bars at 9:00, 9:05
	 * and 9:10 of one trading day read 0, 1 and 2, and the count resets to 0 when trueDate
	 * changes. The count is returned as a double.
	 */
	public static double barsSinceToday() {
		// Determines the number of bars back to the beginning of today, where
		// today is determined by trueDate.
		// This function will return zero when the first bar of today occurs.

		// BarsSinceToday 返回当天开始的第一个bar到现在当执行到现在到时候，总共有多少个bar
		final IntegerSeries rebars = newIntegerSeries(0, cycle
				+ ".barsSinceToday.rebars");
		final int cbindex = barSeriesMap.get(cycle.toString()).get().getIndex();
		// The && short-circuit skips trueDate(1) on the bar with index 0, which has no earlier bar
		// to read.
		if (cbindex != 0 && trueDate(0) == trueDate(1)) {
			rebars.set(rebars.get(1) + 1);
		} else {
			rebars.set(0);
		}
		return rebars.get();
	}

	/**
	 * Same count, but kept in helper series keyed by the given cycle; the static cycle is
	 * untouched.
	 */
	public static double barsSinceToday(final Cycle cycle) {
		if (!(barSeriesMap.containsKey(cycle.toString()))) {
			throw new IllegalArgumentException("无效的K线周期");
		}
		final IntegerSeries rebars = newIntegerSeries(0, cycle
				+ ".barsSinceToday.rebars");
		final int cbindex = barSeriesMap.get(cycle.toString()).get().getIndex();
		if (cbindex != 0 && trueDate(0, cycle) == trueDate(1, cycle)) {
			rebars.set(rebars.get(1) + 1);
		} else {
			rebars.set(0);
		}
		return rebars.get();
	}

	/**
	 * barcnt holds, per bar, the 1-based count of bars so far in that bar's trading day. dayclose
	 * holds each bar's close, so a day's last bar carries that day's close. daysago is a double;
	 * the loop runs while i <= daysago, so 1.5 acts like 1.
	 */
	public static double closeD(final double daysago) {
		final IntegerSeries barcnt = newIntegerSeries(0, cycle
				+ ".closeD.barcnt");
		final DoubleSeries dayclose = newDoubleSeries(0,
				cycle + ".closeD.dayclose");
		int nindex = 0;
		final int cbindex = barSeriesMap.get(cycle.toString()).get().getIndex();
		// Same trading day as the previous bar: extend that bar's count. Otherwise this bar starts
		// a new day at 1.
		if (cbindex != 0 && trueDate(0) == trueDate(1)) {
			barcnt.set(barcnt.get(1) + 1);

		} else {
			barcnt.set(1);
		}
		dayclose.set(barSeriesMap.get(cycle.toString()).close());
		if (daysago == 0) {
			return dayclose.get();
		}
		// Skips whole days by their counts. With 3 bars today, 4 yesterday and 5 the day before,
		// daysago 1 sets nindex to 3, the last bar of yesterday. For daysago 2, j becomes 3,
		// barcnt.get(3) is 4, and nindex becomes 7, the last bar of the day before.
		int j = 0;
		for (int i = 1; i <= daysago; i++) {
			if (i > 1) {
				j += barcnt.get(j);
			}
			// j is the offset where the day being skipped ends. Once it passes the current bar's
			// index, the walk has left the series and the result is NaN.
			if (j > cbindex) {
				return Double.NaN;
			}
			nindex += barcnt.get(j);
		}
		return dayclose.get(nindex);

	}

	/**
	 * Cycle-checked copy of closeD, keeping its counts under the given cycle's keys.
	 */
	public static double closeD(final double daysago, final Cycle cycle) {
		if (!(barSeriesMap.containsKey(cycle.toString()))) {
			throw new IllegalArgumentException("无效的K线周期");
		}
		final IntegerSeries barcnt = newIntegerSeries(0, cycle
				+ ".closeD.barcnt");
		final DoubleSeries dayclose = newDoubleSeries(0,
				cycle + ".closeD.dayclose");
		int nindex = 0;
		final int cbindex = barSeriesMap.get(cycle.toString()).get().getIndex();
		if (cbindex != 0 && trueDate(0, cycle) == trueDate(1, cycle)) {
			barcnt.set(barcnt.get(1) + 1);

		} else {
			barcnt.set(1);
		}
		dayclose.set(barSeriesMap.get(cycle.toString()).close());
		if (daysago == 0) {
			return dayclose.get();
		}
		int j = 0;
		for (int i = 1; i <= daysago; i++) {
			if (i > 1) {
				j += barcnt.get(j);
			}
			if (j > cbindex) {
				return Double.NaN;
			}
			nindex += barcnt.get(j);
		}
		return dayclose.get(nindex);

	}

	/**
	 * Returns the highest price reached on the specified day (daysago denotes
	 * the number of days back, where 0 refers to "today"), or NaN if there is
	 * not enough data.
	 */
	public static double highD(final double daysago) {
		// dayhigh is a running maximum within the trading day, reset on a day's first bar. It uses
		// the same barcnt walk as closeD to reach earlier days.
		final IntegerSeries barcnt = newIntegerSeries(0, cycle
				+ ".highD.barcnt");
		final DoubleSeries dayhigh = newDoubleSeries(0, cycle
				+ ".highD.dayhigh");
		int nindex = 0;
		final int cbindex = barSeriesMap.get(cycle.toString()).get().getIndex();
		if (cbindex != 0 && trueDate(0) == trueDate(1)) {
			barcnt.set(barcnt.get(1) + 1);
			// dayhigh.get() here is the previous bar's maximum, carried forward by update's roll.
			// Highs 10, 12 and 11 give 10, 12 and 12. Calling again on the same bar changes
			// nothing, since high is no longer greater.
			if (barSeriesMap.get(cycle.toString()).high() > dayhigh.get()) {
				dayhigh.set(barSeriesMap.get(cycle.toString()).high());
			}

		} else {
			// First bar of a trading day: the maximum restarts from this bar's high.
			barcnt.set(1);
			dayhigh.set(barSeriesMap.get(cycle.toString()).high());
		}
		if (daysago == 0) {
			return dayhigh.get();
		}
		int j = 0;
		for (int i = 1; i <= daysago; i++) {
			if (i > 1) {
				j += barcnt.get(j);
			}
			if (j > cbindex) {
				return Double.NaN;
			}
			nindex += barcnt.get(j);
		}
		return dayhigh.get(nindex);
	}

	/**
	 * Cycle-checked copy of highD under the given cycle's keys.
	 */
	public static double highD(final double daysago, final Cycle cycle) {
		if (!(barSeriesMap.containsKey(cycle.toString()))) {
			throw new IllegalArgumentException("无效的K线周期");
		}
		final IntegerSeries barcnt = newIntegerSeries(0, cycle
				+ ".highD.barcnt");
		final DoubleSeries dayhigh = newDoubleSeries(0, cycle
				+ ".highD.dayhigh");
		int nindex = 0;
		final int cbindex = barSeriesMap.get(cycle.toString()).get().getIndex();
		if (cbindex != 0 && trueDate(0, cycle) == trueDate(1, cycle)) {
			barcnt.set(barcnt.get(1) + 1);
			if (barSeriesMap.get(cycle.toString()).high() > dayhigh.get()) {
				dayhigh.set(barSeriesMap.get(cycle.toString()).high());
			}

		} else {
			barcnt.set(1);
			dayhigh.set(barSeriesMap.get(cycle.toString()).high());
		}
		if (daysago == 0) {
			return dayhigh.get();
		}
		int j = 0;
		for (int i = 1; i <= daysago; i++) {
			if (i > 1) {
				j += barcnt.get(j);
			}
			if (j > cbindex) {
				return Double.NaN;
			}
			nindex += barcnt.get(j);
		}
		return dayhigh.get(nindex);
	}

	/**
	 * Running minimum within the trading day, the mirror of highD. Lows 9, 8 and 8.5 give 9, 8 and
	 * 8, and the carried value from update's roll serves as the comparison base.
	 */
	public static double lowD(final double daysago) {
		final IntegerSeries barcnt = newIntegerSeries(0, cycle + ".lowD.barcnt");
		final DoubleSeries daylow = newDoubleSeries(0, cycle + ".lowD.daylow");
		int nindex = 0;
		final int cbindex = barSeriesMap.get(cycle.toString()).get().getIndex();
		if (cbindex != 0 && trueDate(0) == trueDate(1)) {
			barcnt.set(barcnt.get(1) + 1);
			if (barSeriesMap.get(cycle.toString()).low() < daylow.get()) {
				daylow.set(barSeriesMap.get(cycle.toString()).low());
			}

		} else {
			barcnt.set(1);
			daylow.set(barSeriesMap.get(cycle.toString()).low());
		}
		if (daysago == 0) {
			return daylow.get();
		}
		int j = 0;
		for (int i = 1; i <= daysago; i++) {
			if (i > 1) {
				j += barcnt.get(j);
			}
			if (j > cbindex) {
				return Double.NaN;
			}
			nindex += barcnt.get(j);
		}
		return daylow.get(nindex);
	}

	/**
	 * Cycle-checked copy of lowD under the given cycle's keys.
	 */
	public static double lowD(final double daysago, final Cycle cycle) {
		if (!(barSeriesMap.containsKey(cycle.toString()))) {
			throw new IllegalArgumentException("无效的K线周期");
		}
		final IntegerSeries barcnt = newIntegerSeries(0, cycle + ".lowD.barcnt");
		final DoubleSeries daylow = newDoubleSeries(0, cycle + ".lowD.daylow");
		int nindex = 0;
		final int cbindex = barSeriesMap.get(cycle.toString()).get().getIndex();
		if (cbindex != 0 && trueDate(0, cycle) == trueDate(1, cycle)) {
			barcnt.set(barcnt.get(1) + 1);
			if (barSeriesMap.get(cycle.toString()).low() < daylow.get()) {
				daylow.set(barSeriesMap.get(cycle.toString()).low());
			}

		} else {
			barcnt.set(1);
			daylow.set(barSeriesMap.get(cycle.toString()).low());
		}
		if (daysago == 0) {
			return daylow.get();
		}
		int j = 0;
		for (int i = 1; i <= daysago; i++) {
			if (i > 1) {
				j += barcnt.get(j);
			}
			if (j > cbindex) {
				return Double.NaN;
			}
			nindex += barcnt.get(j);
		}
		return daylow.get(nindex);
	}

	/**
	 * Returns how many bars back con was true for the n-th most recent time. barnums counts bars
	 * since con was last true (0 on such a bar), and preconindex on a con bar stores the distance
	 * to the con bar before it. All callers share these two series per cycle, so one condition is
	 * tracked per cycle.
	 */
	public static int nthCon(final boolean con, final double n) {

		final DoubleSeries preconindex = newDoubleSeries(0, cycle
				+ ".NthCon.preconindex");
		final IntegerSeries barnums = newIntegerSeries(0, cycle
				+ ".NthCon.barnums");
		int rebars = 0;

		if (con) {
			barnums.set(0);
			// On a con bar, the previous bar's count plus one is the distance back to the earlier
			// con bar. With con true at bars t0 and t3, bar t3 stores 3.
			preconindex.set(barnums.get(1) + 1);
		} else {
			barnums.set(barnums.get(1) + 1);
			// On other bars, preconindex copies the distance to the latest con bar.
			preconindex.set(barnums.get());
		}
		rebars = barnums.get();
		// Hops from con bar to con bar. At t5 with con true at t0 and t3, rebars starts at 2 (t3).
		// For n = 2 it adds preconindex.get(2) = 3, giving 5, which is t0. An n of 1 or less
		// returns the first distance unchanged.
		for (int i = 2; i <= n; i++) {
			rebars += preconindex.get(rebars);
		}
		return rebars;
	}

	/**
	 * Cycle-checked copy of nthCon, keeping its counters under the given cycle's keys.
	 */
	public static int nthCon(final boolean con, final double n,
			final Cycle cycle) {
		if (!(barSeriesMap.containsKey(cycle.toString()))) {
			throw new IllegalArgumentException("无效的K线周期");
		}
		final DoubleSeries preconindex = newDoubleSeries(0, cycle
				+ ".NthCon.preconindex");
		final IntegerSeries barnums = newIntegerSeries(0, cycle
				+ ".NthCon.barnums");
		int rebars = 0;

		if (con) {
			barnums.set(0);
			preconindex.set(barnums.get(1) + 1);
		} else {
			barnums.set(barnums.get(1) + 1);
			preconindex.set(barnums.get());
		}
		rebars = barnums.get();
		for (int i = 2; i <= n; i++) {
			rebars += preconindex.get(rebars);
		}
		return rebars;
	}

	/**
	 * dayopen is written only on a day's first bar. Later bars of that day keep the value only
	 * through update's roll, which copies it into each new slot.
	 */
	public static double openD(final double daysago) {
		final IntegerSeries barcnt = newIntegerSeries(0, cycle
				+ ".openD.barcnt");
		final DoubleSeries dayopen = newDoubleSeries(0, cycle
				+ ".openD.dayopen");
		int nindex = 0;
		final int cbindex = barSeriesMap.get(cycle.toString()).get().getIndex();
		if (cbindex != 0 && trueDate(0) == trueDate(1)) {
			barcnt.set(barcnt.get(1) + 1);
		} else {
			barcnt.set(1);
			dayopen.set(barSeriesMap.get(cycle.toString()).open());
		}

		if (daysago == 0) {
			return dayopen.get();
		}
		int j = 0;
		for (int i = 1; i <= daysago; i++) {
			if (i > 1) {
				j += barcnt.get(j);
			}
			if (j > cbindex) {
				return Double.NaN;
			}
			nindex += barcnt.get(j);

		}
		return dayopen.get(nindex);
	}

	/**
	 * Cycle-checked copy of openD under the given cycle's keys.
	 */
	public static double openD(final double daysago, final Cycle cycle) {
		if (!(barSeriesMap.containsKey(cycle.toString()))) {
			throw new IllegalArgumentException("无效的K线周期");
		}
		final IntegerSeries barcnt = newIntegerSeries(0, cycle
				+ ".openD.barcnt");
		final DoubleSeries dayopen = newDoubleSeries(0, cycle
				+ ".openD.dayopen");
		int nindex = 0;
		final int cbindex = barSeriesMap.get(cycle.toString()).get().getIndex();
		if (cbindex != 0 && trueDate(0, cycle) == trueDate(1, cycle)) {
			barcnt.set(barcnt.get(1) + 1);
		} else {
			barcnt.set(1);
			dayopen.set(barSeriesMap.get(cycle.toString()).open());
		}

		if (daysago == 0) {
			return dayopen.get();
		}
		int j = 0;
		for (int i = 1; i <= daysago; i++) {
			if (i > 1) {
				j += barcnt.get(j);
			}
			if (j > cbindex) {
				return Double.NaN;
			}
			nindex += barcnt.get(j);

		}
		return dayopen.get(nindex);
	}

	/**
	 * Like closeD: every bar writes its open interest, so a day's last bar holds that day's final
	 * value. The barcnt walk then reaches earlier days.
	 */
	public static double openIntD(final double daysago) {

		final IntegerSeries barcnt = newIntegerSeries(0, cycle
				+ ".openIntD.barcnt");
		final DoubleSeries dayopenint = newDoubleSeries(0, cycle
				+ ".openIntD.dayopenint");

		int nindex = 0;
		final int cbindex = barSeriesMap.get(cycle.toString()).get().getIndex();
		if (cbindex != 0 && trueDate(0) == trueDate(1)) {
			barcnt.set(barcnt.get(1) + 1);
		} else {
			barcnt.set(1);
		}
		dayopenint.set(barSeriesMap.get(cycle.toString()).openInt());

		if (daysago == 0) {
			return dayopenint.get();
		}
		int j = 0;
		for (int i = 1; i <= daysago; i++) {

			if (i > 1) {
				j += barcnt.get(j);
			}
			if (j > cbindex) {
				return Double.NaN;
			}
			nindex += barcnt.get(j);
		}
		return dayopenint.get(nindex);
	}

	/**
	 * Cycle-checked copy of openIntD under the given cycle's keys.
	 */
	public static double openIntD(final double daysago, final Cycle cycle) {
		if (!(barSeriesMap.containsKey(cycle.toString()))) {
			throw new IllegalArgumentException("无效的K线周期");
		}
		final IntegerSeries barcnt = newIntegerSeries(0, cycle
				+ ".openIntD.barcnt");
		final DoubleSeries dayopenint = newDoubleSeries(0, cycle
				+ ".openIntD.dayopenint");

		int nindex = 0;
		final int cbindex = barSeriesMap.get(cycle.toString()).get().getIndex();
		if (cbindex != 0 && trueDate(0, cycle) == trueDate(1, cycle)) {
			barcnt.set(barcnt.get(1) + 1);
		} else {
			barcnt.set(1);
		}
		dayopenint.set(barSeriesMap.get(cycle.toString()).openInt());

		if (daysago == 0) {
			return dayopenint.get();
		}
		int j = 0;
		for (int i = 1; i <= daysago; i++) {

			if (i > 1) {
				j += barcnt.get(j);
			}
			if (j > cbindex) {
				return Double.NaN;
			}
			nindex += barcnt.get(j);
		}
		return dayopenint.get(nindex);
	}

	/**
	 * Maps a bar to the trading day it belongs to, packed as yyyymmdd like date. Day-unit bars
	 * keep their calendar date, while intraday bars in the evening or on a weekend move forward to
	 * the next weekday. The day indicators compare trueDate(0) with trueDate(1) to detect a new
	 * day.
	 */
	public static int trueDate(final int index) {

		int newdate = 0;
		int year;
		int month;
		int dayoffset = 0;
		int dow = 0;
		final Calendar calendar = Calendar.getInstance();
		calendar.setTime(barSeriesMap.get(cycle.toString()).get(index)
				.getBeginTime());
		if (getBarType() == Unit.DAY) {
			newdate = date(index);
		} else {

			// 18点以后的夜盘及周末归入下一个交易日
			dayoffset = 0;
			dow = calendar.get(Calendar.DAY_OF_WEEK);
			// From 18:00 on, a Friday bar (6) moves 3 days to Monday, a Saturday bar (7) moves 2
			// and any other day moves 1, so a Sunday evening also lands on Monday. Before 18:00,
			// Saturday moves 2 and Sunday moves 1, while weekdays stay.
			if (calendar.get(Calendar.HOUR_OF_DAY) >= 18) {
				if (dow == 6) {
					dayoffset = 3;
				} else if (dow == 7) {
					dayoffset = 2;
				} else {
					dayoffset = 1;
				}
			} else {
				if (dow == 7) {
					dayoffset = 2;
				} else if (dow == 1) {
					dayoffset = 1;
				}
			}

			// Calendar.add carries over month and year ends, so an evening bar on the last day of
			// a month maps to the first day of the next month.
			calendar.add(Calendar.DATE, dayoffset);
			year = calendar.get(Calendar.YEAR);
			month = calendar.get(Calendar.MONTH) + 1;
			final int date = calendar.get(Calendar.DATE);
			newdate = year * 10000 + month * 100 + date;// 例如 20170516
		}
		return newdate;
	}

	/**
	 * Cycle-checked copy of trueDate, reading that cycle's series and unit.
	 */
	public static int trueDate(final int index, final Cycle cycle) {
		if (!(barSeriesMap.containsKey(cycle.toString()))) {
			throw new IllegalArgumentException("无效的K线周期");
		}
		int newdate = 0;
		int year;
		int month;
		int dayoffset = 0;
		int dow = 0;
		final Calendar calendar = Calendar.getInstance();
		calendar.setTime(barSeriesMap.get(cycle.toString()).get(index)
				.getBeginTime());
		if (getBarType(cycle) == Unit.DAY) {
			newdate = date(index, cycle);
		} else {
			dayoffset = 0;
			dow = calendar.get(Calendar.DAY_OF_WEEK);
			if (calendar.get(Calendar.HOUR_OF_DAY) >= 18) {
				if (dow == 6) {
					dayoffset = 3;
				} else if (dow == 7) {
					dayoffset = 2;
				} else {
					dayoffset = 1;
				}
			} else {
				if (dow == 7) {
					dayoffset = 2;
				} else if (dow == 1) {
					dayoffset = 1;
				}
			}

			calendar.add(Calendar.DATE, dayoffset);
			year = calendar.get(Calendar.YEAR);
			month = calendar.get(Calendar.MONTH) + 1;
			final int date = calendar.get(Calendar.DATE);
			newdate = year * 10000 + month * 100 + date;// 例如 20170516
		}
		return newdate;
	}

	/**
	 * Unit of the static cycle; it throws NullPointerException before the first update.
	 */
	public static Unit getBarType() {
		return cycle.getUnit();
	}

	/**
	 * The argument must already be registered through update; the unit returned is read from the
	 * argument itself.
	 */
	public static Unit getBarType(final Cycle cycle) {
		if (!(barSeriesMap.containsKey(cycle.toString()))) {
			throw new IllegalArgumentException("无效的K线周期");
		}
		return cycle.getUnit();
	}

	/**
	 * The larger of this bar's high and the previous close; a tie keeps the high. It reads
	 * close(1), the previous bar's close.
	 */
	public static double trueHigh() {

		double thighvalue = barSeriesMap.get(cycle.toString()).close(1);
		if (barSeriesMap.get(cycle.toString()).high() >= barSeriesMap.get(
				cycle.toString()).close(1)) {
			thighvalue = barSeriesMap.get(cycle.toString()).high();
		}
		return thighvalue;
	}

	public static double trueHigh(final Cycle cycle) {
		if (!(barSeriesMap.containsKey(cycle.toString()))) {
			throw new IllegalArgumentException("无效的K线周期");
		}
		double thighvalue = barSeriesMap.get(cycle.toString()).close(1);
		if (barSeriesMap.get(cycle.toString()).high() >= barSeriesMap.get(
				cycle.toString()).close(1)) {
			thighvalue = barSeriesMap.get(cycle.toString()).high();
		}
		return thighvalue;
	}

	/**
	 * The smaller of this bar's low and the previous close.
	 */
	public static double trueLow() {
		double tlowvalue = barSeriesMap.get(cycle.toString()).close(1);
		if (barSeriesMap.get(cycle.toString()).low() <= barSeriesMap.get(
				cycle.toString()).close(1)) {
			tlowvalue = barSeriesMap.get(cycle.toString()).low();
		}
		return tlowvalue;
	}

	public static double trueLow(final Cycle cycle) {
		if (!(barSeriesMap.containsKey(cycle.toString()))) {
			throw new IllegalArgumentException("无效的K线周期");
		}
		double tlowvalue = barSeriesMap.get(cycle.toString()).close(1);
		if (barSeriesMap.get(cycle.toString()).low() <= barSeriesMap.get(
				cycle.toString()).close(1)) {
			tlowvalue = barSeriesMap.get(cycle.toString()).low();
		}
		return tlowvalue;
	}

	/**
	 * With no earlier bar at index 0, there is no previous close, so plain high minus low is used.
	 * Otherwise, with previous close 10, high 12 and low 11, the range is 12 - 10 = 2, which
	 * includes the gap.
	 */
	public static double trueRange() {

		if (barSeriesMap.get(cycle.toString()).get().getIndex() == 0) {
			return barSeriesMap.get(cycle.toString()).high()
					- barSeriesMap.get(cycle.toString()).low();
		}
		return (trueHigh() - trueLow());
	}

	/**
	 * Cycle-checked copy of trueRange, using the cycle-checked true high and low.
	 */
	public static double trueRange(final Cycle cycle) {
		if (!(barSeriesMap.containsKey(cycle.toString()))) {
			throw new IllegalArgumentException("无效的K线周期");
		}
		if (barSeriesMap.get(cycle.toString()).get().getIndex() == 0) {
			return barSeriesMap.get(cycle.toString()).high()
					- barSeriesMap.get(cycle.toString()).low();
		}
		return (trueHigh(cycle) - trueLow(cycle));
	}

	/**
	 * dayvol is cumulative volume within the trading day. Volumes 100, 50 and 30 give 100, 150 and
	 * 180. The value restarts at this bar's volume on a day's first bar.
	 */
	public static double volD(final double daysago) {
		final IntegerSeries barcnt = newIntegerSeries(0, cycle + ".volD.barcnt");
		final DoubleSeries dayvol = newDoubleSeries(0, cycle + ".volD.dayvol");

		int nindex = 0;
		final int cbindex = barSeriesMap.get(cycle.toString()).get().getIndex();
		if (cbindex != 0 && trueDate(0) == trueDate(1)) {
			barcnt.set(barcnt.get(1) + 1);
			// It adds to dayvol.get(1), the previous bar's total, rather than the current slot, so
			// a second call on the same bar does not count its volume twice.
			dayvol.set(dayvol.get(1)
					+ barSeriesMap.get(cycle.toString()).vol());
		} else {
			barcnt.set(1);
			dayvol.set(barSeriesMap.get(cycle.toString()).vol());
		}

		if (daysago == 0) {
			return dayvol.get();
		}
		int j = 0;
		for (int i = 1; i <= daysago; i++) {
			if (i > 1) {
				j += barcnt.get(j);
			}
			if (j > cbindex) {
				return Double.NaN;
			}
			nindex += barcnt.get(j);
		}
		return dayvol.get(nindex);
	}

	/**
	 * Cycle-checked copy of volD under the given cycle's keys.
	 */
	public static double volD(final double daysago, final Cycle cycle) {

		if (!(barSeriesMap.containsKey(cycle.toString()))) {
			throw new IllegalArgumentException("无效的K线周期");
		}

		final IntegerSeries barcnt = newIntegerSeries(0, cycle + ".volD.barcnt");
		final DoubleSeries dayvol = newDoubleSeries(0, cycle + ".volD.dayvol");
		int nindex = 0;
		final int cbindex = barSeriesMap.get(cycle.toString()).get().getIndex();
		if (cbindex != 0 && trueDate(0, cycle) == trueDate(1, cycle)) {
			barcnt.set(barcnt.get(1) + 1);
			dayvol.set(dayvol.get(1)
					+ barSeriesMap.get(cycle.toString()).vol());
		} else {
			barcnt.set(1);
			dayvol.set(barSeriesMap.get(cycle.toString()).vol());
		}

		if (daysago == 0) {
			return dayvol.get();
		}
		int j = 0;
		for (int i = 1; i <= daysago; i++) {
			if (i > 1) {
				j += barcnt.get(j);
			}
			if (j > cbindex) {
				return Double.NaN;
			}
			nindex += barcnt.get(j);
		}
		return dayvol.get(nindex);
	}

}
