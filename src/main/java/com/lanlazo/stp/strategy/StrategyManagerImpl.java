package com.lanlazo.stp.strategy;

import com.lanlazo.stp.STPC;
import com.lanlazo.stp.STPU;
import com.lanlazo.stp.biz.ReportBuffer;
import com.lanlazo.stp.entity.DeltaStats;
import com.lanlazo.stp.events.StrategyRelationAdapter;
import com.lanlazo.stp.events.StrategyRelationListener;
import com.lanlazo.stp.loader.CustomClassLoader;
import com.lanlazo.stp.market.BarCycle;
import com.lanlazo.stp.market.MDS;
import com.lanlazo.stp.market.MDSFactory;
import com.lanlazo.stp.market.SocketMDS;
import com.lanlazo.stp.market.XCube;
import com.lanlazo.stp.monitor.SerializableMonitor;
import com.lanlazo.stp.trader.OrderCancelResult;
import com.lanlazo.stp.trader.OrderDealResult;
import com.lanlazo.stp.trader.OrderErrorResult;
import com.lanlazo.stp.trader.OrderRelevant;
import com.lanlazo.stp.trader.OrderStatusResult;
import com.lanlazo.stp.trader.TraderFactory;
import com.lanlazo.stp.util.MessageManager;
import com.lanlazo.stp.util.StringUtil;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The engine's strategy manager, created once by the start. Every strategy it takes in gets the
 * engine's factories, message manager and the manager itself; its events become report lines.
 */
public class StrategyManagerImpl extends AbstractStrategyManager {
	private static final long serialVersionUID = 4610285013650238411L;
	private static Log log = LogFactory.getLog(StrategyManagerImpl.class);

	private final MDSFactory mdsFactory;
	private final TraderFactory traderFactory;
	private final MessageManager messageManager = STPU.createDefaultMessageManager();
	private final StrategyRelationListener reportListener = new ReportListener();
	/** Output sinks of the front-end, per username. */
	private final Map<String, OutputHandler> outputHandlers = new ConcurrentHashMap<String, OutputHandler>();

	public StrategyManagerImpl(MDSFactory mdsFactory, TraderFactory traderFactory) {
		this.mdsFactory = mdsFactory;
		this.traderFactory = traderFactory;
	}

	@Override
	public IBaseStrategy create(String username, IBaseStrategy newStrategy,
			StrategyRelationListener strategyRelationListener) {
		takeIn(newStrategy);
		IBaseStrategy strategy = super.create(username, newStrategy, strategyRelationListener);
		// The strategy's record (500), as restart reports its replacement.
		reportListener.onParamChange(strategy, null, strategy.getParam());
		return strategy;
	}

	@Override
	public IBaseStrategy createDeserialSty(String username, IBaseStrategy newStrategy) {
		takeIn(newStrategy);
		return super.createDeserialSty(username, newStrategy);
	}

	/**
	 * A strategy that reaches the manager here, the same object or a new one, runs with the
	 * engine's factories and is initialised once.
	 */
	@Override
	public IBaseStrategy restart(String username, IBaseStrategy strategy,
			StrategyRelationListener strategyRelationListener) {
		takeIn(strategy);
		if (!strategy.isInit()) {
			strategy.onInit();
		}
		return super.restart(username, strategy, strategyRelationListener);
	}

	/** A removed strategy's .sty file and records go with it, so the next start does not restore it. */
	@Override
	public IBaseStrategy remove(String username, String strategyId) {
		IBaseStrategy strategy = super.remove(username, strategyId);
		SerializableMonitor.getInstance().removeSerialFile(username, strategyId);
		return strategy;
	}

	/** Hands the strategy what it runs with; its transient fields, so also after deserialising. */
	private void takeIn(IBaseStrategy strategy) {
		if (strategy == null) {
			return;
		}
		strategy.setMDSFactory(mdsFactory);
		strategy.setTraderFactory(traderFactory);
		strategy.setMessageManager(messageManager);
		strategy.setStrategyManager(this);
	}

	/**
	 * Registers the front-end's output sink of a user; strategies started afterwards use it.
	 */
	public void setOutputHandler(String username, OutputHandler outputHandler) {
		outputHandlers.put(username, outputHandler);
	}

