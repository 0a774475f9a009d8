/*
 * Checks MC helper functions on fixed inputs, with a fresh MC per test method since JUnit builds a
 * new test instance for each. math, text and date call pure functions. bars and
 * onceIsTrueOnTheFirstBarOnly build a BarSeries one bar at a time and hand it to the MC before
 * reading bar-based values. crossAbove compares two DoubleSeries.
 */
package com.lanlazo.stp.strategy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanlazo.stp.market.Bar;
import com.lanlazo.stp.market.BarSeries;
import com.lanlazo.stp.util.DoubleSeries;

import java.text.SimpleDateFormat;

import org.junit.Test;

/**
 * The MC helper functions that strategies call: math, text, date and bar functions. Absolute dates
 * count days from December 30 1899 (September 15 2025 is 45915); EL dates are (yyyy-1900)mmdd.
 */
public class MCTest {

	/**
	 * Tolerance for double comparisons; every expected value here is exact well within it.
	 */
	private static final double E = 1e-9;

	private final MC mc = new MC(null, null, MCTest.class.getName());

	@Test
	public void math() {
		// even and odd round away from zero, so -3 goes to -4, not -2.
		assertEquals(4, mc.even(3), E);
		assertEquals(-4, mc.even(-3), E);
		assertEquals(5, mc.odd(4), E);
		assertEquals(10, mc.combin(5, 2), E);
		// avglist averages all its arguments: (1+2+3+6)/4 = 3.
		assertEquals(3, mc.avglist(1, 2, 3, 6), E);
		assertEquals(Math.E, mc.expvalue(1), E);
		// Rounds to two decimals; 0.52485 gives 0.52 because the third decimal is 4.
		assertEquals(0.52, mc.round(0.52485, 2), E);
		assertEquals(2, mc.intportion(2.7));
	}

	@Test
	public void text() {
		// instr is 1-based: "s" is the fourth character, and 0 means not found.
		assertEquals(4, mc.instr("This", "s"));
		assertEquals(0, mc.instr("This", "sT"));
		assertEquals("3.14", mc.numtostr(3.14159, 2));
		assertEquals(42, mc.strtonum("42"));
		assertEquals("a1true", mc.text("a", 1, true));
	}

	@Test
	public void date() {
		assertEquals(45915, mc.encodedate(25, 9, 15), E);
		assertEquals("9/15/2025", mc.datetostring(45915));
		assertEquals("1250915", mc.juliantodate(45915));
		assertEquals(9, mc.monthfromdatetime(45915));
		assertEquals(2025, mc.yearfromdatetime(45915));
		assertEquals(1, mc.dayofweek(1250915));
		// The .75 fraction of the day is 18:00, returned as HHMM 1800.
		assertEquals(1800, mc.datetime2eltime(45915.75), E);
		// 03:04:05 pm is 15:04:05, returned as HHMMSS / 1,000,000 = 0.150405.
		assertEquals(0.150405, mc.stringtotime("03:04:05 pm"), E);
	}

	/**
	 * Two bars of cu2601: Thursday September 18 2025 21:00 and Friday 09:00. month() counts from 0
	 * and year() from 1900.
	 */
	@Test
	public void bars() throws Exception {
		BarSeries series = new BarSeries();
		String[] times = { "2025-09-18 21:00", "2025-09-19 09:00" };
		for (int i = 0; i < times.length; i++) {
			// The fourth argument is the close: 80005 for the first bar and 80015 for the second,
			// read back newest first at the end.
			Bar bar = new Bar(80010 + i * 10, 79990 + i * 10, 80000 + i * 10, 80005 + i * 10);
			bar.setBeginTime(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(times[i]));
			series.add(bar);
			// Handed over after every add, so the MC always sees the series as grown so far.
			mc.setBarSeries(series);
		}
		assertEquals(8, mc.month());
		assertEquals(125, mc.year());
		assertEquals(mc.friday(), mc.weekday());
		// The last bar begins at 09:00, which is 9 × 60 = 540 minutes.
		assertEquals(540, mc.lastcalcmmtime(), E);
		assertEquals(80015, mc.close.get(), E);
		assertEquals(80005, mc.close.get(1), E);
	}

	/** num1 5, 3, 2 against num2 4, 3, 4 (newest first): equal at 1 bar back, below at 2. */
	@Test
	public void crossAbove() {
		DoubleSeries num1 = new DoubleSeries();
		DoubleSeries num2 = new DoubleSeries();
		// Values are added oldest first, so index 0 is the last one added.
		for (double v : new double[] { 2, 3, 5 }) {
			num1.add(v);
		}
		for (double v : new double[] { 4, 3, 4 }) {
			num2.add(v);
		}
		assertTrue(mc.crossabove(num1, num2));
	}

	/** once() is true on the first bar only. */
	@Test
	public void onceIsTrueOnTheFirstBarOnly() throws Exception {
		BarSeries series = new BarSeries();
		String[] times = { "2025-09-18 21:00", "2025-09-18 21:01", "2025-09-18 21:02" };
		for (int i = 0; i < times.length; i++) {
			Bar bar = new Bar(80010 + i * 10, 79990 + i * 10, 80000 + i * 10, 80005 + i * 10);
			bar.setBeginTime(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(times[i]));
			series.add(bar);
			mc.setBarSeries(series);
			// once() is called after each bar is added and must be true for the first bar only.
			assertEquals("bar " + i, i == 0, mc.once());
		}
	}
}
