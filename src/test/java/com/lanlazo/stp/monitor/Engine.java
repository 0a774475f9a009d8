package com.lanlazo.stp.monitor;

import static org.junit.Assert.fail;

import com.lanlazo.stp.Main;
import com.lanlazo.stp.TestDB;
import com.lanlazo.stp.biz.login.LoginLogic;
import com.lanlazo.stp.stubs.GatewayStub;
import com.lanlazo.stp.stubs.QuoteStub;
import com.lanlazo.stp.strategy.ContractGroup;
import com.lanlazo.stp.strategy.CustomStrategyLoader;
import com.lanlazo.stp.strategy.CustomStrategyParam;
import com.lanlazo.stp.strategy.StrategyManagerImpl;
import com.lanlazo.stp.strategy.StrategyTemplateUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The engine of a monitor test: a fresh database, the stand-ins of the gateway and the quote
 * source, users with their systemconfig switches and accounts on one broker, the start, and
 * MonitoredStrategy strategies on rb2701.
 */
public final class Engine {
	static final String CONTRACT = "rb2701";
	static final String PASSWORD = "secret";
	/** The price at which the gateway leaves an order open. */
	static final double REST = 1.0;

	private Engine() {
	}

	/** A fresh database; returns its directory. */
	static File database() throws Exception {
		return TestDB.fresh();
	}

	/** Starts a gateway (socket dialect) for the accounts; returns its port. */
	static int gateway(File dir, String... accounts) throws Exception {
		File data = new File(dir, "gateway.csv");
		Files.write(data.toPath(), Arrays.asList("cash,1000000", "rest," + REST, "contract,SHFE," + CONTRACT));
		return GatewayStub.start("socket", 0, passwords(accounts), data.getPath());
	}

	/** Starts a quote source of the file for the accounts, a tick every 20 ms; returns its port. */
	static int quotes(String file, String... accounts) throws Exception {
		return QuoteStub.start(0, passwords(accounts), file, 20);
	}

	/** A normal user with the systemconfig rows (key, value, ...); returns the user key. */
	static long user(String username, String... config) throws Exception {
		long key = TestDB.user(username, "pw", "1");
		for (int i = 0; i < config.length; i += 2) {
			TestDB.exec("INSERT INTO systemconfig(userkey,key,value) VALUES(?,?,?)", key, config[i], config[i + 1]);
		}
		return key;
	}

	/** A broker of platform CTP at the ports with the user's accounts. */
	static void broker(String name, int tradePort, int quotePort, long user, String... accounts) throws Exception {
		long broker = TestDB.broker("CTP", name, "127.0.0.1:" + tradePort, "127.0.0.1:" + quotePort);
		for (String account : accounts) {
			TestDB.account(user, broker, account, PASSWORD);
		}
	}

	/** Starts the engine and loads the template of MonitoredStrategy. */
	public static StrategyManagerImpl start(String username) throws Throwable {
		Main.start();
		new CustomStrategyLoader().loadByClassName(MonitoredStrategy.class.getName(), new LoginLogic().findUser(username));
		return Main.getStrategyManager();
	}

	/** The parameters a user enters: the strategy on rb2701, traded and quoted on the account. */
	static CustomStrategyParam param(String username, String id, String broker, String account, String... values) {
		return paramOnContract(username, id, "CTP", broker, account, CONTRACT, values);
	}

	/** The parameters a user enters: the strategy on the contract, traded and quoted on the platform's account. */
	public static CustomStrategyParam paramOnContract(String username, String id, String platform, String broker,
			String account, String contract, String... values) {
		CustomStrategyParam param = new CustomStrategyParam();
		param.setId(id);
		param.setName("monitored");
		param.setType("90");
		param.setUserName(username);
		param.setImplementor(MonitoredStrategy.class.getName());
		param.setVersion("1.0");
		for (int i = 0; i < values.length; i += 2) {
			param.getInEntries().add(new CustomStrategyParam.InEntry(values[i], values[i + 1]));
		}
		ContractGroup group = ContractGroup.valueOf(contract);
		group.addTradeConfig(platform, broker, account, "1");
		group.addQuotaConfig(platform, broker, account);
		param.getContractConfig().add(group);
		return param;
	}

	/** Creates the strategy of the parameters with the manager (not started). */
	public static MonitoredStrategy create(String username, CustomStrategyParam param) throws Throwable {
		MonitoredStrategy strategy = new MonitoredStrategy();
		strategy.setParam(param);
		StrategyTemplateUtil.setProperties(strategy, param, true, Main.getStrategyManager());
		Main.getStrategyManager().create(username, strategy);
		return strategy;
	}

	/** Waits up to the seconds for the condition. */
	public static void await(String what, int seconds, BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < seconds * 100; i++) {
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(10);
		}
		fail("not within " + seconds + " s: " + what);
	}

	private static Map<String, String> passwords(String... accounts) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (String account : accounts) {
			map.put(account, PASSWORD);
		}
		return map;
	}
}
