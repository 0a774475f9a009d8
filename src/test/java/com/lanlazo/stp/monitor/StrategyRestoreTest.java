package com.lanlazo.stp.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.lanlazo.stp.Main;
import com.lanlazo.stp.biz.login.LoginLogic;
import com.lanlazo.stp.biz.serializer.SerialDescLogic;
import com.lanlazo.stp.biz.serializer.StySerialFileInfo;
import com.lanlazo.stp.market.Cycle;
import com.lanlazo.stp.strategy.CustomStrategyLoader;
import com.lanlazo.stp.strategy.CustomStrategyParam;
import com.lanlazo.stp.strategy.IBaseStrategy;
import com.lanlazo.stp.strategy.StrategyManagerImpl;
import com.lanlazo.stp.strategy.StrategyProxy;
import com.lanlazo.stp.strategy.StrategyStatus;
import com.lanlazo.stp.strategy.StrategyTemplateUtil;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A running strategy is written to its .sty file by the SerializableMonitor the start schedules;
 * the engine is stopped and started again, and the start's restore brings the strategy back, a
 * sub-strategy before the strategy that holds it.
 */
public class StrategyRestoreTest {
	@BeforeClass
	public static void start() throws Throwable {
		File dir = Engine.database();
		int trade = Engine.gateway(dir, "3001", "3002", "3003");
		int quote = Engine.quotes("stubs/quotes.csv", "3001", "3002", "3003");
		long user = Engine.user("restorer");
		// a quote connection for each test: a source sends a contract's ticks to the first subscription only
		Engine.broker("broker1", trade, quote, user, "3001");
		Engine.broker("broker2", trade, quote, user, "3002", "3003");
		Engine.start("restorer");
		new CustomStrategyLoader().loadByClassName(ParentStrategy.class.getName(), new LoginLogic().findUser("restorer"));
	}