	@Override
	protected StrategyRelationListener getReportListener() {
		return reportListener;
	}

	@Override
	protected void setOutputHandler(IBaseStrategy strategy, String username) {
		OutputHandler outputHandler = outputHandlers.get(username);
		if (outputHandler != null) {
			strategy.setOutputHandler(outputHandler);
		}
	}

	/**
	 * Subscribes ticks, the bars of the strategy's cycles and, when asked, the history bars. The
	 * mirror of BaseStrategy.unsubAllQuotas.
	 */
	@Override
	protected void addMsListener(IBaseStrategy strategy, boolean queryHistory) {
		final BaseStrategy s = (BaseStrategy) strategy;
		MDSFactory factory = getNotNullMDSFactory(s);
		subMD(factory, s);
		ContractConfig config = s.getParam().getContractConfig();
		final Map<BarCycle, MDS> sources = new LinkedHashMap<BarCycle, MDS>();
		for (BarCycle barCycle : s.getBarCycles()) {
			QuotaConfig quotaConfig = config.getQuotaConfigByContractCode(barCycle.getContractCode());
			MDS mds = factory.getMDS(quotaConfig.getPlatformCode(), quotaConfig.getBrokerName(),
					quotaConfig.getAccountID());
			mds.addCandleListener(barCycle, s);
			sources.put(barCycle, mds);
		}
		// History is replayed once per strategy object, not again on a resume.
		if (queryHistory && s.getHisCandleThr() == null && !sources.isEmpty()) {
			s.setHisCandleThr(new Thread(new Runnable() {
				@Override
				public void run() {
					for (Map.Entry<BarCycle, MDS> entry : sources.entrySet()) {
						entry.getValue().setHCBarCycle(s, entry.getKey());
					}
				}
			}, "HisCandle@" + s.getStrategyId()));
			s.startHCThr();
		}
	}

	/**
	 * Gives the strategy the XCube of its contracts' quote source and subscribes each contract to
	 * each of its XCube indicators. The XCube keeps its listeners in sets, so a resume adds
	 * nothing, and a start after a stop (a restart) subscribes again what the stop removed.
	 */
	@Override
	protected void addXCubeListener(IBaseStrategy strategy, boolean created) {
		BaseStrategy s = (BaseStrategy) strategy;
		if (s.getXCubeIndicators().isEmpty()) {
			return;
		}
		ContractConfig config = s.getParam().getContractConfig();
		for (String contractCode : s.getContractCodes()) {
			QuotaConfig quotaConfig = config.getQuotaConfigByContractCode(contractCode);
			XCube xcube = ((SocketMDS) getNotNullMDSFactory(s).getMDS(quotaConfig.getPlatformCode(),
					quotaConfig.getBrokerName(), quotaConfig.getAccountID())).getXCube();
			s.setXCube(xcube);
			for (String indicatorName : s.getXCubeIndicators()) {
				xcube.addXCubeListener(s, contractCode, indicatorName);
			}
		}
	}

	/**
	 * Rebuilds the strategy from its parameters (the template's class, the parameter values in its
	 * fields) and restarts it in place of the running one.
	 */
	@Override
	public IBaseStrategy restartByParam(String username, StrategyParam strategyParam,
			StrategyRelationListener strategyRelationListener) {
		CustomStrategyParam param = (CustomStrategyParam) strategyParam;
		IBaseStrategy strategy;
		try {
			CustomClassLoader loader = CustomClassLoader.getClassLoader(param.getImplementor());
			Class<?> clazz = loader == null ? Class.forName(param.getImplementor())
					: Class.forName(param.getImplementor(), true, loader);
			strategy = (IBaseStrategy) clazz.getDeclaredConstructor().newInstance();
			strategy.setParam(param);
			StrategyTemplateUtil.setProperties(strategy, param, true, this);
		} catch (Throwable e) {
			log.error("策略重建失败:" + param, e);
			throw new RuntimeException(e);
		}
		IBaseStrategy result = restart(username, strategy, strategyRelationListener);
		if (strategyRelationListener != null) {
			strategyRelationListener.afterRestart(result);
		}
		return result;
	}

