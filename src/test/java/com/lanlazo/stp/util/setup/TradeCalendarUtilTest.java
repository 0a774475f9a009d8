package com.lanlazo.stp.util.setup;

import static org.junit.Assert.assertEquals;

import com.lanlazo.stp.TestDB;
import com.lanlazo.stp.cache.HolidayCache;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Trading days around the 2025 National Day holiday (October 1 to 8) of the trading calendar.
 */
public class TradeCalendarUtilTest {

	@BeforeClass
	public static void setUp() throws Exception {
		TestDB.fresh();
		for (int day = 1; day <= 8; day++) {
			TestDB.exec("INSERT INTO trading_calendar(year,month,day,name) VALUES(?,?,?,?)", 2025, 10, day, "国庆节");
		}
		HolidayCache.reload();
	}

	/** Tuesday September 30 and Thursday October 9 sit either side of the holiday; Friday 10 to Monday 13 spans a weekend. */
	@Test
	public void nextAndPreviousAcrossHolidayAndWeekend() {
		assertEquals(20251009, TradeCalendarUtil.nextTradingDay(20250930));
		assertEquals(20250930, TradeCalendarUtil.preTradingDay(20251009));
		assertEquals(20251013, TradeCalendarUtil.nextTradingDay(20251010));
		assertEquals(20251010, TradeCalendarUtil.preTradingDay(20251013));
	}
}
