package com.lanlazo.stp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanlazo.stp.TestDB;
import com.lanlazo.stp.cache.HolidayCache;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Trading-day counts around the 2025 National Day holiday (October 1 to 8) of the trading calendar.
 */
public class QDMTest {

	@BeforeClass
	public static void setUp() throws Exception {
		TestDB.fresh();
		for (int day = 1; day <= 8; day++) {
			TestDB.exec("INSERT INTO trading_calendar(year,month,day,name) VALUES(?,?,?,?)", 2025, 10, day, "国庆节");
		}
		HolidayCache.reload();
	}

	/** Counting the given day as the first: the 3rd trading day from September 30 is October 10. */
	@Test
	public void countTradingDaysAcrossHoliday() {
		assertEquals(20251010, QDM.addTradingDay(20250930, 3));
		assertEquals(20250929, QDM.subTradingDay(20251009, 3));
		assertTrue(QDM.lawHoliday(20251004));
		assertFalse(QDM.lawHoliday(20251011));
	}

	/** Seconds and three-digit milliseconds of the epoch, a leading zero kept. */
	@Test
	public void quotaTimeKeepsTheMillisecondsZeros() {
		assertEquals("1363155601.005", QDM.createQuotaTime("20130313 14:20:01.005"));
	}
}
