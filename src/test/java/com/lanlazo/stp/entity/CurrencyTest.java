package com.lanlazo.stp.entity;

import static org.junit.Assert.assertEquals;

import com.lanlazo.stp.TestDB;
import com.lanlazo.stp.cache.ExchangeRateCache;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Conversion through the CNY rates of the exchangerate table.
 */
public class CurrencyTest {

	@BeforeClass
	public static void setUp() throws Exception {
		TestDB.fresh();
		TestDB.exec("INSERT INTO exchangerate(srccode,destcode,rate) VALUES(?,?,?)", "USD", "CNY", 7.1);
		TestDB.exec("INSERT INTO exchangerate(srccode,destcode,rate) VALUES(?,?,?)", "HKD", "CNY", 0.9);
		ExchangeRateCache.reload();
	}

	/** USD to HKD crosses through CNY: 7.1 / 0.9 = 7.888889; CNY to CNY needs no row. */
	@Test
	public void crossRateThroughCny() {
		assertEquals(7.1, Currency.USD.getExchangeRate(), 0);
		assertEquals(7.888889, Currency.USD.getExchangeRate(Currency.HKD), 0);
		assertEquals(1, Currency.CNY.getExchangeRate(), 0);
	}

	@Test(expected = RuntimeException.class)
	public void currencyWithoutRateThrows() {
		Currency.JPY.getExchangeRate();
	}
}
