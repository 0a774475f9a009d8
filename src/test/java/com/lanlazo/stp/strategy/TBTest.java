/*
 * Checks the TB helper functions against hand-worked values. The math, text and date functions run
 * on a TB with no strategy, and the bar functions on a series fed one bar at a time.
 * barssinceentry and the bar cycle queries run on a TB over a TemplateStrategy, for which the
 * database is made fresh first.
 */
package com.lanlazo.stp.strategy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lanlazo.stp.TestDB;
import com.lanlazo.stp.market.Bar;
import com.lanlazo.stp.market.BarSeries;

import java.text.SimpleDateFormat;

import org.junit.Test;

/**
 * The TB helper functions that strategies call: math, text, date and bar functions.
 */
public class TBTest {

	private static final double E = 1e-9;

	private final TB tb = new TB(null, null, TBTest.class.getName());

	@Test
	public void math() {
		assertEquals(3456.23, tb.round(3456.2345, 2), E);
		// A negative digit count rounds left of the point: 3456.2345 to hundreds gives 3500.
		assertEquals(3500, tb.round(3456.2345, -2), E);
		assertEquals(2.35, tb.round(2.345, 2), E);
		// ceiling and floor go to multiples of 3: 7 becomes 9 and 6.
		assertEquals(9, tb.ceiling(7, 3), E);
		assertEquals(6, tb.floor(7, 3), E);
		assertEquals(1, tb.mod(7, 3), E);
		assertEquals(120, tb.fact(5), E);
		assertEquals(3, tb.log(8, 2), E);
	}

	@Test
	public void text() {
		assertEquals("ab", tb.left("abcdefg", 2));
		// The start 2 counts from zero, a0 b1 c2, so three characters from c give cde.
		assertEquals("cde", tb.mid("abcdefg", 2, 3));
		assertEquals("fg", tb.right("abcdefg", 2));
		assertEquals(-12, tb.value("-12"));
	}

	/** Dates are yyyyMMdd numbers and date-times yyyyMMdd.HHmmss. February 29 2012 was a Wednesday. */
	@Test
	public void date() {
		// Three days after January 30 crosses the month end: 31, February 1, February 2.
		assertEquals(20130202, tb.dateadd(20130130, 3));
		// The first date minus the second: two days.
		assertEquals(2, tb.datediff(20130103, 20130101));
		assertEquals(20120229, tb.makedate(2012, 2, 29));
		assertEquals(20120229.151155, tb.stringtodatetime("2012-02-29 15:11:55"), E);
		assertEquals("2012-02-29 15:11:55", tb.datetimetostring(20120229.151155));
		assertEquals(15, tb.hourfromdatetime(20120229.155940));
		assertEquals(11, tb.minuefromdatetime(20120229.151155));
		assertEquals(3, tb.weekdayfromdatetime(20120229.151155));
		// From 09:30:00 to 10:15:00 is 45 minutes, that is 2700 seconds.
		assertEquals(2700, tb.timediff(0.093000, 0.101500));
	}

	/**
	 * Three bars of cu2601, fed one by one from the first: Thursday September 18 2025 14:59 and
	 * 21:00, then Friday 09:00. Index 0 is the newest bar.
	 */
	@Test
	public void bars() throws Exception {
		BarSeries series = new BarSeries();
		String[] times = { "2025-09-18 14:59", "2025-09-18 21:00", "2025-09-19 09:00" };
		for (int i = 0; i < times.length; i++) {
			// As the asserts below show, the first argument is the high and the last the close:
			// bar i has high 80010 + 10i and close 80005 + 10i, so the newest close is 80025.
			Bar bar = new Bar(80010 + i * 10, 79990 + i * 10, 80000 + i * 10, 80005 + i * 10);
			bar.setBeginTime(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(times[i]));
			series.add(bar);
			// Set again after each add, as a strategy sees the series grow.
			tb.setBarSeries(series);
		}
		assertEquals(3, tb.barcount());
		assertEquals(80025, tb.close(), E);
		assertEquals(80015, tb.close(1), E);
		// The offset 1.6 rounds to 2, the oldest bar, whose high is 80010; offset 1 would give
		// 80020.
		assertEquals(80010, tb.high(1.6), E);
		assertEquals(80015, tb.close.get(1), E);
		assertEquals(20250919, tb.date());
		assertEquals(21, tb.hour(1));
		// 09:00 is written as HHmmss after the point, 0.0900.
		assertEquals(0.09, tb.time(), E);
		assertEquals(tb.friday(), tb.weekday());
	}

	/** Six bars of one day: long at bar 1, flat at bar 2, long again at bar 4; bar 5 is 1 bar after that entry. */
	@Test
	public void barsSinceEntryCountsFromTheEntryOfTheCurrentPosition() throws Exception {
		// a strategy reads the database when it is created
		TestDB.fresh();
		// The position changes only through these two overrides, and getMarketPosition reports its
		// sign.
		TB tb = new TB(new TemplateStrategy() {
			private static final long serialVersionUID = 1L;
			int position;

			@Override
			public int buy(int vol, double price, long waitMillis) {
				position += vol;
				return vol;
			}

			@Override
			public int sellToClose(int vol, double price, long waitMillis) {
				position -= vol;
				return vol;
			}

			@Override
			public int getMarketPosition() {
				return Integer.signum(position);
			}
		}, null, TBTest.class.getName());
		BarSeries series = new BarSeries();
		for (int i = 0; i < 6; i++) {
			Bar bar = new Bar(80010 + i * 10, 79990 + i * 10, 80000 + i * 10, 80005 + i * 10);
			bar.setBeginTime(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2025-09-19 09:0" + i));
			bar.setIndex(i);
			series.add(bar);
			tb.setBarSeries(series);
			// The long entered at bar 1 must not count once bar 2 has closed it: from bar 4 to bar
			// 5 is one bar, not four.
			if (i == 1 || i == 4) {
				tb.buy(1);
			} else if (i == 2) {
				tb.sell(1);
			}
		}
		assertEquals(1, tb.barssinceentry(), E);
	}

	@Test
	public void withNoBarCycleTheIntervalIsOneAndThereIsNoBarType() throws Exception {
		TestDB.fresh();
		TB tb = new TB(new TemplateStrategy(), null, TBTest.class.getName());
		assertEquals(1, tb.barinterval());
		assertNull(tb.bartype());
	}
}