	/**
	 * Writes report lines in the form of the 5001 line, code|strategyId|fields:
	 * <ul>
	 * <li>500|id|user|name|contracts|key=value,... the strategy's record, on its creation and on each
	 * change of its parameters;</li>
	 * <li>521|id|localID|account|contract|direction|offset|price|vol|insertTime a new order;</li>
	 * <li>525|id|localID|orderSysID|statusId an order's status; 526|id|localID|dealID|price|vol|time a
	 * deal; 527|id|localID|dealVol|remainderVol a cancel; 528|id|localID|errorID|errorMsg an error;</li>
	 * <li>5010|id|offset|totalDelta|totalVol|avgDelta a delta;</li>
	 * <li>5001 (logStatusAndProfit) each change of the strategy's status.</li>
	 * </ul>
	 */
	private static class ReportListener extends StrategyRelationAdapter {
		private static final long serialVersionUID = -2203817734530166032L;

		@Override
		public void onNewOrder(IBaseStrategy strategy, OrderRelevant order) {
			report(STPC.DB_ORDER, strategy, order.getLocalID(), order.getAccountID(), order.getContractCode(),
					order.getDirection(), order.getOffset(), order.getInputPrice(), order.getInputVol(),
					StringUtil.date2yyyyMMddHHmmssSSSNoSep(order.getInsertDate()));
		}

		@Override
		public void onStatus(IBaseStrategy strategy, OrderRelevant order, OrderStatusResult result) {
			report(STPC.DB_ORDER_STATUS, strategy, order.getLocalID(), result.getOrderSysID(),
					result.getOrderStatus().getId());
		}

		@Override
		public void onDeal(IBaseStrategy strategy, OrderRelevant order, OrderDealResult result) {
			report(STPC.DB_ORDER_DEAL, strategy, order.getLocalID(), result.getDealID(), result.getDealPrice(),
					result.getDealVol(), StringUtil.date2yyyyMMddHHmmssSSSNoSep(result.getRtnDate()));
		}

		@Override
		public void onCancel(IBaseStrategy strategy, OrderRelevant order, OrderCancelResult result) {
			report(STPC.DB_ORDER_CANCEL, strategy, order.getLocalID(), result.getDealVol(), result.getRemainderVol());
		}

		@Override
		public void onError(IBaseStrategy strategy, OrderRelevant order, OrderErrorResult result) {
			report(STPC.DB_ORDER_ERROR, strategy, order.getLocalID(), result.getErrorID(), result.getErrorMsg());
		}

		@Override
		public void onStatusChange(IBaseStrategy strategy, StrategyStatus oldStatus, StrategyStatus newStatus,
				String msg) {
			logStatusAndProfit(strategy, newStatus);
		}

		@Override
		public void onParamChange(IBaseStrategy strategy, StrategyParam oldParam, StrategyParam newParam) {
			StringBuilder values = new StringBuilder();
			if (newParam instanceof CustomStrategyParam) {
				for (CustomStrategyParam.InEntry entry : ((CustomStrategyParam) newParam).getInEntries()) {
					values.append(values.length() == 0 ? "" : ",").append(entry.getKey()).append("=")
							.append(entry.getValue());
				}
			}
			report(STPC.DB_STRATEGY_CREATE, strategy, newParam.getUserName(), newParam.getName(),
					StringUtil.join(newParam.getContractCodes(), ","), values);
		}

		@Override
		public void onNewDelta(IBaseStrategy strategy, Map<Integer, DeltaStats> deltaStatsMap,
				DeltaStats newDeltaStats) {
			report(STPC.DB_STRATEGY_DELTA, strategy, newDeltaStats.getOffset(), newDeltaStats.getTotalDelta(),
					newDeltaStats.getTotalVol(), newDeltaStats.getAvgDelta());
		}

		private static void report(String code, IBaseStrategy strategy, Object... fields) {
			StringBuilder line = new StringBuilder(code).append(STPC.CMD_SEP).append(strategy.getStrategyId());
			for (Object field : fields) {
				line.append(STPC.CMD_SEP).append(field == null ? "" : field);
			}
			ReportBuffer.add(line.toString());
		}
	}
}
