package com.lanlazo.stp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanlazo.stp.TestDB;
import com.lanlazo.stp.cache.HolidayCache;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Trading times from the shipped category.xml and holidays of the trading calendar.
 */
public class TradingUtilTest {

	@BeforeClass
	public static void setUp() throws Exception {
		TestDB.fresh();
		TestDB.exec("INSERT INTO trading_calendar(year,month,day,name) VALUES(?,?,?,?)", 2025, 10, 1, "国庆节");
		HolidayCache.reload();
	}

	/** rb trades its night session first, then the three day sessions. */
	@Test
	public void tradingTimeOfCategory() {
		assertEquals("[21:00:00-23:00:00, 09:00:00-10:15:00, 10:30:00-11:30:00, 13:30:00-15:00:00]",
				ranges(TradingUtil.getTradingTimeRanges(new String[] { "rb2601" }).toString()));
	}

	/** October 1 2025 is a Wednesday in the calendar; October 11 is a Saturday; October 9 trades. */
	@Test
	public void holidayFromCalendarOrWeekend() {
		assertTrue(TradingUtil.isHoliday(20251001));
		assertTrue(TradingUtil.isHoliday(20251011));
		assertFalse(TradingUtil.isHoliday(20251009));
	}

	private static String ranges(String text) {
		return text.replaceAll("时间段 \\[start=([0-9:]+), end=([0-9:]+)\\]", "$1-$2");
	}
}
