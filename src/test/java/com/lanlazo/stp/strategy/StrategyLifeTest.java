/*
 * Drives a TemplateStrategy through StrategyManagerImpl the way the front end would. param(...)
 * builds the parameters, and create(...) sets the strategy's fields from them and registers it.
 * Each test then calls the manager and checks the status, the lookups and the report lines that
 * Reports collects from ReportBuffer. One database, engine and manager serve all tests, so each
 * test uses its own strategy id; alice's TemplateStrategy template is loaded once at class setup.
 */
package com.lanlazo.stp.strategy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.lanlazo.stp.Main;
import com.lanlazo.stp.TestDB;
import com.lanlazo.stp.biz.login.LoginLogic;
import com.lanlazo.stp.events.StrategyRelationAdapter;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A strategy's life through the manager the start creates: create, find, start, pause, resume,
 * update, stop, restart, restart by parameters, remove; and the report lines of these steps.
 */
public class StrategyLifeTest {
	/**
	 * Shared by all tests and taken from Main after the start, so it is the manager the engine
	 * itself uses.
	 */
	private static StrategyManagerImpl manager;

	@BeforeClass
	public static void start() throws Throwable {
		// The database is reset before the engine starts on it; the user and the template load
		// follow the start.
		TestDB.fresh();
		Main.start();
		TestDB.user("alice", "pw", "1");
		new CustomStrategyLoader().loadByClassName(TemplateStrategy.class.getName(), new LoginLogic().findUser("alice"));
		manager = Main.getStrategyManager();
	}

	/** The front-end's part: the template's class with the user's parameter values. */
	private static CustomStrategyParam param(String id, String period) {
		// Values are strings, as they come from the front end; setProperties converts them, so "7"
		// becomes the int period 7.
		CustomStrategyParam param = new CustomStrategyParam();
		param.setId(id);
		param.setName("life");
		param.setType("90");
		param.setUserName("alice");
		param.setImplementor(TemplateStrategy.class.getName());
		param.setVersion("1.0");
		param.getInEntries().add(new CustomStrategyParam.InEntry("period", period));
		param.getInEntries().add(new CustomStrategyParam.InEntry("mode", "b"));
		param.getInEntries().add(new CustomStrategyParam.InEntry("cycle", "1m"));
		return param;
	}

	private static TemplateStrategy create(String id, String period) throws Throwable {
		TemplateStrategy strategy = new TemplateStrategy();
		CustomStrategyParam param = param(id, period);
		strategy.setParam(param);
		// The strategy's fields are set from the parameters before it is registered with the
		// manager.
		StrategyTemplateUtil.setProperties(strategy, param, true, manager);
		manager.create("alice", strategy);
		return strategy;
	}

	@Test
	public void aCreatedStrategyHasItsParametersAndIsFoundByUserAndId() throws Throwable {
		TemplateStrategy strategy = create("c1", "7");

		assertEquals(7, strategy.period);
		assertEquals("b", strategy.mode);
		assertEquals("1m", strategy.cycle.getName());
		// The manager is set on the strategy itself as well as holding it.
		assertSame(manager, strategyManagerOf(strategy));
		assertSame(Main.getMDSFactory(), strategy.getMDSFactory());
		assertSame(Main.getTraderFactory(), strategy.getTraderFactory());
		assertEquals(StrategyStatus.CREATED, strategy.getStrategyStatus());
		assertSame(strategy, manager.findByUserAndStrategyId("alice", "c1"));
		assertSame(strategy, manager.findByStrategyId("c1"));
		assertEquals("alice", manager.findUserByStrategyId("c1"));
		assertTrue(manager.findByUser("alice").contains(strategy));
		// Reports.await returns the first matching line, so the whole report line for c1 can be
		// compared.
		assertEquals("500|c1|alice|life||period=7,mode=b,cycle=1m", Reports.await("500|c1|"));
	}

	@Test
	public void aStrategyIsStartedPausedResumedAndStopped() throws Throwable {
		TemplateStrategy strategy = create("c2", "5");

		manager.start("alice", "c2");
		assertEquals(StrategyStatus.STARTED, strategy.getStrategyStatus());
		// Each status change shows up as a report line for c2; an await fails after 5 s if no line
		// comes.
		assertEquals("5001|c2|1|0.0||", Reports.await("5001|c2|1"));
		manager.pause("alice", "c2");
		assertEquals(StrategyStatus.PAUSED, strategy.getStrategyStatus());
		Reports.await("5001|c2|3");
		manager.start("alice", "c2");
		assertEquals(StrategyStatus.STARTED, strategy.getStrategyStatus());
		manager.stop("alice", "c2");
		assertEquals(StrategyStatus.STOPPED, strategy.getStrategyStatus());
		Reports.await("5001|c2|4");
	}