	/** The files of the test's user, under serializers/ of the working directory, once its strategies stop. */
	@AfterClass
	public static void removeFiles() {
		for (IBaseStrategy strategy : Main.getStrategyManager().findByUser("restorer")) {
			Main.getStrategyManager().stop("restorer", strategy.getStrategyId());
		}
		File dir = new File("serializers", "restorer");
		File[] files = dir.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			files[i].delete();
		}
		dir.delete();
	}

	@Test
	public void aSerializedStrategyIsBackAfterARestartWithItsParametersStatusAndPositions() throws Throwable {
		StrategyManagerImpl manager = Main.getStrategyManager();
		final MonitoredStrategy strategy = Engine.create("restorer", Engine.param("restorer", "r1", "broker1", "3001", "lots", "3"));
		strategy.setSerializableCycle(Cycle.valueOf("1s"));
		manager.start("restorer", "r1");
		Engine.await("the fill", 10, () -> strategy.getNetPositionVol(Engine.CONTRACT) == 3);
		Engine.await("the .sty file and its record", 10, () -> stored("r1") != null);

		// the engine stops, and starts again
		manager.stop("restorer", "r1");
		Main.start();

		final MonitoredStrategy restored = (MonitoredStrategy) Main.getStrategyManager().findByUserAndStrategyId("restorer", "r1");
		assertNotSame(strategy, restored);
		assertEquals(3, restored.lots);
		assertEquals("monitored", restored.getParam().getName());
		assertEquals(StrategyStatus.STARTED, restored.getStrategyStatus());
		assertEquals(3, restored.getNetPositionVol(Engine.CONTRACT));
		assertSame(Main.getTraderFactory(), restored.getTraderFactory());
		assertSame(Main.getMDSFactory(), restored.getMDSFactory());
		// it runs on: ticks come again, and having traded it does not buy again
		final int ticks = restored.ticks;
		Engine.await("ticks after the restore", 10, () -> restored.ticks > ticks);
		assertEquals(3, restored.getNetPositionVol(Engine.CONTRACT));
	}

	@Test
	public void aStrategyIsRestoredAfterTheSubStrategyItHoldsAndHoldsTheRestoredOne() throws Throwable {
		StrategyManagerImpl manager = Main.getStrategyManager();
		MonitoredStrategy child = Engine.create("restorer", Engine.param("restorer", "c1", "broker2", "3002"));
		ParentStrategy parent = createParent("p1", "child", "c1");
		// the child's file is written from the parent's field, which holds a proxy on it
		parent.setSerializableCycle(Cycle.valueOf("1s"));
		manager.start("restorer", "c1");
		manager.start("restorer", "p1");
		Engine.await("the .sty files and their records", 10, () -> stored("p1") != null && stored("c1") != null);

		manager.stop("restorer", "p1");
		manager.stop("restorer", "c1");
		Main.start();

		IBaseStrategy restoredChild = Main.getStrategyManager().findByUserAndStrategyId("restorer", "c1");
		ParentStrategy restoredParent = (ParentStrategy) Main.getStrategyManager().findByUserAndStrategyId("restorer", "p1");
		assertNotSame(child, restoredChild);
		assertEquals(StrategyStatus.STARTED, restoredChild.getStrategyStatus());
		assertEquals(StrategyStatus.STARTED, restoredParent.getStrategyStatus());
		assertSame(restoredChild, ((StrategyProxy) Proxy.getInvocationHandler(restoredParent.child)).getDelegate());
		// the held sub-strategy is controlled through the new manager
		restoredParent.child.pauseStrategy();
		assertEquals(StrategyStatus.PAUSED, restoredChild.getStrategyStatus());
	}

	/** After a pass that writes the parent but not its two sub-strategies, the next start reads each from its own file. */
	@Test
	public void eachOfTwoSubStrategiesIsReadFromItsOwnFileAfterAPassThatDoesNotWriteThem() throws Throwable {
		StrategyManagerImpl manager = Main.getStrategyManager();
		Engine.create("restorer", Engine.param("restorer", "c2", "broker2", "3002"));
		Engine.create("restorer", Engine.param("restorer", "c3", "broker2", "3002"));
		ParentStrategy parent = createParent("p2", "child", "c2", "second", "c3");
		parent.setSerializableCycle(Cycle.valueOf("1s"));
		manager.start("restorer", "p2");
		Engine.await("the .sty files of the sub-strategies", 15, () -> stored("c2") != null && stored("c3") != null);

		// the next write of the parent waits 1.5 s on its lock, so its sub-strategies are written
		// that much after it, and the pass right after writes the parent but not them
		Thread.sleep(1100);
		SerializableMonitor monitor = SerializableMonitor.getInstance();
		Thread pass = new Thread(monitor);
		synchronized (parent) {
			pass.start();
			Engine.await("a pass waiting on the parent", 10, () -> pass.getState() == Thread.State.BLOCKED);
			Thread.sleep(1500);
		}
		pass.join();
		monitor.run();
		manager.stop("restorer", "p2");

		// the next start takes the files of the serialDesc records
		Constructor<SerializableMonitor> next = SerializableMonitor.class.getDeclaredConstructor();
		next.setAccessible(true);
		Map<String, File> files = next.newInstance().getDeserialByUserName("restorer");
		StyDeserialMachine reader = new StyDeserialMachine(manager);
		assertEquals("c2", reader.readFile(files.get("c2")).getStrategyId());
		assertEquals("c3", reader.readFile(files.get("c3")).getStrategyId());
	}

	@Test
	public void aRemovedStrategyIsNotRestored() throws Throwable {
		StrategyManagerImpl manager = Main.getStrategyManager();
		MonitoredStrategy strategy = Engine.create("restorer", Engine.param("restorer", "z4", "broker1", "3001"));
		strategy.setSerializableCycle(Cycle.valueOf("1s"));
		manager.start("restorer", "z4");
		Engine.await("the .sty file and its record", 10, () -> stored("z4") != null);

		manager.remove("restorer", "z4");
		Main.start();

		assertNull(Main.getStrategyManager().findByUserAndStrategyId("restorer", "z4"));
		assertEquals(0, new File("serializers", "restorer").listFiles((dir, name) -> name.startsWith("z4-")).length);
		for (StySerialFileInfo info : new SerialDescLogic().findAllSerialDesc()) {
			assertNotEquals("z4", info.getStrategyId());
		}
	}

	@Test
	public void writingAStrategyKeepsTheFileOfAnotherWhoseIdEndsWithItsIdAndHasTheSameName() throws Throwable {
		StrategyManagerImpl manager = Main.getStrategyManager();
		Engine.create("restorer", Engine.param("restorer", "12", "broker1", "3001")).setSerializableCycle(Cycle.valueOf("1s"));
		manager.start("restorer", "12");
		Engine.await("the .sty file of 12", 10, () -> stored("12") != null);
		manager.stop("restorer", "12");
		// the file of 12, "12-monitored-<stamp>.sty", contains "2-monitored"
		Engine.create("restorer", Engine.param("restorer", "2", "broker1", "3001")).setSerializableCycle(Cycle.valueOf("1s"));
		manager.start("restorer", "2");
		Engine.await("the .sty file of 2", 10, () -> stored("2") != null);
		manager.remove("restorer", "2");

		assertEquals(1, new File("serializers", "restorer").listFiles((dir, name) -> name.startsWith("12-")).length);
		Main.start();
		assertEquals(StrategyStatus.STARTED, Main.getStrategyManager().findByUserAndStrategyId("restorer", "12").getStrategyStatus());
		// it would take the ticks of broker1 from the strategies of the other tests
		Main.getStrategyManager().remove("restorer", "12");
	}

	/** A ParentStrategy of restorer on broker2, created with its sub-strategies' ids as inputs. */
	private static ParentStrategy createParent(String id, String... inputs) throws Throwable {
		ParentStrategy parent = new ParentStrategy();
		CustomStrategyParam param = Engine.param("restorer", id, "broker2", "3003", inputs);
		param.setImplementor(ParentStrategy.class.getName());
		parent.setParam(param);
		StrategyTemplateUtil.setProperties(parent, param, true, Main.getStrategyManager());
		Main.getStrategyManager().create("restorer", parent);
		return parent;
	}

	/** The file of the strategy, once its serialDesc record is written too. */
	private static File stored(String id) {
		Map<String, File> files = SerializableMonitor.getInstance().getDeserialByUserName("restorer");
		if (files == null || !files.containsKey(id)) {
			return null;
		}
		for (StySerialFileInfo info : new SerialDescLogic().findAllSerialDesc()) {
			if (id.equals(info.getStrategyId()) && files.get(id).getPath().equals(info.getIsoFilePath())) {
				return files.get(id);
			}
		}
		return null;
	}
}
