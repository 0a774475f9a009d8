/*
 * Starts one engine for the whole class, then checks that the caches follow database changes
 * reported to the CacheReloadListener. The start runs over a fresh database with a gateway stub
 * and a quote stub, both serving accounts 8001 and 8002 of user frank on one broker. Each test
 * writes through change, which runs the SQL and then calls onCud with the table name, and then
 * polls the affected cache.
 */
package com.lanlazo.stp.monitor;

import static org.junit.Assert.assertTrue;

import com.lanlazo.stp.Main;
import com.lanlazo.stp.TestDB;
import com.lanlazo.stp.cache.CacheReloadListener;
import com.lanlazo.stp.cache.ExchangeRateCache;
import com.lanlazo.stp.cache.SystemPropertiesCache;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The caches reloaded by the CacheReloadListener the start creates, as the front-end calls it
 * after a change in the database: an account removed, a system property and an exchange rate.
 */
public class CacheReloadTest {
	/**
	 * Shared by all tests and set once in start, after Main.start has created it.
	 */
	private static CacheReloadListener listener;

	@BeforeClass
	public static void start() throws Throwable {
		File dir = Engine.database();
		int trade = Engine.gateway(dir, "8001", "8002");
		int quote = Engine.quotes("stubs/quotes.csv", "8001", "8002");
		long frank = Engine.user("frank");
		// Both accounts belong to frank on the broker named "broker", so each gets its own trader
		// and quote source.
		Engine.broker("broker", trade, quote, frank, "8001", "8002");
		Engine.start("frank");
		listener = Main.getCacheReloadListener();
	}

	/** Runs the statement and tells the listener, as the front-end does. */
	private static void change(String table, String sql, Object... args) throws Exception {
		TestDB.exec(sql, args);
		listener.onCud(table, new String[] { sql }, 1);
	}

	@Test
	public void aRemovedAccountIsLoggedOutAndLeavesTheTraderAndQuoteCaches() throws Throwable {
		// The account must be cached before the delete, or its later absence would prove nothing.
		assertTrue(Main.getTraderFactory().getTrader("CTP", "broker", "8002").getCacheAccounts().containsKey("8002"));

		change("account", "DELETE FROM account WHERE accountid=?", "8002");

		Engine.await("the trader's cache", 10, () -> !Main.getTraderFactory().getTrader("CTP", "broker", "8002")
				.getCacheAccounts().containsKey("8002"));
		Engine.await("the quote source's cache", 10, () -> !Main.getMDSFactory().getMDS("CTP", "broker", "8002")
				.getCacheAccounts().containsKey("8002"));
		// The other account on the same broker must stay cached, so only the deleted row leaves.
		assertTrue(Main.getTraderFactory().getTrader("CTP", "broker", "8001").getCacheAccounts().containsKey("8001"));
	}

	@Test
	public void aChangedSystemPropertyIsReloaded() throws Throwable {
		long key = Long.parseLong(SystemPropertiesCache.getUser("frank").getPrimaryKey());

		change("systemconfig", "INSERT INTO systemconfig(userkey,key,value) VALUES(?,?,?)", key, "limit.monitor.on", "true");

		Engine.await("the property", 10, () -> SystemPropertiesCache.getUser("frank") != null
				&& SystemPropertiesCache.getUser("frank").getSystemProperties().getLimitMonitorOn(false));
	}

	@Test
	public void aChangedExchangeRateIsReloaded() throws Throwable {
		change("exchangerate", "INSERT INTO exchangerate(srccode,destcode,rate) VALUES(?,?,?)", "USD", "CNY", 7.1);

		// A RuntimeException from get counts as not yet loaded, so await keeps polling instead of
		// failing at once.
		Engine.await("the rate", 10, () -> {
			try {
				return ExchangeRateCache.get("USD", "CNY") == 7.1;
			} catch (RuntimeException e) {
				return false;
			}
		});
	}
}
