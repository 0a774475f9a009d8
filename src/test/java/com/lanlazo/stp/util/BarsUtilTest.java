/*
 * Feeds four one-minute cu2601 bars one at a time into a series and checks the day-level values
 * that BarsUtil derives from them. The 21:00 Thursday bar and the 09:00 Friday bar count as
 * Friday's trading day, and the two afternoon bars count as Thursday's.
 */
package com.lanlazo.stp.util;

import static org.junit.Assert.assertEquals;

import com.lanlazo.stp.TestDB;
import com.lanlazo.stp.market.Bar;
import com.lanlazo.stp.market.BarCycle;
import com.lanlazo.stp.market.BarSeries;
import com.lanlazo.stp.market.Unit;

import java.text.SimpleDateFormat;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Day-level values over one-minute bars of cu2601, where the night session belongs to the next
 * trading day.
 */
public class BarsUtilTest {

	@BeforeClass
	public static void setUp() throws Exception {
		// Starts each run from a new test database.
		TestDB.fresh();
	}

	/**
	 * Bars (high, low, open, close): Thursday September 18 2025 14:58 80010/79990/80000/80005 and
	 * 14:59 80030/80000/80005/80020; Thursday night 21:00 80050/80010/80020/80040 and Friday 09:00
	 * 80045/80000/80040/80030, both of Friday's trading day.
	 */
	@Test
	public void dayValuesAcrossNightSession() throws Exception {
		BarCycle cycle = new BarCycle("cu2601", Unit.MINUTE, 1);
		BarSeries series = new BarSeries();
		String[] times = { "2025-09-18 14:58", "2025-09-18 14:59", "2025-09-18 21:00", "2025-09-19 09:00" };
		double[][] prices = { { 80010, 79990, 80000, 80005 }, { 80030, 80000, 80005, 80020 }, { 80050, 80010, 80020, 80040 },
				{ 80045, 80000, 80040, 80030 } };
		for (int i = 0; i < times.length; i++) {
			Bar bar = new Bar(prices[i][0], prices[i][1], prices[i][2], prices[i][3]);
			bar.setBarCycle(cycle);
			bar.setIndex(i);
			bar.setBeginTime(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(times[i]));
			series.add(bar);
			// Called after every add, not once at the end; the assertions then read state held by
			// BarsUtil itself, since they pass no series.
			BarsUtil.update(series);
		}
		// 20250919 is Friday, the trading day that the 21:00 and 09:00 bars belong to.
		assertEquals(20250919, BarsUtil.trueDate(1));
		assertEquals(1, BarsUtil.barsSinceToday(), 0);
		// Today's open is the 21:00 bar's 80020, and today's high is max(80050, 80045) = 80050.
		assertEquals(80020, BarsUtil.openD(0), 0);
		assertEquals(80050, BarsUtil.highD(0), 0);
		assertEquals(80020, BarsUtil.closeD(1), 0);
		// Thursday closes at 80020 with a low of min(79990, 80000) = 79990.
		assertEquals(79990, BarsUtil.lowD(1), 0);
		// 80025 is the mean of Thursday's close 80020 and Friday's latest close 80030.
		assertEquals(80025, BarsUtil.averageD(1, 2), 0);
		// On the last bar, the high is 80045, and the low of 80000 is below the previous close of
		// 80040, so the range is 80045 - 80000 = 45.
		assertEquals(45, BarsUtil.trueRange(), 0);
	}
}
