/*
 * Drives StatusCtrlMonitor and MemoryMonitor by calling run() directly, on an engine where dave
 * has three accounts on one broker. Each schedule test creates a strategy and sets its
 * auto.start.time or auto.stop.time to the current time, so the next run finds it due. It then
 * runs a fresh monitor and waits for the status change. The clean-up test prepares cached account
 * statuses and a disabled template, backdates the monitor's last clean-up, and checks what one run
 * removes.
 */
package com.lanlazo.stp.monitor;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assume.assumeFalse;

import com.lanlazo.stp.AccountStatusContext;
import com.lanlazo.stp.Main;
import com.lanlazo.stp.biz.login.LoginLogic;
import com.lanlazo.stp.biz.strategy.StrategyTemplateLogic;
import com.lanlazo.stp.cache.StrategyTemplateCache;
import com.lanlazo.stp.entity.Time;
import com.lanlazo.stp.strategy.CustomStrategyLoader;
import com.lanlazo.stp.strategy.IBaseStrategy;
import com.lanlazo.stp.strategy.TemplateStrategy;
import com.lanlazo.stp.util.TradingUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Date;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A strategy started and stopped at its auto.start.time and auto.stop.time, a stopped one rebuilt
 * from its parameters and started again, and the daily clean-up. These monitors do nothing on a
 * holiday, so on one the tests are skipped.
 */
public class ScheduleMonitorsTest {

	/**
	 * Each account serves one schedule test, so an auto start or stop on one never touches
	 * another's strategy.
	 */
	@BeforeClass
	public static void start() throws Throwable {
		File dir = Engine.database();
		String[] accounts = { "6001", "6002", "6003" };
		int trade = Engine.gateway(dir, accounts);
		int quote = Engine.quotes("stubs/quotes.csv", accounts);
		long dave = Engine.user("dave");
		Engine.broker("broker", trade, quote, dave, accounts);
		Engine.start("dave");
	}

	@Before
	public void notOnAHoliday() {
		// Checked before every test; a failing assumption marks the test skipped, not failed.
		assumeFalse("a holiday", TradingUtil.isHoliday(new Date()));
	}

	private static StatusCtrlMonitor statusCtrlMonitor() {
		// Built anew on each call from the engine's manager and factories, so no monitor state
		// carries from one test to the next.
		return new StatusCtrlMonitor(Main.getStrategyManager(), Main.getTraderFactory(), Main.getMDSFactory());
	}

	@Test
	public void aCreatedStrategyIsStartedAtItsAutoStartTime() throws Throwable {
		final MonitoredStrategy strategy = Engine.create("dave", Engine.param("dave", "a1", "broker", "6001"));
		// Set after create and without a start, so the strategy is still CREATED when the monitor
		// finds its start time due.
		strategy.setProperty("auto.start.time", Time.now());

		statusCtrlMonitor().run();

		Engine.await("the start", 10, () -> strategy.isStrategyStarted());
	}

	@Test
	public void aStartedStrategyIsStoppedAtItsAutoStopTime() throws Throwable {
		final MonitoredStrategy strategy = Engine.create("dave", Engine.param("dave", "a2", "broker", "6002"));
		Main.getStrategyManager().start("dave", "a2");
		// The strategy is started first so that the stop time has a running strategy to act on.
		strategy.setProperty("auto.stop.time", Time.now());

		statusCtrlMonitor().run();

		Engine.await("the stop", 10, () -> strategy.isStrategyStopped());
	}

	@Test
	public void aStoppedStrategyIsRebuiltFromItsParametersAndStartedAtItsAutoStartTime() throws Throwable {
		final MonitoredStrategy strategy = Engine.create("dave", Engine.param("dave", "a3", "broker", "6003", "lots", "2"));
		Main.getStrategyManager().start("dave", "a3");
		// Stopping before the start time is set sends the monitor down the rebuild path rather
		// than a plain start.
		Main.getStrategyManager().stop("dave", "a3");
		strategy.setProperty("auto.start.time", Time.now());

		statusCtrlMonitor().run();

		Engine.await("the new strategy started", 10, () -> {
			IBaseStrategy now = Main.getStrategyManager().findByStrategyId("a3");
			// now != strategy shows that a new object replaced the stopped one, and lots == 2
			// shows it was built from the saved parameters.
			return now != strategy && now.isStrategyStarted() && ((MonitoredStrategy) now).lots == 2;
		});
	}

	@Test
	public void theDailyCleanUpClearsTheAccountStatusesAndTheDisabledTemplates() throws Throwable {
		// Loads TemplateStrategy as one of dave's templates; findAllStrategyTemplates then fills
		// the template cache, so the entry to be disabled is there.
		new CustomStrategyLoader().loadByClassName(TemplateStrategy.class.getName(), new LoginLogic().findUser("dave"));
		new StrategyTemplateLogic().findAllStrategyTemplates();
		// Disabled so the clean-up has a template to drop; MonitoredStrategy's template stays
		// enabled and must survive.
		StrategyTemplateCache.get(TemplateStrategy.class.getName()).setEnable(false);
		// Precondition: account 6001 has a trade status before the run, so the null afterwards
		// shows that the clean-up removed it.
		assertNotNull(AccountStatusContext.getTsContext().get("CTP", "6001"));
		MemoryMonitor monitor = new MemoryMonitor(Main.getStrategyManager());
		// the last clean-up was yesterday
		Field last = MemoryMonitor.class.getDeclaredField("lastClearTime");
		last.setAccessible(true);
		// lastClearTime is private, so reflection sets it 24 hours back; the run then treats the
		// day as changed and clears.
		last.set(monitor, new Date(System.currentTimeMillis() - 24L * 60 * 60 * 1000));

		monitor.run();

		assertNull(AccountStatusContext.getTsContext().get("CTP", "6001"));
		assertNull(AccountStatusContext.getMsContext().get("CTP", "6001"));
		assertNull(StrategyTemplateCache.get(TemplateStrategy.class.getName()));
		assertNotNull(StrategyTemplateCache.get(MonitoredStrategy.class.getName()));
	}
}