	@Test
	public void anUpdateSetsTheUpdatableParametersOnly() throws Throwable {
		TemplateStrategy strategy = create("c3", "5");
		manager.start("alice", "c3");
		CustomStrategyParam changed = param("c3", "9");
		// The list now holds mode "b" followed by mode "a".
		changed.getInEntries().add(new CustomStrategyParam.InEntry("mode", "a"));

		manager.update("alice", changed);

		assertEquals(9, strategy.period);
		assertEquals("b", strategy.mode); // not updatable
		// The manager keeps the passed parameter object itself as the strategy's parameters.
		assertSame(changed, strategy.getParam());
		assertEquals(StrategyStatus.STARTED, strategy.getStrategyStatus());
		Reports.await("500|c3|alice|life||period=9");
	}

	@Test
	public void aRestartRunsTheStrategyAgain() throws Throwable {
		TemplateStrategy strategy = create("c4", "5");
		manager.start("alice", "c4");

		// Restarting the same object keeps it registered under c4 and leaves it STARTED.
		manager.restart("alice", strategy);

		assertEquals(StrategyStatus.STARTED, strategy.getStrategyStatus());
		assertSame(strategy, manager.findByStrategyId("c4"));
		Reports.await("5001|c4|5");
	}

	@Test
	public void aRestartRunsANewStrategyObjectInPlaceOfTheStoppedOne() throws Throwable {
		create("c8", "5");
		// c8 is stopped before a new object with period 13 is built for the same id.
		manager.stop("alice", "c8");
		TemplateStrategy strategy = new TemplateStrategy();
		CustomStrategyParam param = param("c8", "13");
		strategy.setParam(param);
		StrategyTemplateUtil.setProperties(strategy, param, true, manager);

		manager.restart("alice", strategy);

		// The new object replaced the stopped one under c8, and the restart gave it the engine's
		// trader factory.
		assertSame(strategy, manager.findByStrategyId("c8"));
		assertEquals(13, strategy.period);
		assertEquals(StrategyStatus.STARTED, strategy.getStrategyStatus());
		assertSame(Main.getTraderFactory(), strategy.getTraderFactory());
	}

	@Test
	public void aRestartByParametersRebuildsTheStrategy() throws Throwable {
		TemplateStrategy old = create("c5", "5");
		manager.start("alice", "c5");
		final AtomicReference<IBaseStrategy> restarted = new AtomicReference<IBaseStrategy>();

		// The adapter captures the strategy built from the new parameters, so it can be compared
		// with what the manager now finds.
		manager.restartByParam("alice", param("c5", "11"), new StrategyRelationAdapter() {
			private static final long serialVersionUID = 1L;

			@Override
			public void afterRestart(IBaseStrategy newStrategy) {
				restarted.set(newStrategy);
			}
		});

		TemplateStrategy strategy = (TemplateStrategy) manager.findByStrategyId("c5");
		assertNotSame(old, strategy);
		assertSame(strategy, restarted.get());
		assertEquals(11, strategy.period);
		// The old object is stopped, not reused; the new one runs with period 11 under the same
		// manager.
		assertEquals(StrategyStatus.STOPPED, old.getStrategyStatus());
		assertEquals(StrategyStatus.STARTED, strategy.getStrategyStatus());
		assertSame(manager, strategyManagerOf(strategy));
	}

	@Test
	public void aRemovedStrategyIsGone() throws Throwable {
		create("c6", "5");
		manager.start("alice", "c6");

		manager.remove("alice", "c6");

		// After removal, no lookup by id finds the strategy.
		assertNull(manager.findByStrategyId("c6"));
		Reports.await("5001|c6|5");
	}

	@Test
	public void aStartedStrategyGetsTheOutputHandlerOfItsUser() throws Throwable {
		// A handler that does nothing; confirm always answers true.
		OutputHandler handler = new OutputHandler() {
			private static final long serialVersionUID = 1L;

			@Override
			public void output(OutputManager.OutputData data) {
			}

			@Override
			public void output(Object obj) {
			}

			@Override
			public void alert(String title, String key, int i) {
			}

			@Override
			public boolean confirm(String title, String key, int i) {
				return true;
			}
		};
		// Set before the strategy exists, so the final assertion shows that the start copies the
		// user's handler onto the strategy.
		manager.setOutputHandler("alice", handler);
		TemplateStrategy strategy = create("c7", "5");

		manager.start("alice", "c7");

		assertSame(handler, strategy.getOutputHandler());
	}

	/**
	 * Reads BaseStrategy's private strategyManager field by reflection.
	 */
	private static Object strategyManagerOf(BaseStrategy strategy) throws Exception {
		java.lang.reflect.Field f = BaseStrategy.class.getDeclaredField("strategyManager");
		f.setAccessible(true);
		return f.get(strategy);
	}
}
