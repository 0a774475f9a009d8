package com.lanlazo.stp.examples;

import com.lanlazo.stp.Main;
import com.lanlazo.stp.biz.ReportBuffer;
import com.lanlazo.stp.biz.base.JdbcUtil;
import com.lanlazo.stp.biz.base.NormalFileDBInitializer;
import com.lanlazo.stp.biz.login.LoginLogic;
import com.lanlazo.stp.biz.login.User;
import com.lanlazo.stp.biz.login.UserDao;
import com.lanlazo.stp.cache.UserSession;
import com.lanlazo.stp.strategy.ContractGroup;
import com.lanlazo.stp.strategy.CustomStrategyLoader;
import com.lanlazo.stp.strategy.CustomStrategyParam;
import com.lanlazo.stp.strategy.CustomStrategyParam.InEntry;
import com.lanlazo.stp.strategy.StrategyManagerImpl;
import com.lanlazo.stp.strategy.StrategyTemplateUtil;
import com.lanlazo.stp.util.DES;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * The front-end's part of a strategy's life, and no more: starts the engine, logs a user in, loads
 * the example template, creates an MA cross strategy on a contract and account, starts, pauses,
 * resumes, updates and stops it, prints what it did, and removes it. The report lines the engine
 * writes are printed as they come.
 * <p>
 * Arguments: {@code tradeHost:port quoteHost:port} of the gateway and the quote source (the
 * stand-ins of stubs/, see the README). User alice (password pw) with account 1001 (password
 * secret) on them is added to the database first if she is not there, as an administrator would.
 */
public class FrontEndExample {
	private static final String USER = "alice";
	private static final String CONTRACT = "rb2701";
	private static final String ACCOUNT = "1001";

	public static void main(String[] args) throws Throwable {
		new NormalFileDBInitializer().installAndUpgrade();
		addUser(args.length > 0 ? args[0] : "127.0.0.1:7001", args.length > 1 ? args[1] : "127.0.0.1:7002");
		Main.start();
		printReports();

		// log in
		if (!new UserDao().loginCheck(USER, "pw")) {
			throw new IllegalStateException("login refused: " + USER);
		}
		User user = new LoginLogic().findUser(USER);
		UserSession.add(user);

		// the user switches the price limit monitor on; the engine's caches reload after the change
		String sql = "INSERT INTO systemconfig(userkey,key,value) VALUES(?,?,?)";
		insert(sql, user.getPrimaryKey(), "limit.monitor.on", "true");
		Main.getCacheReloadListener().onCud("insert", new String[] { sql }, 1);
		StrategyManagerImpl manager = Main.getStrategyManager();

		// the template, and a strategy of it with its parameters
		new CustomStrategyLoader().loadByClassName(MaCrossStrategy.class.getName(), user);
		CustomStrategyParam param = param("ma1", "3", "5", "1");
		MaCrossStrategy strategy = new MaCrossStrategy();
		strategy.setParam(param);
		StrategyTemplateUtil.setProperties(strategy, param, true, manager);
		manager.create(USER, strategy);

		manager.start(USER, "ma1");
		status(strategy, "started");
		Thread.sleep(6000);
		manager.pause(USER, "ma1");
		status(strategy, "paused");
		manager.start(USER, "ma1");
		status(strategy, "resumed");
		manager.update(USER, param("ma1", "3", "5", "2"));
		status(strategy, "lots updated to 2");
		Thread.sleep(6000);
		manager.stop(USER, "ma1");
		status(strategy, "stopped");

		System.out.println("orders: " + strategy.latestOrders());
		System.out.println("fills: " + strategy.getLatestDealSeries());
		System.out.println("positions: " + strategy.getPositionsMap().values());
		manager.remove(USER, "ma1");
		status(strategy, "removed");
		Thread.sleep(500);
		System.exit(0);
	}

	/** The parameters a user enters: the contract and account, the periods and the lots. */
	private static CustomStrategyParam param(String id, String fast, String slow, String lots) {
		CustomStrategyParam param = new CustomStrategyParam();
		param.setId(id);
		param.setName("MA cross");
		param.setType("90");
		param.setUserName(USER);
		param.setImplementor(MaCrossStrategy.class.getName());
		param.setVersion("1.0");
		param.getInEntries().add(new InEntry("fast", fast));
		param.getInEntries().add(new InEntry("slow", slow));
		param.getInEntries().add(new InEntry("lots", lots));
		ContractGroup group = ContractGroup.valueOf(CONTRACT);
		group.addTradeConfig("CTP", "broker", ACCOUNT, "1");
		group.addQuotaConfig("CTP", "broker", ACCOUNT);
		param.getContractConfig().add(group);
		return param;
	}

	private static void status(MaCrossStrategy strategy, String step) {
		System.out.println(step + ": " + strategy + " " + strategy.getStrategyStatus().getName() + ", position "
				+ strategy.getNetPositionVol(CONTRACT));
	}

	/** Prints the report lines as the engine writes them. */
	private static void printReports() {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					while (true) {
						System.out.println("report: " + ReportBuffer.take().getMsg());
					}
				} catch (InterruptedException e) {
					return;
				}
			}
		}, "Reports");
		t.setDaemon(true);
		t.start();
	}

	/** The user, broker and account rows, as an administrator enters them. */
	private static void addUser(String tradeUrl, String quoteUrl) throws Exception {
		if (new LoginLogic().findUser(USER) != null) {
			return;
		}
		long user = insert("INSERT INTO userinfo(username,password,name,role) VALUES(?,?,?,?)", USER, "pw", USER, "1");
		long platform = insert("INSERT INTO platform(platformcode,name,desc,ts,ms,mslogin) VALUES(?,?,?,?,?,?)",
				"CTP", "CTP", "CTP", true, true, true);
		long broker = insert("INSERT INTO broker(brokercode,name,quotaurl,tradeurl,authrequired,productname,authcode,"
				+ "receivemode,platformkey) VALUES(?,?,?,?,?,?,?,?,?)", "0001", "broker", quoteUrl, tradeUrl, false, "", "",
				"1", platform);
		insert("INSERT INTO account(accountid,password,name,userkey,brokerkey,futures,options,stock,stockOptions,"
				+ "available) VALUES(?,?,?,?,?,?,?,?,?,?)", ACCOUNT, DES.encrypt("secret"), ACCOUNT, user, broker, true,
				true, true, true, true);
	}

	private static long insert(String sql, Object... args) throws Exception {
		Connection con = JdbcUtil.getConnection();
		PreparedStatement ps = con.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
		ResultSet rs = null;
		try {
			for (int i = 0; i < args.length; i++) {
				ps.setObject(i + 1, args[i]);
			}
			ps.executeUpdate();
			rs = ps.getGeneratedKeys();
			return rs.next() ? rs.getLong(1) : 0;
		} finally {
			JdbcUtil.free(con, ps, rs);
		}
	}
}
