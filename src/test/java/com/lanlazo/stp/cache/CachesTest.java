/*
 * Fills a fresh database once with users, per-user config, exchange rates into CNY and two
 * holidays, then reads them back through the caches and the logic classes over them. Every row
 * goes in within @BeforeClass, before any test touches a cache that loads once. The tests cover
 * the split of users by role, per-user properties, rates and conversions through CNY, and holiday
 * and trading-day arithmetic. The last test adds a contract_config row under a temporary directory
 * and round-trips strategy parameters through StrategyPropertiesCache.
 */
package com.lanlazo.stp.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanlazo.stp.TestDB;
import com.lanlazo.stp.biz.SetupLogic;
import com.lanlazo.stp.biz.currency.CurrencyLogic;
import com.lanlazo.stp.biz.login.SystemProperties;
import com.lanlazo.stp.entity.Currency;
import com.lanlazo.stp.entity.Holiday;
import com.lanlazo.stp.market.Cycle;
import com.lanlazo.stp.util.FixedSeries;
import com.lanlazo.stp.util.TradingUtil;
import com.lanlazo.stp.util.setup.TradeCalendarUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The DB-backed caches on a fresh database: system properties, exchange rates and the trading
 * calendar. The caches load once in their static initialisers, so every row is inserted first.
 */
public class CachesTest {

    @BeforeClass
    public static void rows() throws Exception {
        TestDB.fresh();
        // Role "9" marks the single administrator counted below; the two users with role "1" are
        // the normal users.
        TestDB.user("root", "rootpw", "9");
        long alice = TestDB.user("alice", "pw", "1");
        TestDB.user("bob", "pw", "1");
        // The user key is alice's generated id; the values are stored as text and read back as
        // Boolean.TRUE and Integer 5.
        TestDB.exec("INSERT INTO systemconfig(userkey,key,value) VALUES(?,?,?)", alice, "cancel.risk.monitor.on", "true");
        TestDB.exec("INSERT INTO systemconfig(userkey,key,value) VALUES(?,?,?)", alice, "cancel.risk.count.max", "5");
        // Only rates into CNY are stored; the tests below derive the other directions by division
        // or expect them to fail.
        TestDB.exec("INSERT INTO exchangerate(srccode,destcode,rate) VALUES(?,?,?)", "USD", "CNY", 7.1);
        TestDB.exec("INSERT INTO exchangerate(srccode,destcode,rate) VALUES(?,?,?)", "HKD", "CNY", 0.9);
        // Friday 3 May 2024, followed by a weekend
        TestDB.exec("INSERT INTO trading_calendar(year,month,day,name) VALUES(?,?,?,?)", 2024, 5, 3, "Labour Day");
        // A second holiday gives the holiday map two keys, which must come back in date order.
        TestDB.exec("INSERT INTO trading_calendar(year,month,day,name) VALUES(?,?,?,?)", 2024, 10, 1, "National Day");
    }

    @Test
    public void systemPropertiesSplitAdministratorsFromUsers() {
        // The role splits the three users: root alone among administrators, alice and bob as
        // normal users, and all three in getAllUsers.
        assertEquals(1, SystemPropertiesCache.getAdministrators().size());
        assertEquals("root", SystemPropertiesCache.getAdministrators().get(0).getUsername());
        assertEquals(2, SystemPropertiesCache.getNormalUsers().size());
        assertEquals(3, SystemPropertiesCache.getAllUsers().size());
    }

    @Test
    public void systemPropertiesCarryEachUsersConfig() {
        SystemProperties alice = SystemPropertiesCache.getUser("alice").getSystemProperties();
        assertEquals(Boolean.TRUE, alice.getCancelRiskMonitorOn());
        assertEquals(Integer.valueOf(5), alice.getCancelRiskCountMax());
        // bob has no systemconfig row; the outer join still lists him with none.
        assertNull(SystemPropertiesCache.getUser("bob").getSystemProperties().get("cancel.risk.count.max"));
    }

    @Test
    public void currencyLogicReadsOneDirection() {
        assertEquals(2, new CurrencyLogic().findExchangeRates().size());
        assertEquals(7.1, new CurrencyLogic().findExchangeRate("USD", "CNY"), 0);
        // CurrencyLogic returns null for the reverse of a stored pair, while ExchangeRateCache
        // throws for the same pair in inverseRateGoesThroughCNY.
        assertNull(new CurrencyLogic().findExchangeRate("CNY", "USD"));
    }

