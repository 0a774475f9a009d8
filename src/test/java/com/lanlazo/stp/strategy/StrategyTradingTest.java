package com.lanlazo.stp.strategy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lanlazo.stp.Main;
import com.lanlazo.stp.TestDB;
import com.lanlazo.stp.biz.login.LoginLogic;
import com.lanlazo.stp.entity.Position;
import com.lanlazo.stp.events.OrderChangeAdapter;
import com.lanlazo.stp.market.MD;
import com.lanlazo.stp.stubs.GatewayStub;
import com.lanlazo.stp.stubs.QuoteStub;
import com.lanlazo.stp.trader.OrderRelevant;
import com.lanlazo.stp.trader.OrderStatus;
import com.lanlazo.stp.trader.OrderStatusResult;
import com.lanlazo.stp.util.StringUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A running strategy against the stand-ins of the gateway and the quote source (stubs/): its
 * ticks, bars, indicator, XCube values, orders, fills, position, a cancel, a TWAP order, and their
 * report lines.
 * Each test trades on an account of its own, and waits for the last tick of rb2701 in the quote
 * file, which the source sends from the first again to each new subscription.
 */
public class StrategyTradingTest {
	/** The time of the last tick of rb2701 in the quote file. */
	private static final String LAST_TICK = "20261216093446916";
	private static StrategyManagerImpl manager;

	@BeforeClass
	public static void start() throws Throwable {
		Map<String, String> accounts = new LinkedHashMap<String, String>();
		accounts.put("1001", "secret");
		accounts.put("1002", "secret");
		accounts.put("1003", "secret");
		accounts.put("1004", "secret");
		accounts.put("1005", "secret");
		accounts.put("1006", "secret");
		accounts.put("1007", "secret");
		File dir = TestDB.fresh();
		// a strategy's saved data goes beside the folder of contract_config
		TestDB.exec("INSERT INTO contract_config(path) VALUES(?)", new File(dir, "category_ext").getPath());
		// the gateway's data: the equity and the price at which orders rest; rb2701's positions
		// carry the exchange of its category
		File data = new File(dir, "gateway.csv");
		Files.write(data.toPath(), Arrays.asList("cash,1000000", "rest,1.0"));
		int tradePort = GatewayStub.start("socket", 0, accounts, data.getPath());
		int quotePort = QuoteStub.start(0, accounts, "stubs/quotes.csv", 20);
		long user = TestDB.user("alice", "pw", "1");
		long broker = TestDB.broker("CTP", "broker", "127.0.0.1:" + tradePort, "127.0.0.1:" + quotePort);
		for (String account : accounts.keySet()) {
			TestDB.account(user, broker, account, "secret");
		}
		Main.start();
		new CustomStrategyLoader().loadByClassName(TradingStrategy.class.getName(), new LoginLogic().findUser("alice"));
		manager = Main.getStrategyManager();
	}

	/** The front-end's part: a strategy on rb2701, traded and quoted on the account, started. */
	private static TradingStrategy run(String id, String account, String... values) throws Throwable {
		CustomStrategyParam param = new CustomStrategyParam();
		param.setId(id);
		param.setName("trading");
		param.setType("90");
		param.setUserName("alice");
		param.setImplementor(TradingStrategy.class.getName());
		param.setVersion("1.0");
		for (int i = 0; i < values.length; i += 2) {
			param.getInEntries().add(new CustomStrategyParam.InEntry(values[i], values[i + 1]));
		}
		ContractGroup group = ContractGroup.valueOf("rb2701");
		group.addTradeConfig("CTP", "broker", account, "1");
		group.addQuotaConfig("CTP", "broker", account);
		param.getContractConfig().add(group);
		TradingStrategy strategy = new TradingStrategy();
		strategy.setParam(param);
		StrategyTemplateUtil.setProperties(strategy, param, true, manager);
		manager.create("alice", strategy);
		manager.start("alice", id);
		return strategy;
	}

	/** Runs the strategy and waits for its last tick. */
	private static TradingStrategy start(String id, String account, String... values) throws Throwable {
		return awaitLastTick(run(id, account, values));
	}

	private static TradingStrategy awaitLastTick(TradingStrategy strategy) throws InterruptedException {
		for (int i = 0; i < 1000 && !LAST_TICK.equals(lastTick(strategy)); i++) {
			Thread.sleep(10);
		}
		return strategy;
	}

	private static String lastTick(TradingStrategy strategy) {
		MD md = strategy.getLastMD();
		return md == null ? null : StringUtil.date2yyyyMMddHHmmssSSSNoSep(md.getTimeStamp());
	}

	/** Waits for the strategy's orders to finish, then stops and removes it. */
	private static void settle(TradingStrategy strategy) throws InterruptedException {
		for (int i = 0; i < 500 && !strategy.getUnfinishedOrders().isEmpty(); i++) {
			Thread.sleep(10);
		}
		manager.remove("alice", strategy.getStrategyId());
	}

	/** The net position of the account at the gateway. */
	private static int gatewayPosition(TradingStrategy strategy, String account) {
		int net = 0;
		for (Position p : strategy.queryPosition(account)) {
			net += p.getPositionDirection() * p.getCurrentVol();
		}
		return net;
	}

