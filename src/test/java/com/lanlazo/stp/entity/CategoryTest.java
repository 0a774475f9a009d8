package com.lanlazo.stp.entity;

import static org.junit.Assert.assertEquals;

import com.lanlazo.stp.TestDB;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Trading time between two moments, on the sessions of the shipped category.xml.
 */
public class CategoryTest {

	@BeforeClass
	public static void setUp() throws Exception {
		TestDB.fresh();
	}

	/** cu: 22:00 to 01:00 of the night (3 h) and 09:00 to 09:30 of the morning. */
	@Test
	public void tradingSecondsAcrossMidnight() {
		Category cu = Category.valueOf("cu");
		assertEquals(3 * 3600 + 1800, cu.getTradingSecondsBewteen(Time.valueOfHHmmss("220000"), Time.valueOfHHmmss("093000")));
	}
}
