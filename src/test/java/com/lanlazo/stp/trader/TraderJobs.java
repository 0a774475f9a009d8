package com.lanlazo.stp.trader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lanlazo.stp.AccountStatus;
import com.lanlazo.stp.AccountStatusContext;
import com.lanlazo.stp.Main;
import com.lanlazo.stp.STPU;
import com.lanlazo.stp.TestDB;
import com.lanlazo.stp.biz.login.AccountDao;
import com.lanlazo.stp.market.MDS;
import com.lanlazo.stp.market.MDSFactory;
import com.lanlazo.stp.monitor.Engine;
import com.lanlazo.stp.monitor.MonitoredStrategy;
import com.lanlazo.stp.stubs.GatewayStub;
import com.lanlazo.stp.stubs.QuoteStub;
import com.lanlazo.stp.util.DES;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * The trading jobs of one platform against the stand-in gateway (stubs GatewayStub), through
 * SocketTraderFactory as the engine uses it. A subclass starts it with {@link #setUp}.
 */
public abstract class TraderJobs {
	protected static final String ACCOUNT = "1001";
	protected static final String PASSWORD = "pw1001";
	protected static final String OTHER = "1002";
	protected static String platform;
	protected static String broker;

	/** A fresh database with a broker of the platform whose tradeurl is a gateway of the dialect, and accounts 1001 and 1002 (whose stored password is wrong). */
	protected static void setUp(String dialect, String platformCode, String brokerName) throws Exception {
		TestDB.fresh();
		Map<String, String> accounts = new LinkedHashMap<String, String>();
		accounts.put(ACCOUNT, PASSWORD);
		accounts.put(OTHER, "pw1002");
		int port = GatewayStub.start(dialect, 0, accounts, "stubs/gateway-data.csv");
		long user = TestDB.user("trader", "pw", "1");
		long brokerKey = TestDB.broker(platformCode, brokerName, "127.0.0.1:" + port, "127.0.0.1:" + port);
		TestDB.account(user, brokerKey, ACCOUNT, PASSWORD);
		TestDB.account(user, brokerKey, OTHER, "wrong");
		platform = platformCode;
		broker = brokerName;
	}

	/** The contract and price of an order that is filled. */
	protected abstract String contract();

	protected abstract double price();

	protected static Trader trader() {
		return SocketTraderFactory.getInstance().getTrader(platform, broker, ACCOUNT);
	}

	protected static void login() {
		assertEquals(AccountStatus.LOGIN_SUCCESSFUL, STPU.loginTsAccount(SocketTraderFactory.getInstance(), broker,
				ACCOUNT, DES.encrypt(PASSWORD)).getAccountStatus());
	}

	/** The trader's first answer to an EAC query of the exchange, within ten seconds. */
	protected static Eac queryEac(String exchange) throws InterruptedException {
		final BlockingQueue<Eac> eacs = new LinkedBlockingQueue<Eac>();
		trader().queryEac(ACCOUNT, exchange, new EacListener() {
			@Override
			public void onEac(EacEvent event) {
				eacs.add(event.getData());
			}
		});
		return eacs.poll(10, TimeUnit.SECONDS);
	}

	/** Records what the trader reports of an order. */
	protected static class Events implements OrderListener {
		final BlockingQueue<OrderResult> results = new LinkedBlockingQueue<OrderResult>();

		@Override
		public void onOrderStatus(OrderEvent event) {
			results.add(event.getData());
		}

		@Override
		public void onOrderDeal(OrderEvent event) {
			results.add(event.getData());
		}

		@Override
		public void onOrderCancel(OrderEvent event) {
			results.add(event.getData());
		}

		@Override
		public void onOrderError(OrderEvent event) {
			results.add(event.getData());
		}

		/** Waits for a result of the class, and status results up to the given status. */
		<T extends OrderResult> T next(Class<T> type, OrderStatus status) throws InterruptedException {
			while (true) {
				OrderResult r = results.poll(10, TimeUnit.SECONDS);
				assertNotNull("no " + type.getSimpleName() + " " + status, r);
				if (type.isInstance(r) && (status == null || ((OrderStatusResult) r).getOrderStatus() == status)) {
					return type.cast(r);
				}
			}
		}
	}

	/**
	 * The front-end's part on a contract of the broker: a quote source with one tick of it at the
	 * price, the start, and a strategy of the user on the account (MonitoredStrategy) that buys two
	 * lots at the tick's price, which are filled.
	 */
	static void strategyBuys(String user, String platformCode, String brokerName, String account, String password,
			String contract, double price) throws Throwable {
		Path quotes = Files.createTempFile("quotes", ".csv");
		Files.write(quotes, Arrays.asList("contractCode,timeStamp,latestPrice", contract + ",2026-12-14 10:00:00.000," + price));
		int port = QuoteStub.start(0, Collections.singletonMap(account, password), quotes.toString(), 20);
		TestDB.exec("UPDATE broker SET quotaurl=? WHERE name=?", "127.0.0.1:" + port, brokerName);
		Engine.start(user);
		MonitoredStrategy strategy = Engine.create(user, Engine.paramOnContract(user, "spot", platformCode, brokerName, account,
				contract, "lots", "2"));
		Main.getStrategyManager().start(user, "spot");
		Engine.await("the fill", 10, () -> strategy.getNetPositionVol(contract) == 2);
		assertEquals(2, strategy.getNetPositionVol(contract));
	}

	protected Order order(Trader trader, double price, int vol) {
		Order order = new Order(trader.nextLocalID(), contract(), price, vol, 1, 0);
		order.setAccountID(ACCOUNT);
		return order;
	}

	@Test
	public void loginThenLogout() {
		login();
		assertEquals(AccountStatus.LOGOUT, STPU.logoutTsAccount(SocketTraderFactory.getInstance(), broker, ACCOUNT));
	}

	@Test
	public void loginAtTheStart() throws Throwable {
		// Market data is not part of these jobs: its factory fails, which the start logs and ignores.
		MDSFactory noMarketData = new MDSFactory() {
			private static final long serialVersionUID = 1L;

			@Override
			public MDS getMDS(String platformCode, String userCode, String pwd) {
				throw new UnsupportedOperationException();
			}

			@Override
			public void remove(String platformCode, String userCode) {
			}

			@Override
			public void assertEnable(String platformCode, String userCode, String pwd) {
			}

			@Override
			public Map<String, MDS> getAll() {
				return null;
			}
		};
		STPU.loginTsAndMsIgnoreException(SocketTraderFactory.getInstance(), noMarketData, new AccountDao().findAccounts());
		assertEquals(AccountStatus.LOGIN_SUCCESSFUL, AccountStatusContext.getTsContext().get(platform, ACCOUNT).getAccountStatus());
		assertEquals(AccountStatus.LOGIN_FAILED, AccountStatusContext.getTsContext().get(platform, OTHER).getAccountStatus());
	}

	@Test
	public void wrongPasswordEndsInLoginFailed() {
		assertEquals(AccountStatus.LOGIN_FAILED, STPU.loginTsAccount(SocketTraderFactory.getInstance(), broker,
				OTHER, DES.encrypt("wrong")).getAccountStatus());
	}

	@Test
	public void orderIsAcceptedFilledAndThenHeld() throws Exception {
		login();
		Trader trader = trader();
		Events events = new Events();
		trader.order(order(trader, price(), 2), events);
		events.next(OrderStatusResult.class, OrderStatus.TRIGGERED);
		events.next(OrderStatusResult.class, OrderStatus.FILLED);
		boolean held = false;
		for (Pos pos : trader.queryPosition("", ACCOUNT)) {
			held |= contract().equals(pos.getContractCode()) && pos.getDirection() == 1 && pos.getTotalVol() >= 2;
		}
		assertTrue(held);
	}

	@Test
	public void orderWithoutPriceIsRejected() throws Exception {
		login();
		Trader trader = trader();
		Events events = new Events();
		trader.order(order(trader, 0.0, 1), events);
		assertTrue(events.next(OrderErrorResult.class, null).getErrorMsg().startsWith("报单价格错误"));
	}

	@Test
	public void openOrderIsCancelled() throws Exception {
		login();
		Trader trader = trader();
		Events events = new Events();
		Order order = order(trader, 1.0, 3);
		trader.order(order, events);
		events.next(OrderStatusResult.class, OrderStatus.PLACED);
		trader.cancel(order.getLocalID());
		assertEquals(3, events.next(OrderCancelResult.class, null).getRemainderVol());
	}

	@Test
	public void capitalAnswers() {
		login();
		Capital capital = trader().queryCapital(ACCOUNT);
		assertNotNull(capital);
		assertEquals(1000000.0, capital.getAvailableCapital() + capital.getUsedMargin(), 0.001);
	}
}