    @Test
    public void exchangeRateOfStoredPair() {
        assertEquals(7.1, ExchangeRateCache.get("USD", "CNY"), 0);
        // A currency to itself gives 1 without any row.
        assertEquals(1, ExchangeRateCache.get("USD", "USD"), 0);
    }

    @Test
    public void inverseRateGoesThroughCNY() {
        // The cache derives no inverse; Currency divides the two rates to CNY.
        assertEquals(0.140845, Currency.CNY.getExchangeRate(Currency.USD), 0);
        // USD to HKD is 7.1 / 0.9 = 7.888888…, and the line above is CNY to USD, 1 / 7.1 =
        // 0.14084507…. The delta of 0 against six-decimal values means Currency rounds its results
        // to six decimals.
        assertEquals(7.888889, Currency.getExchangeRate("USD", "HKD"), 0);
        try {
            // The cache itself holds no CNY to USD entry, so it throws here instead of dividing.
            ExchangeRateCache.get("CNY", "USD");
            fail();
        } catch (RuntimeException expected) {
        }
    }

    @Test(expected = RuntimeException.class)
    public void missingPairThrows() {
        // EUR has no row in either direction, so the lookup throws.
        ExchangeRateCache.get("EUR", "CNY");
    }

    @Test
    public void holidaysLoadKeyedByDate() {
        Map<Integer, Holiday> holidays = new SetupLogic().findHolidays();
        // The key order is compared as a list, so findHolidays must return its yyyyMMdd keys in
        // ascending order.
        assertEquals(Arrays.asList(20240503, 20241001), Arrays.asList(holidays.keySet().toArray()));
        assertEquals("Labour Day", holidays.get(20240503).getName());
        // HolidayCache must hold the same dates as the SetupLogic read.
        assertEquals(holidays.keySet(), HolidayCache.holidays().keySet());
    }

    @Test
    public void isHolidayForStoredDayAndWeekend() {
        assertTrue(TradingUtil.isHoliday(20240503));
        // Saturday 4 May has no row, but it still counts as a holiday because it falls on a
        // weekend.
        assertTrue(TradingUtil.isHoliday(20240504));
        // Thursday 2 May is an ordinary weekday, so it is a trading day.
        assertFalse(TradingUtil.isHoliday(20240502));
        assertTrue(TradeCalendarUtil.holiday(20240503));
    }

    @Test
    public void tradingDaysSkipHolidayAndWeekend() {
        // From Thursday 2 May, the next trading day skips the Friday holiday and the weekend to
        // land on Monday 6 May; preTradingDay runs the same gap backwards. TradingUtil and
        // TradeCalendarUtil must agree on both.
        assertEquals(20240506, TradingUtil.nextTradingDay(20240502));
        assertEquals(20240502, TradingUtil.preTradingDay(20240506));
        assertEquals(20240506, TradeCalendarUtil.nextTradingDay(20240502));
        assertEquals(20240502, TradeCalendarUtil.preTradingDay(20240506));
    }

    @Test
    public void savedSeriesAndCyclesLoadBack() throws Exception {
        // A temporary directory keeps the contract_config path, and anything written under it, out
        // of the working directory.
        File dir = Files.createTempDirectory("stp").toFile();
        // The row is inserted before any StrategyPropertiesCache is built in this test.
        TestDB.exec("INSERT INTO contract_config(path) VALUES(?)", new File(dir, "category_ext").getPath());
        // Capacity 3 filled with three values, so the whole series must survive the save and load.
        FixedSeries<Integer> closes = new FixedSeries<Integer>(3);
        closes.add(1);
        closes.add(2);
        closes.add(3);
        // The parameters are saved under the strategy name, and a second instance with the same
        // name loads them back.
        StrategyPropertiesCache saved = new StrategyPropertiesCache("SampleStrategy");
        saved.saveParamValue("closes", closes);
        saved.saveParamValue("cycles", new Cycle[] { Cycle.valueOf("5m"), Cycle.valueOf("1h") });
        saved.saveParamValue("count", 5);
        // Called after all three values are set and before the second instance loads them.
        saved.saveLocalParams();

        Map<String, Object> loaded = new StrategyPropertiesCache("SampleStrategy").loadParams();
        assertEquals(closes, loaded.get("closes"));
        // The Cycle array comes back as an object array compared element by element; the series is
        // compared by equals, and the count by Integer value.
        assertArrayEquals(new Cycle[] { Cycle.valueOf("5m"), Cycle.valueOf("1h") }, (Object[]) loaded.get("cycles"));
        assertEquals(Integer.valueOf(5), loaded.get("count"));
    }
}
