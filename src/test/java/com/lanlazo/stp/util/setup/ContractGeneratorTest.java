package com.lanlazo.stp.util.setup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lanlazo.stp.TestDB;
import com.lanlazo.stp.cache.CategoryCache;
import com.lanlazo.stp.cache.HolidayCache;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Contract codes and last trading days from the shipped category.xml, with the 2025 National Day
 * holiday (October 1 to 8) in the trading calendar.
 */
public class ContractGeneratorTest {

	@BeforeClass
	public static void setUp() throws Exception {
		TestDB.fresh();
		for (int day = 1; day <= 8; day++) {
			TestDB.exec("INSERT INTO trading_calendar(year,month,day,name) VALUES(?,?,?,?)", 2025, 10, day, "国庆节");
		}
		HolidayCache.reload();
		CategoryCache.allCategories();
	}

	private static Date at(String text) throws Exception {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(text);
	}

	/** SHFE cu: twelve monthly codes with two year digits; the 15th is the last day of the month's contract. */
	@Test
	public void shfeMonthsRollAfterTheFifteenth() throws Exception {
		assertArrayEquals(new String[] { "cu2509", "cu2510", "cu2511", "cu2512", "cu2601", "cu2602", "cu2603", "cu2604",
				"cu2605", "cu2606", "cu2607", "cu2608" }, ContractGenerator.createContracts("cu", at("2025-09-15 10:00")));
		assertArrayEquals(new String[] { "cu2510", "cu2511", "cu2512", "cu2601", "cu2602", "cu2603", "cu2604", "cu2605",
				"cu2606", "cu2607", "cu2608", "cu2609" }, ContractGenerator.createContracts("cu", at("2025-09-16 10:00")));
	}

	/** DCE m: the listed months only; September 12 2025 is the 10th trading day, so m2509 still trades. */
	@Test
	public void dceMonthsCountTradingDays() throws Exception {
		assertArrayEquals(new String[] { "m2509", "m2511", "m2512", "m2601", "m2603", "m2605", "m2607", "m2608" },
				ContractGenerator.createContracts("m", at("2025-09-12 10:00")));
	}

	/** SHFE au: three months in a row, then the even months within 13 months, across the year end. */
	@Test
	public void shfeGoldAfterDecemberExpiry() throws Exception {
		assertArrayEquals(new String[] { "au2601", "au2602", "au2603", "au2604", "au2606", "au2608", "au2610", "au2612" },
				ContractGenerator.createContracts("au", at("2025-12-16 10:00")));
	}

	/** CFFEX IF: this month, next month and two quarter months; the split is 15:00 of the third Friday. */
	@Test
	public void cffexSplitsAtThirdFriday() throws Exception {
		assertArrayEquals(new String[] { "IF2509", "IF2510", "IF2512", "IF2603" },
				ContractGenerator.createContracts("IF", at("2025-09-19 14:00")));
		assertArrayEquals(new String[] { "IF2510", "IF2511", "IF2512", "IF2603" },
				ContractGenerator.createContracts("IF", at("2025-09-19 15:30")));
	}

	@Test
	public void unknownCategoryGivesNull() throws Exception {
		assertNull(ContractGenerator.createContracts("xx", at("2025-09-15 10:00")));
	}

	/**
	 * SHFE: the 15th, or the next trading day (November 15 2025 is a Saturday); DCE: the 10th trading
	 * day (October 2025 starts after the holiday on the 9th); CFFEX: the third Friday.
	 */
	@Test
	public void lastTradingDayByExchangeRule() {
		assertEquals(20251117, ContractGenerator.createLastTradingDay("SHFE", "cu", 2025, 11));
		assertEquals(20251022, ContractGenerator.createLastTradingDay("DCE", "m", 2025, 10));
		assertEquals(20250919, ContractGenerator.createLastTradingDay("CFFEX", "IF", 2025, 9));
	}

	/** SSE options: the fourth Wednesday; May 2025 starts on a Thursday. */
	@Test
	public void sseLastTradingDayIsFourthWednesday() {
		assertEquals(20250528, ContractGenerator.createLastTradingDay("SSE", "510050", 2025, 5));
	}
}
