package com.lanlazo.stp.monitor;

import static org.junit.Assert.assertEquals;

import com.lanlazo.stp.Main;
import com.lanlazo.stp.strategy.StrategyStatus;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A gateway or a quote source that drops and comes back, with the user's source.status switches
 * on: the strategy is paused while it is away and resumed once the engine has connected again
 * (the engine retries every 10 s). The sources sit behind relays that the tests drop and restore.
 */
public class SourceStatusMonitorTest {
	private static Relay gateway;
	private static Relay quotes;

	@BeforeClass
	public static void start() throws Throwable {
		File dir = Engine.database();
		int trade = Engine.gateway(dir, "7001", "7002");
		int quote = Engine.quotes("stubs/quotes.csv", "7001", "7002");
		gateway = new Relay(trade, 0);
		quotes = new Relay(quote, 0);
		long erin = Engine.user("erin", "source.status.monitor.on", "true",
				"source.status.ts.abort.action", "pause", "source.status.ts.resume.action", "resume",
				"source.status.ms.abort.action", "pause", "source.status.ms.resume.action", "resume");
		Engine.broker("ts", gateway.port(), quote, erin, "7001");
		Engine.broker("ms", trade, quotes.port(), erin, "7002");
		Engine.start("erin");
	}

	private static TSAndMSStatusMonitor monitor() {
		return new TSAndMSStatusMonitor(Main.getStrategyManager());
	}

	@Test
	public void aGatewayThatDropsPausesTheStrategyUntilItIsBack() throws Throwable {
		final MonitoredStrategy strategy = Engine.create("erin", Engine.param("erin", "g1", "ts", "7001"));
		Main.getStrategyManager().start("erin", "g1");

		gateway.drop();
		Engine.await("the drop", 10, () -> !Main.getTraderFactory().getTrader("CTP", "ts", "7001").isConnected());
		monitor().run();
		assertEquals(StrategyStatus.PAUSED, strategy.getStrategyStatus());
		assertEquals("交易源中断:CTP", strategy.getRuntimeDesc());

		gateway.resume();
		Engine.await("the resume", 30, () -> {
			monitor().run();
			return strategy.isStrategyStarted();
		});
	}

	@Test
	public void aQuoteSourceThatDropsPausesTheStrategyUntilItIsBack() throws Throwable {
		final MonitoredStrategy strategy = Engine.create("erin", Engine.param("erin", "q1", "ms", "7002"));
		Main.getStrategyManager().start("erin", "q1");

		quotes.drop();
		Engine.await("the drop", 10, () -> !Main.getMDSFactory().getMDS("CTP", "ms", "7002").isConnected());
		monitor().run();
		assertEquals(StrategyStatus.PAUSED, strategy.getStrategyStatus());
		assertEquals("行情源中断:CTP", strategy.getRuntimeDesc());

		quotes.resume();
		Engine.await("the resume", 30, () -> {
			monitor().run();
			return strategy.isStrategyStarted();
		});
	}
}