	@Test
	public void theStrategyComputesItsIndicatorOnBarsAndItsPositionFollowsTheFills() throws Throwable {
		TradingStrategy strategy = start("t1", "1001", "fast", "1", "slow", "2");
		settle(strategy);

		assertTrue(strategy.ticks > 0);
		// four one-minute bars a day for three days; the last one is still open
		assertEquals(11, strategy.bars);
		// the closes of the last two bars: 09:32 3150, 09:33 3143
		assertEquals(3143.0, strategy.fastValue, 0);
		assertEquals(3146.5, strategy.slowValue, 0);
		assertTrue(strategy.orders > 0);
		assertEquals(gatewayPosition(strategy, "1001"), strategy.getNetPositionVol("rb2701"));
		assertTrue(Reports.await("521|t1|").matches("521\\|t1\\|\\d+\\|1001\\|rb2701\\|-?1\\|-?1\\|[0-9.]+\\|1\\|\\d{17}"));
		Reports.await("525|t1|");
		Reports.await("526|t1|");
	}

	@Test
	public void anOpenOrderOfTheStrategyIsCancelled() throws Throwable {
		TradingStrategy strategy = start("t2", "1002", "fast", "2", "slow", "2", "restPrice", "1.0");
		settle(strategy);

		assertTrue(strategy.ticks > 0);
		OrderRelevant rest = strategy.rest;
		assertEquals(OrderStatus.CANCELED, rest.getOrderStatus());
		assertEquals(0, rest.getDealVol());
		assertEquals(0, strategy.getNetPositionVol("rb2701"));
		assertEquals(0, gatewayPosition(strategy, "1002"));
		assertEquals("527|t2|" + rest.getLocalID() + "|0|1", Reports.await("527|t2|"));
	}

	@Test
	public void aTwapOrderIsSplitIntoChildOrders() throws Throwable {
		TradingStrategy strategy = start("t3", "1003", "fast", "2", "slow", "2", "twapVol", "10");
		settle(strategy);

		assertTrue(strategy.ticks > 0);
		assertNotNull(strategy.twap);
		// two child orders of five lots, reported before the strategy's removal
		Reports.await("5001|t3|5|");
		List<String> orders = Reports.all("521|t3|");
		assertEquals(2, orders.size());
		for (String order : orders) {
			assertTrue(order, order.matches("521\\|t3\\|\\d+\\|1003\\|rb2701\\|1\\|1\\|[0-9.]+\\|5\\|\\d{17}"));
		}
		assertEquals(10, strategy.getNetPositionVol("rb2701"));
		assertEquals(10, gatewayPosition(strategy, "1003"));
	}

	@Test
	public void theParametersAndTheLocalPositionsAreSavedAndReadBack() throws Throwable {
		String sn = "test" + System.currentTimeMillis();
		TradingStrategy strategy = start("t4", "1004", "fast", "1", "slow", "2", "positionSn", sn);
		settle(strategy);
		int position = strategy.getNetPositionVol("rb2701");
		assertTrue(position != 0);

		TradingStrategy again = new TradingStrategy();
		again.setParam(strategy.getParam());
		StrategyTemplateUtil.setProperties(again, (CustomStrategyParam) strategy.getParam(), true, manager);
		manager.create("alice", again);
		try {
			assertEquals(position, again.getNetPositionVol("rb2701"));
			assertEquals(strategy.bars, again.getDatas().get("bars"));
		} finally {
			manager.remove("alice", "t4");
			String day = StringUtil.date2yyyyMMdd(new Date());
			new File("tmp/positions_" + sn + "_" + day + ".csv").delete();
			new File("tmp/subPositions_" + sn + "_" + day + ".csv").delete();
		}
	}

	@Test
	public void theHistoryOfItsDayBarsIsReplayedWhenItAsksForIt() throws Throwable {
		TradingStrategy strategy = start("t5", "1005", "fast", "2", "slow", "2", "history", "true");
		settle(strategy);

		// the day bars of the three days of the quote file
		assertEquals(3, strategy.historyBars);
		assertEquals(11, strategy.bars);
	}

	/**
	 * Stopped while the source sends its XCube values and started again, the strategy gets the 32
	 * VIX values of rb2701 once more from the first, and only once. The source sends one every
	 * 20 ms and a stop takes over 300 ms, so the feed is still running when the stop is done.
	 */
	@Test
	public void aStrategyStoppedAndStartedGetsItsXCubeValuesOnce() throws Throwable {
		TradingStrategy strategy = run("t6", "1006", "fast", "2", "slow", "2", "xcube", "VIX");
		for (int i = 0; i < 500 && strategy.vix == 0; i++) {
			Thread.sleep(10);
		}
		manager.stop("alice", "t6");
		int before = strategy.vix;
		assertTrue(before > 0 && before < 32);
		manager.start("alice", "t6");
		settle(awaitLastTick(strategy));

		assertEquals(32, strategy.vix - before);
	}

	/** A buy that crosses a sell the self-trade filter still holds for its own cancel goes to the gateway. */
	@Test
	public void anOrderCrossingOneHeldByTheSelfTradeFilterReachesTheGateway() throws Throwable {
		TradingStrategy strategy = start("t7", "1007", "fast", "2", "slow", "2");
		strategy.setProperty("order.matcher.deal", true);
		// the buy C comes while the filter answers the sell B, before the cancel report of the resting buy A
		strategy.addOrderChangeListener(new OrderChangeAdapter() {
			@Override
			public void onStatus(IBaseStrategy s, OrderRelevant order, OrderStatusResult result) {
				if (order.getDirection() == -1 && result.getOrderStatus() == OrderStatus.PLACED) {
					strategy.orderInsert("rb2701", 2.0, 1, 1, 1);
				}
			}
		});
		OrderRelevant a = strategy.orderInsert("rb2701", 1.0, 1, 1, 1);
		for (int i = 0; i < 500 && a.getOrderStatus() != OrderStatus.PLACED; i++) {
			Thread.sleep(10);
		}
		strategy.orderInsert("rb2701", 1.0, 1, -1, 1);
		settle(strategy);

		// A and B are matched by the filter; C is filled at the gateway
		assertEquals(1, gatewayPosition(strategy, "1007"));
	}
}
