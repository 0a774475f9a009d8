/*
 * Starts one engine with four accounts, each on its own broker, and checks how the limit, cancel
 * and order-response monitors act on a running MonitoredStrategy. The class setup writes a
 * three-tick CSV, starts a gateway, a relay that holds its answers back 300 ms, and two quote
 * sources, then gives alice every switch on and bob every switch off. Each test creates and starts
 * a strategy through start(...) and waits with Engine.await for the condition the monitor looks
 * at. Where ticks do not drive the monitor, the test runs it once by hand, then checks the status
 * and runtime description.
 */
package com.lanlazo.stp.monitor;

import static org.junit.Assert.assertEquals;

import com.lanlazo.stp.Main;
import com.lanlazo.stp.strategy.StrategyStatus;
import com.lanlazo.stp.trader.OrderStatus;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The risk monitors on running strategies, with the user's systemconfig switches: a price at its
 * limit (limit.*), too many cancels (cancel.risk.*), slow order answers (order.rsp.*); and with
 * the switches off, no action. The limit ticks come from a quote source of their own, the slow
 * answers from a gateway behind a relay that holds them back 300 ms.
 */
public class RiskMonitorsTest {

	/**
	 * All tests share this engine, so each test uses its own account and strategy id to keep
	 * orders and cancel counts apart.
	 */
	@BeforeClass
	public static void start() throws Throwable {
		File dir = Engine.database();
		File limitTicks = new File(dir, "limit.csv");
		// The third tick trades at 3244, the upperLimitPrice, with askVol1 0; the switches-off
		// test waits for askVol1 == 0 to know this tick has arrived.
		Files.write(limitTicks.toPath(), Arrays.asList(
				"contractCode,timeStamp,latestPrice,latestVol,openInt,bidPrice1,bidVol1,askPrice1,askVol1,upperLimitPrice,lowerLimitPrice",
				"rb2701,2026-12-15 09:30:00.000,3200.0,10,1000,3199.0,5,3201.0,5,3244.0,3056.0",
				"rb2701,2026-12-15 09:30:01.000,3230.0,20,1000,3229.0,5,3231.0,5,3244.0,3056.0",
				"rb2701,2026-12-15 09:30:02.000,3244.0,30,1000,3244.0,50,3244.0,0,3244.0,3056.0"));
		String[] accounts = { "4001", "4002", "4003", "4004" };
		int trade = Engine.gateway(dir, accounts);
		// Orders sent to this port reach the same gateway, but each answer is held back 300 ms,
		// three times alice's order.rsp.avg.max of 100.
		int slow = new Relay(trade, 300).port();
		int quote = Engine.quotes("stubs/quotes.csv", accounts);
		int limitQuote = Engine.quotes(limitTicks.getPath(), accounts);
		// For alice, limit and cancel breaches pause the strategy and slow answers stop it; with
		// cancel.risk.count.max at 1, the single cancel of the rest order is already enough.
		long alice = Engine.user("alice", "limit.monitor.on", "true", "limit.up.action", "pause",
				"cancel.risk.monitor.on", "true", "cancel.risk.count.max", "1", "cancel.risk.action", "pause",
				"order.rsp.monitor.on", "true", "order.rsp.stat.count", "1", "order.rsp.avg.max", "100",
				"order.rsp.action", "stop");
		// bob has the same thresholds as alice but every monitor off, so the last test can trigger
		// all three causes and expect no change.
		long bob = Engine.user("bob", "limit.monitor.on", "false", "cancel.risk.monitor.on", "false",
				"cancel.risk.count.max", "1", "order.rsp.monitor.on", "false", "order.rsp.stat.count", "1",
				"order.rsp.avg.max", "100");
		Engine.broker("limit", trade, limitQuote, alice, "4001");
		Engine.broker("fast", trade, quote, alice, "4002");
		Engine.broker("slow", slow, quote, alice, "4003");
		// The "all" broker pairs the slow relay with the limit ticks, so one strategy meets every
		// condition at once.
		Engine.broker("all", slow, limitQuote, bob, "4004");
		Engine.start("alice");
	}

	/**
	 * Creates the strategy from the given name/value pairs, starts it through the manager and
	 * returns the instance so tests can poll its fields.
	 */
	private static MonitoredStrategy start(String user, String id, String broker, String account, String... values)
			throws Throwable {
		MonitoredStrategy strategy = Engine.create(user, Engine.param(user, id, broker, account, values));
		Main.getStrategyManager().start(user, id);
		return strategy;
	}

	@Test
	public void aPriceAtItsUpperLimitPausesTheStrategy() throws Throwable {
		final MonitoredStrategy strategy = start("alice", "l1", "limit", "4001");

		// The limit case needs no manual monitor run; the await polls until the tick at the limit
		// has paused the strategy.
		Engine.await("the pause", 10, () -> strategy.isStrategyPaused());
		assertEquals("rb2701涨停板", strategy.getRuntimeDesc());
	}

	@Test
	public void tooManyCancelsPauseTheStrategy() throws Throwable {
		final MonitoredStrategy strategy = start("alice", "c1", "fast", "4002", "restPrice", String.valueOf(Engine.REST));
		// The rest order must be canceled before the monitor runs, otherwise there is no cancel to
		// count yet.
		Engine.await("the cancel", 10, () -> strategy.rest != null && strategy.rest.getOrderStatus() == OrderStatus.CANCELED);

		// A new monitor instance is run once on the calling thread instead of waiting for a
		// schedule.
		new OrderCancelRiskMonitor(Main.getStrategyManager()).run();

		Engine.await("the pause", 10, () -> strategy.isStrategyPaused());
		assertEquals("CTP(4002)rb2701撤单数超过上限:1", strategy.getRuntimeDesc());
	}

	@Test
	public void slowOrderAnswersStopTheStrategy() throws Throwable {
		final MonitoredStrategy strategy = start("alice", "s1", "slow", "4003", "lots", "1");
		Engine.await("the order's answer", 10, () -> !strategy.latestOrders().isEmpty());

		new OrderResponseMonitor(Main.getStrategyManager()).run();

		// Asserted right after run() with no await, so the stop has taken effect within that call.
		assertEquals(StrategyStatus.STOPPED, strategy.getStrategyStatus());
		assertEquals("委托响应时间超过上限:100ms", strategy.getRuntimeDesc());
	}

	@Test
	public void withTheSwitchesOffNothingIsDone() throws Throwable {
		final MonitoredStrategy strategy = start("bob", "b1", "all", "4004", "lots", "1", "restPrice", String.valueOf(Engine.REST));
		// These four waits make sure each trigger has happened before the monitors run: the limit
		// tick, the canceled rest order, two order answers, and a global cancel count of at least
		// 1.
		Engine.await("the limit tick", 10, () -> strategy.getLastMD() != null && strategy.getLastMD().getAskVol1() == 0);
		Engine.await("the cancel", 10, () -> strategy.rest != null && strategy.rest.getOrderStatus() == OrderStatus.CANCELED);
		Engine.await("the order's answers", 10, () -> strategy.latestOrders().size() == 2);
		Engine.await("the cancel count", 10, () -> OrderCancelCounter.getGlobalCancelNum("CTP", "4004", "rb2701") >= 1);

		new OrderCancelRiskMonitor(Main.getStrategyManager()).run();
		new OrderResponseMonitor(Main.getStrategyManager()).run();
		// Leaves 1.5 s for any action started asynchronously before asserting that the strategy
		// still runs.
		Thread.sleep(1500);

		assertEquals(StrategyStatus.STARTED, strategy.getStrategyStatus());
	}
}
