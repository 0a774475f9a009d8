/*
 * Keeps running trading strategies per user in a concurrent map from username to StrategyCache,
 * where each cache maps a strategy id to a StrategyThread that wraps the strategy and its runner
 * thread. A strategy moves through create (or createDeserialSty), then update, start, pause or
 * stop, restart and remove. Creation registers the shared order-cancel counter, the subclass's
 * report listener and the shared trade router on the strategy. start adds the limit listener and
 * the market and XCube subscriptions, and stop removes the limit listener and unsubscribes quotas.
 * Subclasses supply the report listener, the output handler and the subscription hooks.
 */
package com.lanlazo.stp.strategy;

import com.lanlazo.stp.XQuantCore;
import com.lanlazo.stp.biz.ReportBuffer;
import com.lanlazo.stp.entity.Contract;
import com.lanlazo.stp.events.StrategyEditListener;
import com.lanlazo.stp.events.StrategyRelationListener;
import com.lanlazo.stp.market.MD;
import com.lanlazo.stp.market.MDS;
import com.lanlazo.stp.market.MDSFactory;
import com.lanlazo.stp.monitor.LimitListener;
import com.lanlazo.stp.monitor.OrderCancelCounter;
import com.lanlazo.stp.trader.SocketTraderFactory;
import com.lanlazo.stp.trader.TradeRouter;
import com.lanlazo.stp.util.MathUtil;
import com.lanlazo.stp.util.StringUtil;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class AbstractStrategyManager implements StrategyManager {
	private static Log log = LogFactory.getLog(AbstractStrategyManager.class);
	/**
	 * One counter instance is registered as order-change listener on every strategy that create,
	 * createDeserialSty or restart wires, so its counts span all strategies of this manager.
	 */
	protected final OrderCancelCounter orderCancelCounter = new OrderCancelCounter();;
	/**
	 * Added on start (and at createDeserialSty) and removed on every stop call.
	 */
	protected final LimitListener limitListener = new LimitListener(this);
	/**
	 * One router is shared by all strategies; addTradeRouter resets its trader factory on each
	 * call.
	 */
	protected final TradeRouter tradeRouter;
	/**
	 * Keyed by username; remove drops a user's entry once that user's last strategy is gone.
	 */
	protected final Map<String, StrategyCache> caches;

	protected AbstractStrategyManager() {
		this.tradeRouter = new TradeRouter();
		caches = new ConcurrentHashMap<String, StrategyCache>();
	}

	@Override
	public String findUserByStrategyId(String strategyId) {
		// Scans users in map iteration order and returns the first one holding the id. Ids are
		// unique only per user, so with the same id under two users the result depends on that
		// order. The null check covers a user removed between keySet and get.
		for (String username : caches.keySet()) {
			StrategyCache cache = caches.get(username);
			if (cache != null && cache.contains(strategyId)) {
				return username;
			}
		}
		return null;
	}

	@Override
	public List<IBaseStrategy> findAll() {
		return findAll(null);
	}

	@Override
	public List<IBaseStrategy> findAll(StrategyFilter strategyFilter) {
		// A null filter accepts every strategy; the filter is given the strategy object, not its
		// thread.
		List<IBaseStrategy> result = new ArrayList<IBaseStrategy>();
		for (StrategyCache cache : caches.values()) {
			for (StrategyThread thread : cache.getStrategies().values()) {
				if (strategyFilter == null || strategyFilter.accept(thread.getStrategy())) {
					result.add(thread.getStrategy());
				}
			}
		}
		return result;
	}

	@Override
	public List<IBaseStrategy> findByUser(String username) {
		// Unknown users yield an empty list, not null.
		List<IBaseStrategy> result = new ArrayList<IBaseStrategy>();
		StrategyCache cache = caches.get(username);

		if (cache != null) {
			for (StrategyThread thread : cache.getStrategies().values()) {
				result.add(thread.getStrategy());
			}
		}

		return result;
	}

	@Override
	public IBaseStrategy findByStrategyId(String strategyId) {
		// Same first-match scan as findUserByStrategyId, returning the strategy instead of the
		// user.
		for (String username : caches.keySet()) {
			StrategyCache cache = caches.get(username);
			if (cache != null) {
				StrategyThread thread = cache.get(strategyId);
				if (thread != null) {
					return thread.getStrategy();
				}
			}
		}
		return null;
	}

	@Override
	public IBaseStrategy findByUserAndStrategyId(String username, String strategyId) {
		StrategyCache cache = caches.get(username);
		if (cache != null) {
			StrategyThread thread = cache.get(strategyId);
			if (thread != null) {
				return thread.getStrategy();
			}
		}

		return null;
	}

	@Override
	public IBaseStrategy create(String username, IBaseStrategy newStrategy) {
		return create(username, newStrategy, null);
	}

	@Override
	public IBaseStrategy create(String username, IBaseStrategy newStrategy,
			StrategyRelationListener strategyRelationListener) {
		// Null username or strategy throws, and a duplicate id under the same user throws before
		// anything is wired.
		if (username == null || newStrategy == null) {
			throw new NullPointerException();
		}

		assertStrategyNotExists(username, newStrategy.getStrategyId());

		if (!newStrategy.isInit()) {
			newStrategy.onInit();
		}

		// Listeners and router are attached before the strategy becomes visible in the cache; a
		// null extra listener is skipped by addStrategyRelationListener.
		addCancelCounterListener(newStrategy);
		addStrategyRelationListener(newStrategy, getReportListener());
		addStrategyRelationListener(newStrategy, strategyRelationListener);

		addTradeRouter(newStrategy);

		StrategyCache cache = caches.get(username);

		if (cache == null) {
			cache = new StrategyCache();
			// putIfAbsent makes two concurrent creates for a new user share one cache: the loser
			// adopts the winner's instance instead of overwriting it.
			StrategyCache existing = caches.putIfAbsent(username, cache);
			if (existing != null) {
				cache = existing;
			}
		}

		// The wrapper's constructor sets the strategy status to CREATED.
		StrategyThread thread = new StrategyThread(newStrategy);

		cache.add(newStrategy.getStrategyId(), thread);
		log.info(thread.getStrategy() + "创建成功：" + newStrategy.getParam());

		return thread.getStrategy();
	}

	@Override
	public IBaseStrategy createDeserialSty(String username, IBaseStrategy newStrategy) {
		if (username == null || newStrategy == null) {
			throw new NullPointerException();
		}

		assertStrategyNotExists(username, newStrategy.getStrategyId());

		if (!newStrategy.isInit()) {
			newStrategy.onInit();
		}

		// Unlike create, no caller listener is taken, and the limit listener is registered right
		// away rather than only at start.
		addCancelCounterListener(newStrategy);
		addStrategyRelationListener(newStrategy, getReportListener());

		addLimitListener(newStrategy);
		addTradeRouter(newStrategy);

		StrategyCache cache = caches.get(username);

		if (cache == null) {
			cache = new StrategyCache();
			StrategyCache existing = caches.putIfAbsent(username, cache);
			if (existing != null) {
				cache = existing;
			}
		}

		StrategyThread thread = new StrategyThread(newStrategy);

		cache.add(newStrategy.getStrategyId(), thread);
		log.info(thread.getStrategy() + "创建成功：" + newStrategy.getParam());

		return thread.getStrategy();
	}

	@Override
	public void update(String username, StrategyParam newStrategyParam) {
		update(username, newStrategyParam, null);
	}

	@Override
	public void update(String username, StrategyParam newStrategyParam, StrategyEditListener listener) {
		// The strategy is located by the id carried in the new parameters; an unknown user or id
		// throws.
		StrategyCache cache = caches.get(username);
		if (cache != null) {
			StrategyThread thread = cache.get(newStrategyParam.getId());
			if (thread != null) {
				thread.update(newStrategyParam, listener);
				return;
			}
		}
		throw new RuntimeException("未找到策略：" + newStrategyParam.getId());
	}

	@Override
	public IBaseStrategy start(String username, String strategyId) {
		StrategyCache cache = caches.get(username);
		if (cache != null) {
			StrategyThread thread = cache.get(strategyId);
			if (thread != null) {
				// The limit listener and output handler are set before the enable checks. The
				// checks throw outside the try, so a failed check does not trigger the stop below.
				addLimitListener(thread.getStrategy());
				setOutputHandler(thread.getStrategy(), username);
				assertMsEnable(thread.getStrategy());
				assertTsEnable(thread.getStrategy());
				try {
					// The status is captured before start so the XCube hook can tell a first start
					// from CREATED apart from a resume or restart.
					StrategyStatus oldStatus = thread.getStatus();
					thread.start();
					IBaseStrategy strategy = thread.getStrategy();
					addMsListener(strategy, strategy.isQueryHistory());
					addXCubeListener(strategy, oldStatus == StrategyStatus.CREATED);
				} catch (Throwable e) {
					// On any failure the root cause message is stored as runtime description, the
					// strategy is stopped (dropping the limit listener and quotas), and a
					// RuntimeException with only that message is thrown.
					Throwable e1 = XQuantCore.getOriginalThrowable(e);
					thread.getStrategy().setRuntimeDesc(e1.getMessage());
					stop(username, strategyId);
					log.error(null, e1);
					throw new RuntimeException(e1.getMessage());
				}

				StrategyParam strategyParam = thread.getStrategy().getParam();
				log.info(thread.getStrategy() + "启动成功：" + strategyParam);
				return thread.getStrategy();
			}
		}
		throw new RuntimeException("未找到策略：" + strategyId);
	}

	@Override
	public IBaseStrategy restartByParam(String username, StrategyParam strategyParam) {
		return restartByParam(username, strategyParam, null);
	}

	@Override
	public IBaseStrategy restart(String username, IBaseStrategy strategy) {
		return restart(username, strategy, null);
	}

	@Override
	public IBaseStrategy restart(String username, IBaseStrategy strategy,
			StrategyRelationListener strategyRelationListener) {
		// Replaces the strategy object inside the existing wrapper: the old one is stopped,
		// unhooked from the counter and report listener and has its trader manager released, then
		// the new one is wired, swapped in and started.
		StrategyCache cache = caches.get(username);
		if (cache != null) {
			StrategyThread thread = cache.get(strategy.getStrategyId());
			if (thread != null) {
				stop(username, strategy.getStrategyId());
				removeCancelCounterListener(thread.getStrategy());
				removeStrategyRelationListener(thread.getStrategy(), getReportListener());
				thread.getStrategy().releaseTraderManager();

				addCancelCounterListener(strategy);
				addStrategyRelationListener(strategy, getReportListener());
				addStrategyRelationListener(strategy, strategyRelationListener);

				addTradeRouter(strategy);

				// Writes a DELETED status record for the replacement's id, and the report listener
				// then gets a param change with a null old value.
				logStatusAndProfit(strategy, StrategyStatus.DELETED);

				if (getReportListener() != null) {
					getReportListener().onParamChange(strategy, null, strategy.getParam());
				}
				thread.setStrategy(strategy);
				// A start failure here propagates out of restart after the swap, so the cache then
				// holds the new, stopped strategy.
				start(username, strategy.getStrategyId());

				return strategy;
			}
		}

		throw new RuntimeException("未找到策略：" + strategy.getStrategyId());
	}

	/**
	 * Appends a pipe-separated record of the form 5001|id|status id|profit rounded by
	 * MathUtil.round2||timestamp; the field after the profit is always empty. A strategy "S1" with
	 * no market data yet ends with "||", the timestamp being empty.
	 */
	public static void logStatusAndProfit(IBaseStrategy strategy, StrategyStatus strategyStatus) {
		String lastMarketStr = date2stringFromMarket(strategy.getLastMD());
		ReportBuffer.add("5001|" + strategy.getStrategyId() + "|" + strategyStatus.getId() + "|"
				+ MathUtil.round2(strategy.getTotalExitProfitMoney()) + "|" + "|" + lastMarketStr);
	}

	/**
	 * Null market data gives an empty string, so the record keeps its field count.
	 */
	private static String date2stringFromMarket(MD market) {
		String str = "";
		if (market != null) {
			str = StringUtil.date2yyyyMMddHHmmssSSSNoSep(market.getTimeStamp());
		}
		return str;
	}

	@Override
	public IBaseStrategy pause(String username, String strategyId) {
		StrategyCache cache = caches.get(username);
		if (cache != null) {
			StrategyThread thread = cache.get(strategyId);
			if (thread != null) {
				// Delegates to the strategy; an unknown user or id throws.
				thread.pause();
				return thread.getStrategy();
			}
		}
		throw new RuntimeException("未找到策略：" + strategyId);
	}

	/**
	 * 方法描述：停止运行
	 */
	@Override
	public IBaseStrategy stop(String username, String strategyId) {
		StrategyCache cache = caches.get(username);
		if (cache != null) {
			StrategyThread thread = cache.get(strategyId);
			if (thread != null) {
				// The cast fails with ClassCastException for strategies that are not BaseStrategy.
				BaseStrategy strategy = (BaseStrategy) thread.getStrategy();

				// The runner is interrupted and the history-candle thread stopped before
				// thread.stop, which then waits for the runner to end.
				if (!thread.isStopped()) {
					if (thread.thread != null) {
						thread.thread.interrupt();
					}

					if (strategy.getHisCandleThr() != null && strategy.getHisCandleThr().isAlive()) {
						strategy.stopHCThr();
					}

					thread.stop();
					StrategyParam strategyParam = strategy.getParam();
					log.info(strategy + "停止成功：" + strategyParam);
				}
				// These run even for an already stopped strategy, so repeated stop calls are
				// harmless; unsubscribe errors are only logged.
				removeLimitListener(strategy);
				try {
					strategy.unsubAllQuotas();
				} catch (Throwable e) {
					log.warn(null, e);
				}
				return thread.getStrategy();
			}
		}
		throw new RuntimeException("未找到策略：" + strategyId);
	}

	@Override
	public IBaseStrategy remove(String username, String strategyId) {
		// stop runs first and throws for an unknown id. A referenced strategy is therefore left
		// stopped but still cached when the check below refuses removal.
		stop(username, strategyId);
		StrategyCache cache = caches.get(username);
		if (cache != null) {
			StrategyThread thread = cache.get(strategyId);
			if (thread != null) {
				String parentStrategyId = useByOtherStrategy(thread.getStrategy().getStrategyId());
				if (parentStrategyId != null) {
					throw new RuntimeException("策略" + strategyId + "正在被" + parentStrategyId + "引用，不允许删除");
				}

				// Marks DELETED, unhooks the shared listeners and releases the trader manager
				// before dropping the entry.
				thread.setStatus(StrategyStatus.DELETED);
				removeCancelCounterListener(thread.getStrategy());
				removeStrategyRelationListener(thread.getStrategy(), getReportListener());
				thread.getStrategy().releaseTraderManager();
				cache.remove(strategyId);
				StrategyParam strategyParam = thread.getStrategy().getParam();
				log.info(thread.getStrategy() + "删除成功：" + strategyParam);
				if (cache.isEmpty()) {
					caches.remove(username);
					log.info(username + ".strategies.size=0");
				}
				return thread.getStrategy();
			}
		}
		throw new RuntimeException("未找到策略：" + strategyId);
	}

	protected abstract StrategyRelationListener getReportListener();

	protected abstract void setOutputHandler(IBaseStrategy strategy, String username);

	/**
	 * Only custom strategies are inspected, by reflecting over the fields declared on their
	 * concrete class (not superclasses). The id of the first one holding a field that is a
	 * strategy with the given id is returned. Any reflection error is logged and yields null,
	 * which remove treats as unreferenced.
	 */
	public String useByOtherStrategy(String subStrategyId) {
		if (subStrategyId == null)
			return null;

		try {
			for (String username : caches.keySet()) {
				StrategyCache cache = caches.get(username);
				if (cache != null) {
					for (StrategyThread thread : cache.getStrategies().values()) {
						IBaseStrategy strategy = thread.getStrategy();
						if (strategy.getParam().isCustom()) {
							for (Field f : strategy.getClass().getDeclaredFields()) {
								f.setAccessible(true);
								Object o = f.get(strategy);
								if (o != null && o instanceof IBaseStrategy) {
									IBaseStrategy subStrategy = (IBaseStrategy) o;
									if (subStrategy.getStrategyId().equals(subStrategyId)) {
										return strategy.getStrategyId();
									}
								}
							}
						}
					}
				}
			}
			return null;
		} catch (Throwable e) {
			log.error(null, e);
			return null;
		}
	}

	protected abstract void addMsListener(IBaseStrategy strategy, boolean queryHistory);

	/**
	 * Subscribes the strategy to each contract on the source named by its quota config, then to
	 * the underlying of each option contract once.
	 */
	protected void subMD(MDSFactory mdsFactory, IBaseStrategy strategy) {
		ContractConfig config = strategy.getParam().getContractConfig();
		Map<String, MDS> underMap = new LinkedHashMap<String, MDS>();
		for (String contractCode : strategy.getContractCodes()) {
			QuotaConfig quotaConfig = config.getQuotaConfigByContractCode(contractCode);
			MDS mds = mdsFactory.getMDS(quotaConfig.getPlatformCode(), quotaConfig.getBrokerName(),
					quotaConfig.getAccountID());
			mds.addMDListener(strategy, contractCode);
			Contract cont = Contract.valueOf(contractCode);
			if (cont.getOption() != null) {
				// The first option seen for an underlying fixes the source used for it; e.g. two
				// options on underlying U from sources A then B subscribe U only on A.
				// LinkedHashMap keeps that first-seen order.
				MDS v = underMap.get(cont.getOption().getUnderlying());
				if (v == null) {
					underMap.put(cont.getOption().getUnderlying(), mds);
				}
			}
		}
		log.info("订阅标的行情");
		for (Map.Entry<String, MDS> entry : underMap.entrySet()) {
			entry.getValue().addMDListener(strategy, entry.getKey());
		}
	}

	protected abstract void addXCubeListener(IBaseStrategy strategy, boolean created);

	/**
	 * Throws IllegalArgumentException instead of returning null when the strategy has no
	 * market-data factory.
	 */
	protected static MDSFactory getNotNullMDSFactory(IBaseStrategy strategy) {
		MDSFactory mdsFactory = strategy.getMDSFactory();
		if (mdsFactory == null) {
			throw new IllegalArgumentException("未找到行情源工厂:" + strategy.getStrategyId());
		}
		return mdsFactory;
	}

	private void assertMsEnable(IBaseStrategy strategy) {
		// Every quota config must pass the factory's enable check; the first failure throws out of
		// start.
		for (QuotaConfig config : strategy.getParam().getContractConfig().getAllQuotaConfigs().values()) {
			strategy.getMDSFactory().assertEnable(config.getPlatformCode(), config.getBrokerName(),
					config.getAccountID());
		}
	}

	private void assertTsEnable(IBaseStrategy strategy) {
		// Same check for every trade config against the strategy's trader factory.
		for (TradeConfig config : strategy.getParam().getContractConfig().getAllTradeConfigs().values()) {
			strategy.getTraderFactory().assertEnable(config.getPlatformCode(), config.getBrokerName(),
					config.getAccountID());
		}
	}

	/**
	 * Uniqueness is checked only within one user's cache.
	 */
	private void assertStrategyNotExists(String username, String strategyId) {
		StrategyCache cache = caches.get(username);
		if (cache != null && cache.contains(strategyId)) {
			throw new RuntimeException("策略ID重复：" + strategyId);
		}
	}

	/**
	 * Returns quietly when the id is cached for the user, else throws.
	 */
	private void assertStrategyExists(String username, String strategyId) {
		StrategyCache cache = caches.get(username);
		if (cache != null && cache.contains(strategyId)) {
			return;
		}
		throw new RuntimeException("未找到策略：" + strategyId);
	}

	private void addTradeRouter(IBaseStrategy strategy) {
		if (strategy == null) {
			return;
		}
		// Sets the shared router's factory to the socket trader singleton before handing the
		// router to the strategy.
		tradeRouter.setTraderFactory(SocketTraderFactory.getInstance());
		strategy.setTradeRouter(tradeRouter);
	}

	private void addLimitListener(IBaseStrategy strategy) {
		if (strategy == null) {
			return;
		}
		strategy.addMDChangeListener(limitListener);
	}

	private void removeLimitListener(IBaseStrategy strategy) {
		if (strategy == null) {
			return;
		}
		strategy.removeMDChangeListener(limitListener);
	}

	private void addCancelCounterListener(IBaseStrategy strategy) {
		if (strategy == null) {
			return;
		}
		strategy.addOrderChangeListener(orderCancelCounter);
	}

	private void removeCancelCounterListener(IBaseStrategy strategy) {
		if (strategy == null) {
			return;
		}
		strategy.removeOrderChangeListener(orderCancelCounter);
	}

	/**
	 * Registers one listener for order, status, param, delta and error events; a null strategy or
	 * listener is skipped. The remove method mirrors it.
	 */
	private void addStrategyRelationListener(IBaseStrategy strategy,
			StrategyRelationListener strategyRelationListener) {
		if (strategy == null || strategyRelationListener == null) {
			return;
		}
		strategy.addOrderChangeListener(strategyRelationListener);
		strategy.addStatusListener(strategyRelationListener);
		strategy.addParamListener(strategyRelationListener);
		strategy.addDeltaListener(strategyRelationListener);
		strategy.addErrorListener(strategyRelationListener);
	}

	private void removeStrategyRelationListener(IBaseStrategy strategy,
			StrategyRelationListener strategyRelationListener) {
		if (strategy == null || strategyRelationListener == null) {
			return;
		}
		strategy.removeOrderChangeListener(strategyRelationListener);
		strategy.removeStatusListener(strategyRelationListener);
		strategy.removeParamListener(strategyRelationListener);
		strategy.removeDeltaListener(strategyRelationListener);
		strategy.removeErrorListener(strategyRelationListener);
	}

	/**
	 * Per-user map from strategy id to wrapper; getStrategies returns the live concurrent map, so
	 * callers iterate while others may add or remove, seeing a weakly consistent view.
	 */
	protected static class StrategyCache implements Serializable {
		private final Map<String, StrategyThread> strategies;

		public StrategyCache() {
			strategies = new ConcurrentHashMap<String, AbstractStrategyManager.StrategyThread>();
		}

		public void add(String strategyId, StrategyThread thread) {
			strategies.put(strategyId, thread);
		}

		public StrategyThread get(String strategyId) {
			return strategies.get(strategyId);
		}

		public void remove(String strategyId) {
			strategies.remove(strategyId);
		}

		public boolean contains(String strategyId) {
			return strategies.containsKey(strategyId);
		}

		public boolean isEmpty() {
			return strategies.isEmpty();
		}

		public Map<String, StrategyThread> getStrategies() {
			return strategies;
		}

		@Override
		public String toString() {
			return "StrategyCache [strategies=" + strategies + "]";
		}
	}

	protected static class StrategyThread implements Serializable {
		private static Log log = LogFactory.getLog(StrategyThread.class);
		private static final String NAME = "Strategy";

		private IBaseStrategy strategy;
		/**
		 * Transient, so a deserialized wrapper has no runner and stop returns early.
		 */
		private transient Thread thread;

		public StrategyThread(IBaseStrategy strategy) {
			this.strategy = strategy;
			setStatus(StrategyStatus.CREATED);
		}

		public void start() {
			// No-op when already started. A paused or pausing strategy is resumed without a new
			// thread; otherwise a thread named "Strategy@" plus the id runs the strategy.
			if (strategy == null || strategy.isStrategyStarted()) {
				return;
			}
			if (strategy.isStrategyPaused() || strategy.isStrategyPausing()) {
				strategy.resumeStrategy();
			} else {
				thread = new Thread(strategy, NAME + "@" + strategy.getStrategyId());
				// The strategy is marked started before its thread runs; an
				// IllegalThreadStateException from start is only logged.
				strategy.startStrategy();
				try {
					thread.start();
				} catch (IllegalThreadStateException e) {
					log.warn(null, e);
				}
			}
		}

		public void update(StrategyParam newStrategy) {
			strategy.update(newStrategy);
		}

		public void update(StrategyParam newStrategy, StrategyEditListener listener) {
			strategy.update(newStrategy, listener);
		}

		public void stop() {
			try {
				// Returns when no runner exists, either never started or deserialized.
				if (thread == null) {
					return;
				}
				if (!strategy.isStrategyStopped()) {
					// After stopStrategy the runner is interrupted every 300 ms until it
					// terminates or was never started (NEW), then joined. Errors, including
					// InterruptedException, are logged and swallowed.
					strategy.stopStrategy();

					while (thread.getState() != Thread.State.TERMINATED && thread.getState() != Thread.State.NEW) {
						thread.interrupt();
						Thread.sleep(300);
					}
					thread.join();
				}
			} catch (Throwable e) {
				log.error(null, e);
			}
		}

		public void pause() {
			strategy.pauseStrategy();
		}

		public void resume() {
			strategy.resumeStrategy();
		}

		public void setStrategy(IBaseStrategy executor) {
			this.strategy = executor;
		}

		public IBaseStrategy getStrategy() {
			return strategy;
		}

		public void setStatus(StrategyStatus status) {
			if (strategy != null) {
				strategy.setStatus(status);
			}
		}

		public StrategyStatus getStatus() {
			// Reads the status from the wrapped strategy; no null check, unlike setStatus.
			return strategy.getStrategyStatus();
		}

		public boolean isStopped() {
			return strategy.isStrategyStopped();
		}
	}
}
