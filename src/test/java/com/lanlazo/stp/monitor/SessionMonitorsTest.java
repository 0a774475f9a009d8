/*
 * Tests OpenCloseTimeMonitor and LongTermMonitor for carol, whose trading.time switch is on, by
 * rewriting rb's trading times in place around the current time. sessions keeps a copy of the
 * original ranges. session(...) clears the contract's own list and refills it, so the monitors,
 * each run once by hand, read the changed times. After each test, setBack removes carol's
 * strategies and restores the original ranges, so the tests do not depend on their order.
 */
package com.lanlazo.stp.monitor;

import static org.junit.Assert.assertEquals;

import com.lanlazo.stp.AccountStatus;
import com.lanlazo.stp.AccountStatusContext;
import com.lanlazo.stp.Main;
import com.lanlazo.stp.STPU;
import com.lanlazo.stp.entity.Contract;
import com.lanlazo.stp.entity.Time;
import com.lanlazo.stp.entity.TimeRange;
import com.lanlazo.stp.strategy.IBaseStrategy;
import com.lanlazo.stp.strategy.StrategyStatus;

import java.io.File;
import java.util.Calendar;
import java.util.LinkedList;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The monitors of the trading sessions, with the user's trading.time switch on: a strategy paused
 * before its session closes and started after it opens; the accounts logged in again before the
 * first open. The session of rb is set around the time of the test, and set back after each test.
 */
public class SessionMonitorsTest {
	/**
	 * A copy of rb's original trading times, taken once at class setup and put back after each
	 * test.
	 */
	private static LinkedList<TimeRange> sessions;

	@BeforeClass
	public static void start() throws Throwable {
		File dir = Engine.database();
		int trade = Engine.gateway(dir, "5001", "5002", "5003");
		int quote = Engine.quotes("stubs/quotes.csv", "5001", "5002", "5003");
		long carol = Engine.user("carol", "trading.time.monitor.on", "true");
		Engine.broker("broker", trade, quote, carol, "5001", "5002", "5003");
		Engine.start("carol");
		// A new list is needed because getTradingTimes hands back the live list that session(...)
		// later clears.
		sessions = new LinkedList<TimeRange>(Contract.valueOf(Engine.CONTRACT).getTradingTimes());
	}

	@After
	public void setBack() {
		// Removing carol's strategies keeps one test's strategy from being paused or started by
		// the next test's monitor run.
		for (IBaseStrategy strategy : Main.getStrategyManager().findByUser("carol")) {
			Main.getStrategyManager().remove("carol", strategy.getStrategyId());
		}
		session(sessions);
	}

	/** rb trades in the one session from now + the first hours to now + the second. */
	private static void session(int fromHours, int toHours) {
		// Each endpoint comes from a fresh Time.now(); for example (-2, -1) gives a range that
		// ended an hour ago.
		Time start = Time.now();
		start.add(Calendar.HOUR, fromHours);
		Time end = Time.now();
		end.add(Calendar.HOUR, toHours);
		LinkedList<TimeRange> session = new LinkedList<TimeRange>();
		session.add(new TimeRange(start, end));
		session(session);
	}

	private static void session(LinkedList<TimeRange> ranges) {
		// The contract's own list is changed in place rather than replaced, so anything holding
		// that list sees the new ranges.
		LinkedList<TimeRange> times = Contract.valueOf(Engine.CONTRACT).getTradingTimes();
		times.clear();
		times.addAll(ranges);
	}

	@Test
	public void aStrategyIsPausedWhenItsSessionHasClosed() throws Throwable {
		MonitoredStrategy strategy = Engine.create("carol", Engine.param("carol", "o1", "broker", "5001"));
		Main.getStrategyManager().start("carol", "o1");
		// The session is changed after the start, so the strategy is running when the monitor
		// finds the session closed.
		session(-2, -1);

		new OpenCloseTimeMonitor(Main.getStrategyManager()).run();

		assertEquals(StrategyStatus.PAUSED, strategy.getStrategyStatus());
		assertEquals("休市前暂停", strategy.getRuntimeDesc());
	}

	@Test
	public void aPausedStrategyIsStartedWhenItsSessionHasOpened() throws Throwable {
		MonitoredStrategy strategy = Engine.create("carol", Engine.param("carol", "o2", "broker", "5002"));
		Main.getStrategyManager().start("carol", "o2");
		Main.getStrategyManager().pause("carol", "o2");
		// The range runs from one hour ago to one hour ahead, so the session is open now and the
		// paused strategy is due to start.
		session(-1, 1);

		new OpenCloseTimeMonitor(Main.getStrategyManager()).run();

		assertEquals(StrategyStatus.STARTED, strategy.getStrategyStatus());
	}

	@Test
	public void theAccountsAreLoggedInAgainTenMinutesBeforeTheOpen() throws Throwable {
		Engine.create("carol", Engine.param("carol", "o3", "broker", "5003"));
		// Logging out first and asserting LOGOUT shows that the later LOGIN_SUCCESSFUL comes from
		// the monitor's run.
		STPU.logoutTsAccount(Main.getTraderFactory(), "broker", "5003");
		assertEquals(AccountStatus.LOGOUT, AccountStatusContext.getTsContext().get("CTP", "5003").getAccountStatus());
		Time open = Time.now();
		// An open five minutes from now falls inside the ten minutes named by the test.
		open.add(Calendar.MINUTE, 5);
		Time close = Time.now();
		close.add(Calendar.HOUR, 1);
		LinkedList<TimeRange> session = new LinkedList<TimeRange>();
		session.add(new TimeRange(open, close));
		session(session);

		new LongTermMonitor(Main.getStrategyManager(), Main.getTraderFactory(), Main.getMDSFactory()).run();

		Engine.await("the login", 10, () -> AccountStatusContext.getTsContext().get("CTP", "5003")
				.getAccountStatus() == AccountStatus.LOGIN_SUCCESSFUL);
	}
}
