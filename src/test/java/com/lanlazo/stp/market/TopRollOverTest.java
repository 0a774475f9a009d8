package com.lanlazo.stp.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeFalse;

import com.lanlazo.stp.Main;
import com.lanlazo.stp.TestDB;
import com.lanlazo.stp.entity.Category;
import com.lanlazo.stp.entity.Time;
import com.lanlazo.stp.entity.TimeRange;
import com.lanlazo.stp.monitor.Engine;
import com.lanlazo.stp.stubs.GatewayStub;
import com.lanlazo.stp.stubs.QuoteStub;
import com.lanlazo.stp.util.TradingUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

/**
 * Virtual contract roll-over through the start: a strategy on rb主力1 holds a long position; the
 * ranking of the close (ITop.update, as TopMonitor runs it) finds another main contract, and at the
 * next open of rb the start's TopMonitor closes the position on the old contract and opens it on the
 * new one. The test sets rb's sessions so that this open comes now; the monitor does nothing on a
 * holiday, so on one the test is skipped.
 */
public class TopRollOverTest {

	@Test(timeout = 90000)
	public void atTheNextOpenThePositionMovesToTheNewMainContract() throws Throwable {
		TestDB.fresh();
		assumeFalse("a holiday", TradingUtil.isHoliday(new Date()));
		String[] conts = Category.valueOf("rb").allTradingConts();
		long now = System.currentTimeMillis();
		open(now + 30 * 60000);
		// the day's volumes rank rb主力1/2/3 as conts 1, 0, 2; the next data makes conts[2] the first
		List<QuoteStub.Tick> ticks = new CopyOnWriteArrayList<QuoteStub.Tick>(ticks(now - 600000,
				conts[1] + ",3500,1500", conts[0] + ",3400,800", conts[2] + ",3300,300"));
		Map<String, String> accounts = Collections.singletonMap("7001", "secret");
		GatewayStub gateway = new GatewayStub(GatewayStub.dialect("socket"), accounts,
				Collections.singletonList(new String[] { "cash", "1000000" }));
		int quotes = new QuoteStub(accounts, ticks, 20).listen(0);
		long user = TestDB.user("ann", "pw", "1");
		TestDB.account(user, TestDB.broker("CTP", "broker", "127.0.0.1:" + gateway.listen(0), "127.0.0.1:" + quotes),
				"7001", "secret");
		Engine.start("ann");
		Engine.create("ann", Engine.paramOnContract("ann", "r1", "CTP", "broker", "7001", "rb主力1", "lots", "1"));
		Main.getStrategyManager().start("ann", "r1");
		Engine.await("the buy on the main contract", 80, () -> held(gateway, conts[1]) == 1);

		ticks.addAll(ticks(now - 599000, conts[2] + ",3310,2000"));
		// the ranking of the close, as TopMonitor runs it; then rb opens in a second
		Main.getMDSFactory().getMDS("CTP", "broker", "7001").getITop().update();
		open(System.currentTimeMillis() + 1000);

		Engine.await("the position on the new main contract", 80, () -> held(gateway, conts[2]) == 1);
		assertEquals(0, held(gateway, conts[1]));
	}

	/** rb's sessions: one that opens at the time and lasts all day but a minute. */
	private static void open(long time) {
		Category.valueOf("rb").setTradingTimes(new LinkedList<TimeRange>(
				Arrays.asList(new TimeRange(new Time(time), new Time(time - 60000)))));
	}

	/** Ticks at the time of "contract,latestPrice,latestVol" rows, bid and ask a tick off the price. */
	private static List<QuoteStub.Tick> ticks(long time, String... rows) throws Exception {
		String stamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(time));
		List<String> lines = new LinkedList<String>(Arrays.asList("contractCode,latestPrice,latestVol,timeStamp,bidPrice1,askPrice1"));
		for (String row : rows) {
			double price = Double.parseDouble(row.split(",")[1]);
			lines.add(row + "," + stamp + "," + (price - 1) + "," + (price + 1));
		}
		File file = File.createTempFile("quotes", ".csv");
		Files.write(file.toPath(), lines, StandardCharsets.UTF_8);
		return QuoteStub.readTicks(file.getPath());
	}

	/** The long lots of the account on the contract at the gateway. */
	private static int held(GatewayStub gateway, String contract) {
		int vol = 0;
		for (GatewayStub.Position p : gateway.positions("7001", contract)) {
			vol += p.direction * p.vol;
		}
		return vol;
	}
}
