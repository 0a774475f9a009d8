package com.lanlazo.stp.util.setup;

import static org.junit.Assert.assertEquals;

import com.lanlazo.stp.TestDB;
import com.lanlazo.stp.cache.HolidayCache;
import com.lanlazo.stp.util.StringUtil;

import java.text.SimpleDateFormat;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Delivery days inside the month of a given date, with the 2025 National Day holiday (October 1 to
 * 8) in the trading calendar.
 */
public class DeliveryUtilTest {

	@BeforeClass
	public static void setUp() throws Exception {
		TestDB.fresh();
		for (int day = 1; day <= 8; day++) {
			TestDB.exec("INSERT INTO trading_calendar(year,month,day,name) VALUES(?,?,?,?)", 2025, 10, day, "国庆节");
		}
		HolidayCache.reload();
	}

	/** October 2025 trades from the 9th: 9, 10, 13 to 17, 20, 21, 22. */
	@Test
	public void nthTradingDaySkipsHoliday() throws Exception {
		assertEquals(20251022, StringUtil.date2yyyyMMddInt(
				DeliveryUtil.getDeliveryDateByTradingDate(10, new SimpleDateFormat("yyyyMMdd").parse("20251005")).getTime()));
	}

	/** August 30 and 31 2025 are a weekend, so the last trading day is Friday the 29th. */
	@Test
	public void lastTradingDaySkipsWeekend() throws Exception {
		assertEquals(20250829, StringUtil.date2yyyyMMddInt(
				DeliveryUtil.getDeliveryDateByLastTradingDate(1, new SimpleDateFormat("yyyyMMdd").parse("20250810")).getTime()));
	}
}
