/*
 * Moves a strategy's open positions when one of its virtual contracts switches to a new actual
 * contract. run is called repeatedly and does nothing on holidays. Once per day, within a
 * tolerance of closeTime, it refreshes one ITop and clears contChange. On every call, near each
 * virtual contract's open time, it gathers positions per started custom strategy into
 * TransferPosTask objects and takes the strategy's global trade lock. It then closes the
 * positions, switches the virtual contracts through each MDS, reopens the same volumes, and
 * releases the lock only if it was free before.
 */
package com.lanlazo.stp.monitor;

import com.lanlazo.stp.ControlMode;
import com.lanlazo.stp.entity.Contract;
import com.lanlazo.stp.entity.Time;
import com.lanlazo.stp.market.ITop;
import com.lanlazo.stp.market.MD;
import com.lanlazo.stp.market.MDS;
import com.lanlazo.stp.market.MDSFactory;
import com.lanlazo.stp.market.VirContKey;
import com.lanlazo.stp.strategy.BaseStrategy;
import com.lanlazo.stp.strategy.CustomStrategyParam;
import com.lanlazo.stp.strategy.IBaseStrategy;
import com.lanlazo.stp.strategy.Lock;
import com.lanlazo.stp.strategy.QuotaConfig;
import com.lanlazo.stp.strategy.StrategyManager;
import com.lanlazo.stp.trader.TraderFactory;
import com.lanlazo.stp.util.StringUtil;
import com.lanlazo.stp.util.TimeUtil;
import com.lanlazo.stp.util.TradingUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.TimeoutException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TopMonitor extends AbstractMonitor {
	private static Log log = LogFactory.getLog(TopMonitor.class);
	/**
	 * Message class passed to BaseStrategy.confirm when asking whether the user will move the
	 * positions by hand.
	 */
	private static final String TRANS_POS_MSG_CLASS = "TRANS_POS_MSG_CLASS";
	
	/**
	 * Day reference for sameDay; a run on a new day re-arms the clear and update flags.
	 */
	private Date lastClearTime = new Date();
	private Time closeTime = Time.valueOf("16:15:00");
	private Time updateTime = Time.valueOf("10:00:00");
	/**
	 * One-shot flags: clear gates the daily ITop refresh and contChange reset, and update gates
	 * the refresh done in switchContract.
	 */
	private boolean clear = true;
	private boolean update = true;
	//记录已切换的合约
	private Map<String, String> contChange = new HashMap<String, String>();
	
	public TopMonitor(StrategyManager strategyManager, TraderFactory traderFactory, MDSFactory mdsFactory) {
		super(strategyManager, traderFactory, mdsFactory);
	}
	
	@Override
	public void run() {
		Date currentDate = new Date();
		//非交易日跳过
		if (TradingUtil.isHoliday(currentDate)) {
			return;
		}
		//一天结束（收盘后）重置结束状态
		if (!sameDay(currentDate, lastClearTime)) {
			this.lastClearTime = currentDate;
			this.clear = true;
			this.update = true;
		}
		//为避免运行不准确，设置容差时间
		if (Time.between(closeTime, new Time(currentDate), 1000L * 60 * 15) && clear) {
			updateTopContract();
			contChange.clear();
			clear = false;
		}
		// Runs on every call, not only in the close window; the per-contract open-time check
		// inside decides whether anything happens.
		changeTopPosition(currentDate);
	}
	
	/**
	 * Refreshes only the first MDS returned by the map's iterator; an empty map does nothing.
	 */
	private void updateTopContract() {
		Map<String, MDS> allMDS = mdsFactory.getAll();
		for (Iterator<MDS> iterator = allMDS.values().iterator(); iterator.hasNext();) {
			//只需取其中一个MDS更新即可
			MDS mds = iterator.next();
			ITop top = mds.getITop();
			top.update();
			break;
		}
	}
	
	private void changeTopPosition(Date date) {
		List<IBaseStrategy> strategies = strategyManager.findAll();
		// TreeMap keyed by strategy id, so close and open both walk the strategies in id order.
		Map<String, TransferPosTask> tasks = new TreeMap<String, TransferPosTask>();
		for (IBaseStrategy istrategy : strategies) {
			try {
				// A non-BaseStrategy instance throws ClassCastException, which the catch below
				// logs before moving to the next strategy.
				BaseStrategy strategy = (BaseStrategy) istrategy;
				if (!strategy.isStrategyStarted() || !strategy.getParam().isCustom()) {
					continue;
				}
				List<String> contractCodes = strategy.getContractCodes();
				for (String contractCode : contractCodes) {
					Contract contract = Contract.valueOf(contractCode);
					//非虚拟合约跳过
					if (!contract.isVirtual()) {
						continue;
					}
					//仅在合约开盘时间附近切换
					Time start = contract.getOpenTime();
					// Acts only within a 10-second tolerance of the contract's open time.
					if (!Time.between(start, new Time(date), 1000 * 10)) {
						continue;
					}
					//确保一个合约只切换一次
					String key = buildKey(strategy.getStrategyId(), contractCode);
					if (contChange.containsKey(key)) {
						continue;
					}
					QuotaConfig config = strategy.getParam().getContractConfig().getQuotaConfigByContractCode(contractCode);
					if(config == null){
						continue;
					}
					MDS mds = strategy.getMDSFactory().getMDS(config.getPlatformCode(), 
								config.getBrokerName(), config.getAccountID());
					int dateYmd;
					//夜市合约按交易日取日期
					if (contract.isNight()) {
						// For night contracts the time is moved 20 seconds forward and turned into
						// a date through TimeUtil.getMarketYmd; other contracts use the calendar
						// date as an int.
						dateYmd = TimeUtil.getMarketYmd(StringUtil.date2yyyyMMddHHmmssSSS(new Date(date.getTime() + (1000 * 20))));
					} else {
						dateYmd = StringUtil.date2yyyyMMddInt(date);
					}
					boolean change;
					// If ITop already contains the code, it counts as changed without calling
					// checkTopChange.
					if (mds.getITop().contians(contractCode)) {
						change = true;
					} else {
						change = mds.getITop().checkTopChange(contract.getCategoryCode(), contract.getTopNum(), dateYmd);
					}
					if (change) {
						CustomStrategyParam csp = (CustomStrategyParam) strategy.getParam();
						VirContKey virContKey = mds.getITop().getVirContKey(contractCode);
						// Orders are cancelled synchronously before positions are read below, and
						// the pair is marked as handled even if it holds no position.
						strategy.orderCancelAllSync(contractCode);
						contChange.put(key, "");
						// Direction 1 is long and -1 is short; tryAddTask ignores zero or negative
						// volumes.
						for (int direction : new int[] { 1, -1 }) {
							int pos = strategy.getDirPositionVol(contractCode, direction);
							TransferPosTask task = tryAddTask(tasks, strategy, virContKey, direction, pos, csp.getTransferPosMode());
							if (task != null) {
								Lock lock = task.strategy.getGlobalTradeLock();
								// The lock state is recorded before lock(0), and only the first
								// time for a task. A strategy with several changed contracts
								// therefore keeps the state it had before this run locked it.
								task.initOrgTradeLocked(lock.isLocked());
								lock.lock(0);
							}
						}
					} 
				}
			} catch (Throwable e) {
				// An exception skips the rest of this strategy's contracts, but pairs already put
				// in contChange stay marked.
				log.warn(null, e);
			}
		}
		
		//平仓
		close(tasks);
		
		//切换主力合约
		switchContract(date);
		
		//开仓
		open(tasks);

	}
	
	//切换虚拟合约，并在10:00附近更新合约
	private void switchContract(Date date){
		Map<String, MDS> allMDS = mdsFactory.getAll();
		// After the loop, top is the ITop of the last MDS iterated; the daily update and clearKey
		// are applied only to it.
		ITop top = null;
		Set<String> filters = new HashSet<String>();
		for (MDS mds : allMDS.values()) {
			top = mds.getITop();
			for(String cont : mds.getContractCodes()){
				Contract contract=Contract.valueOf(cont);
				if(contract.isVirtual()){
					VirContKey virContKey = top.getVirContKey(cont);
					if(virContKey != null){
						filters.add(cont);
						// The new actual contract is subscribed before ITop switches to it.
						mds.subQuota(virContKey.getNewActualContractCode());
						top.switchCont(virContKey.getContractCode(), virContKey.getNewActualContractCode());
					}
				}
			}
		}
		// With no MDS, top stays null and neither the update nor clearKey runs.
		if(top != null){
			if (Time.between(updateTime, new Time(date), 1000L * 60 * 15) && update) {
				// The virtual codes switched on this call are passed to the update as filters.
				top.update(filters);
				update = false;
			}
			top.clearKey();
		}
	}

	private String buildKey(String strategyId, String contractCode) {
		return strategyId + "#" + contractCode;
	}

	//按东八区判断是否同一天
	private boolean sameDay(Date date, Date current) {
		// Both times are shifted by eight hours before integer division by a day in milliseconds,
		// so days are counted from midnight UTC+8. Two times count as the same day when they fall
		// in the same bucket.
		long first = (date.getTime() + TimeUtil.MILLIS_8_HOURS) / Time.MILLIS_A_DAY;
		long second = (current.getTime() + TimeUtil.MILLIS_8_HOURS) / Time.MILLIS_A_DAY;
		return first == second;
	}
	
	/**
	 * Only a MANUAL task asks the user. Confirming keeps MANUAL, meaning the user moves the
	 * positions; cancelling changes the task to AUTO.
	 */
	private static void trySetFinalTransferPosMode(TransferPosTask task) {
		BaseStrategy strategy = task.strategy;
		if (task.orgTransferPosMode == ControlMode.MANUAL) {
			String confirmMsg = task.buildConfirmMsg();
			boolean confirm = strategy.confirm(confirmMsg, TRANS_POS_MSG_CLASS, 600);
			task.finalTransferPosMode = confirm ? ControlMode.MANUAL : ControlMode.AUTO;
		}
	}
	
	//平仓
	private static void close(Map<String, TransferPosTask> tasks) {
		for (String taskKey : tasks.keySet()) {
			TransferPosTask task = tasks.get(taskKey);
			BaseStrategy strategy = task.strategy;
			trySetFinalTransferPosMode(task);
			log.info("虚拟合约切换(close):task=" + task);
			if (!task.auto()) {
				continue;
			}
			for (VirContKey key : task.posMap.keySet()) {
				Map<Integer, Integer> dirMap = task.posMap.get(key);
				if (dirMap == null) {
					continue;
				}
				String accountID = strategy.getBindAccountID(key.getContractCode());
				for (int direction : dirMap.keySet()) {
					int pos = dirMap.get(direction);
					strategy.setProperty("order.remark", "自动移仓(平)");
					strategy._orderDependOnEnabledLocks(accountID, 
							key.getContractCode(), pos, -direction, -1, 0L, false, null);
				}
			}
		}
	}
	
	//开仓
	private static void open(Map<String, TransferPosTask> tasks) {
		for (String taskKey : tasks.keySet()) {
			TransferPosTask task = tasks.get(taskKey);
			BaseStrategy strategy = task.strategy;
			log.info("虚拟合约切换(open):task=" + task);
			if (!task.auto()) {
				if (!task.orgTradeLocked) {
					strategy.getGlobalTradeLock().unlock();
				}
				continue;
			}
			for (VirContKey key : task.posMap.keySet()) {
				Map<Integer, Integer> dirMap = task.posMap.get(key);
				if (dirMap == null) {
					continue;
				}
				String accountID = strategy.getBindAccountID(key.getContractCode());
				for (int direction : dirMap.keySet()) {
					int pos = dirMap.get(direction);
					strategy.setProperty("order.remark",  "自动移仓(开)");
					strategy._orderDependOnEnabledLocks(accountID, 
							key.getContractCode(), pos, direction, 1, 0L, false, null);
				}
			}
			if (!task.orgTradeLocked) {
				strategy.getGlobalTradeLock().unlock();
			}
		}
	}
	
	/**
	 * Every 500 ms, polls the latest MD for each virtual code until it reports the new actual
	 * contract. It throws TimeoutException after 120 tries, about one minute.
	 */
	private static void wait(Map<String, TransferPosTask> tasks) throws InterruptedException, TimeoutException {
		for (String taskKey : tasks.keySet()) {
			TransferPosTask task = tasks.get(taskKey);
			if (!task.auto()) {
				continue;
			}
			BaseStrategy strategy = task.strategy;
			for (VirContKey key : task.posMap.keySet()) {
				int num = 0;
				MD md;
				while ((md = strategy.getLatestMD(key.getContractCode())) == null
						|| !key.getNewActualContractCode().equals(md.getActualContractCode())) {
					++num;
					log.info("虚拟合约切换(wait):task=" + task + ",md=" + md + ",num=" + num);
					if (num >= 120) {//一分钟
						throw new TimeoutException("虚拟合约切换失败(wait):task=" + task + ",md=" + md + ",num=" + num);
					}
					Thread.sleep(500);
				}
			}
		}
	}
	
	/**
	 * Keeps one task per strategy id. A second call for the same key and direction overwrites the
	 * earlier volume instead of adding to it.
	 */
	private static TransferPosTask tryAddTask(Map<String, TransferPosTask> tasks,
			BaseStrategy strategy, VirContKey virContKey, int direction, int pos, ControlMode transferPosMode) {
		if (pos <= 0) {
			return null;
		}
		TransferPosTask task = tasks.get(strategy.getStrategyId());
		if (task == null) {
			//每个策略对应一个任务
			task = new TransferPosTask(strategy, transferPosMode);
			tasks.put(strategy.getStrategyId(), task);
		}
		//用于切换的是VirContKey，存放多空头寸
		task.add(virContKey, direction, pos);
		return task;
	}
	
	private class ContKey{
	}
	
	//切仓任务
	private static class TransferPosTask {
		//用于移仓的策略
		private BaseStrategy strategy;
		//虚拟合约key -> (方向 -> 头寸)
		private Map<VirContKey, Map<Integer, Integer>> posMap = new LinkedHashMap<VirContKey, Map<Integer, Integer>>();
		private ControlMode orgTransferPosMode;
		private ControlMode finalTransferPosMode;
		/**
		 * Stays null until initOrgTradeLocked runs; open unboxes it, so every task built by
		 * tryAddTask must have it set first.
		 */
		private Boolean orgTradeLocked;
		
		private TransferPosTask(BaseStrategy strategy, ControlMode orgTransferPosMode) {
			this.strategy = strategy;
			this.orgTransferPosMode = orgTransferPosMode;
			this.finalTransferPosMode = orgTransferPosMode;
		}
		
		/**
		 * Only the first call counts, which keeps the state seen before this run took the lock.
		 */
		private void initOrgTradeLocked(boolean orgTradeLocked) {
			//只允许赋值一次
			if (this.orgTradeLocked == null) {
				this.orgTradeLocked = orgTradeLocked;
			}
		}
		
		/**
		 * Entries are kept in insertion order, so orders and the confirm message follow the order
		 * in which contracts were added.
		 */
		private void add(VirContKey key, int direction, int pos) {
			Map<Integer, Integer> dirMap = posMap.get(key);
			if (dirMap == null) {
				dirMap = new LinkedHashMap<Integer, Integer>();
				posMap.put(key, dirMap);
			}
			//存放多空头寸
			dirMap.put(direction, pos);
		}
		
		private boolean auto() {
			return finalTransferPosMode == ControlMode.AUTO;
		}
		
		/**
		 * Lists each virtual contract with its long and short volumes, using 0 for a missing
		 * direction, and its old and new actual contract. It asks the user to press OK after
		 * moving by hand or Cancel for automatic handling.
		 */
		private String buildConfirmMsg() {
			StringBuilder sb = new StringBuilder(128);
			sb.append("策略" + strategy.getStrategyId() + "虚拟合约发生变化，");
			for (VirContKey key : posMap.keySet()) {
				Map<Integer, Integer> dirMap = posMap.get(key);
				if (dirMap == null) {
					continue;
				}
				Integer posLong = dirMap.get(1);
				if (posLong == null) {
					posLong = 0;
				}
				Integer posShort = dirMap.get(-1);
				if (posShort == null) {
					posShort = 0;
				}
				sb.append(key.getContractCode() + "(多头" + posLong + "手，空头" + posShort + "手)" 
						+ "将从" + key.getOldActualContractCode() + "切换至" + key.getNewActualContractCode() + "，");
			}
			sb.append("请手动移仓后点击确定，如需自动处理，请点击取消");
			return sb.toString();
		}
		
		@Override
		public String toString() {
			return "TransferPosTask [strategy=" + strategy.getStrategyId() + ", posMap="
					+ posMap + ", org=" + orgTransferPosMode + ", final=" + finalTransferPosMode + "]";
		}
		
	}

}
