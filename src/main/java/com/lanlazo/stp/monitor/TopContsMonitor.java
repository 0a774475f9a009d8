/*
 * Rolls strategy positions over when a virtual contract ("category + top number") starts mapping
 * to a different actual contract. collectTransferPosTask finds started custom strategies whose
 * virtual contracts changed, cancels their orders, records long and short volumes, and takes each
 * strategy's global trade lock. close settles each task's final mode, which wait and open read
 * through auto(), so close must come first. wait blocks until market data reports the new actual
 * contract, and open reopens the same volumes and releases the lock only if it was not already
 * held.
 */
package com.lanlazo.stp.monitor;

import com.lanlazo.stp.ControlMode;
import com.lanlazo.stp.entity.Contract;
import com.lanlazo.stp.market.MD;
import com.lanlazo.stp.market.MDS;
import com.lanlazo.stp.market.MDSFactory;
import com.lanlazo.stp.market.cas.ExpiredSet;
import com.lanlazo.stp.market.cas.Top;
import com.lanlazo.stp.strategy.BaseStrategy;
import com.lanlazo.stp.strategy.CustomStrategyParam;
import com.lanlazo.stp.strategy.IBaseStrategy;
import com.lanlazo.stp.strategy.Lock;
import com.lanlazo.stp.strategy.QuotaConfig;
import com.lanlazo.stp.strategy.StrategyManager;
import com.lanlazo.stp.trader.TraderFactory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeoutException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 虚拟合约
 */
public class TopContsMonitor extends AbstractMonitor {
	
	private static final Log log = LogFactory.getLog(TopContsMonitor.class);
	
	/** 移仓确认消息的类别 */
	private static final String TRANS_POS_MSG_CLASS = "TRANS_POS_MSG_CLASS";
	
	private final List<ExpiredSet> buffer = new ArrayList<ExpiredSet>();
	
	public TopContsMonitor(StrategyManager strategyManager, TraderFactory traderFactory, MDSFactory mdsFactory) {
		super(strategyManager, traderFactory, mdsFactory);
	}
	
	@Override
	public void run() {
	}
	
	/**
	 * Builds one task per strategy id; the TreeMap makes close, wait and open visit strategies in
	 * id order.
	 */
	private Map<String, TransferPosTask> collectTransferPosTask(MDS mds, Top.VirtualContext oldVirtualContext, Top.VirtualContext newVirtualContext) {
		List<IBaseStrategy> strategies = this.strategyManager.findAll();
		Map<String, TransferPosTask> tasks = new TreeMap<String, TransferPosTask>();
		for (IBaseStrategy obj : strategies) {
			try {
				BaseStrategy strategy = (BaseStrategy) obj;
				if (!strategy.isStrategyStarted())
					continue;
				if (!strategy.getParam().isCustom())//非自定义策略不管
					continue;
				List<String> contractCodes = strategy.getContractCodes();
				for (String contractCode : contractCodes) {
					Contract contract = Contract.valueOf(contractCode);
					if (!contract.isVirtual()) continue;//现货
					// Only contracts of the category whose ranking changed are considered.
					if (!contract.getCategoryCode().equals(oldVirtualContext.getCategory().getCode())) continue;//品种不一样，不管名次
					QuotaConfig config = strategy.getParam().getContractConfig().getQuotaConfigByContractCode(contractCode);
					if (config == null) continue;//无配额
					MDS mdsInStrategy = strategy.getMDSFactory().getMDS(config.getPlatformCode(), config.getBrokerName(), config.getAccountID());
					// Compares instances, so the strategy must resolve its quota's platform,
					// broker and account to this very MDS object.
					if (mds != mdsInStrategy) continue;//行情不同
					String oldActualContractCode = oldVirtualContext.map(contract.getCategoryCode(), contract.getTopNum());
					String newActualContractCode = newVirtualContext.map(contract.getCategoryCode(), contract.getTopNum());
					// Both the old and the new mapping must exist and differ; this also guarantees
					// non-null codes for VirContKey hashing.
					if (oldActualContractCode == null || newActualContractCode == null // 虚拟合约存在无效合约
							|| oldActualContractCode.equals(newActualContractCode))
						continue;
					/** 虚拟合约发生变化*/
					log.info("虚拟合约发生变化:" + strategy.getStrategyId() + "," + strategy.getStrategyStatus().getName() + "," + contractCode + "(" + oldActualContractCode + "-->" + newActualContractCode + ")");
					/** 撤单*/
					CustomStrategyParam csp = ((CustomStrategyParam) strategy.getParam());
					// Pending orders are cancelled synchronously before positions are read.
					strategy.orderCancelAllSync();
					for (int direction : new int[] { 1, -1 }) {
						int pos = strategy.getDirPositionVol(contractCode, direction);//查多空持仓
						// tryAddTask returns null for a zero or negative volume, so the lock is
						// taken only for strategies that actually hold a position to move.
						TransferPosTask task = tryAddTask(tasks, strategy, contractCode, oldActualContractCode, newActualContractCode, direction, pos, csp.getTransferPosMode());
						if (task != null) {
							// The first call records the lock's state before this code locked it;
							// the null guard in initOrgTradeLocked keeps a later direction from
							// recording the lock it set itself, which would stop open from ever
							// unlocking.
							Lock lock = task.strategy.getGlobalTradeLock();
							task.initOrgTradeLocked(lock.isLocked());
							lock.lock(0);
						}
					}
				}
			} catch (Throwable e) {
				// Failures are contained per strategy; tasks and locks already taken for it are
				// kept.
				log.warn(null, e);
			}
		}
		return tasks;
	}
	
	/**
	 * 尝试设置最终的移仓模式
	 */
	private static void trySetFinalTransferPosMode(TransferPosTask task) {
		BaseStrategy strategy = task.strategy;
		// For MANUAL the user is asked: confirming keeps MANUAL, declining switches the task to
		// AUTO. AUTO tasks keep the mode set in the constructor.
		if (task.orgTransferPosMode == ControlMode.MANUAL) {//单笔人工干预
			String confirmMsg = task.buildConfirmMsg();
			boolean confirm = strategy.confirm(confirmMsg, TRANS_POS_MSG_CLASS,600);
			task.finalTransferPosMode = confirm ? ControlMode.MANUAL : ControlMode.AUTO;
		}
	}
	
	/**
	 * Closing pass: for each AUTO task every recorded volume is closed by ordering the opposite
	 * direction, e.g. a long of 3 (direction 1) becomes an order of 3 with direction -1 and flag
	 * -1.
	 */
	private static void close(Map<String, TransferPosTask> tasks) {
		for (String taskKey : tasks.keySet()) {
			TransferPosTask task = tasks.get(taskKey);
			BaseStrategy strategy = task.strategy;
			trySetFinalTransferPosMode(task);
			
			log.info("虚拟合约切换(close):task="+task);
			// Manual tasks place no orders here and keep the lock until open runs.
			if (!task.auto()) continue;
			for (VirContKey key : task.posMap.keySet()) {
				Map<Integer, Integer> dirMap = task.posMap.get(key);
				if (dirMap == null) continue;
				String accountID = strategy.getBindAccountID(key.contractCode);
				for (int direction : dirMap.keySet()) {//多空头寸
					int pos = dirMap.get(direction);
					strategy.setProperty("order.remark", "自动移仓(平)");
					strategy._orderDependOnEnabledLocks(accountID, key.contractCode, pos, -direction, -1, 0, false, null);
				}
			}
		}
	}
	
	/**
	 * Opening pass: AUTO tasks reopen each volume in its original direction with flag 1. The
	 * global lock is released only if orgTradeLocked is false, so a lock held before the rollover
	 * stays held.
	 */
	private static void open(Map<String, TransferPosTask> tasks) {
		for (String taskKey : tasks.keySet()) {
			TransferPosTask task = tasks.get(taskKey);
			BaseStrategy strategy = task.strategy;
			log.info("虚拟合约切换(open):task="+task);
			// Manual tasks just release the lock; the user has already moved the position.
			if (!task.auto()) {//这里既已经人工确认移仓了
				if (!task.orgTradeLocked) {
					strategy.getGlobalTradeLock().unlock();
				}
				continue;
			}
			for (VirContKey key : task.posMap.keySet()) {
				Map<Integer, Integer> dirMap = task.posMap.get(key);
				if (dirMap == null) continue;
				String accountID = strategy.getBindAccountID(key.contractCode);
				for (int direction : dirMap.keySet()) {//多空头寸
					int pos = dirMap.get(direction);
					strategy.setProperty("order.remark", "自动移仓(开)");
					strategy._orderDependOnEnabledLocks(accountID, key.contractCode, pos, direction, 1, 0, false, null);
				}
			}
			/** 解锁*/
			if (!task.orgTradeLocked) {
				strategy.getGlobalTradeLock().unlock();
			}
		}
	}
	
	/**
	 * Polls each AUTO task's virtual contract until its latest market data names the new actual
	 * contract.
	 */
	private static void wait(Map<String, TransferPosTask> tasks)
	throws InterruptedException, TimeoutException {
		for (String taskKey : tasks.keySet()) {
			TransferPosTask task = tasks.get(taskKey);
			if (!task.auto()) continue;//这里既已经人工确认移仓了
			BaseStrategy strategy = task.strategy;
			for (VirContKey key : task.posMap.keySet()) {
				int num = 0;
				MD md;
				while ((md=strategy.getLatestMD(key.contractCode)) == null
						|| !key.newActualContractCode.equals(md.getActualContractCode())) {
					num ++;
					log.info("虚拟合约切换(wait):task="+task+",md="+md+",num="+num);
					// 120 polls of 500 ms each give up after about 60 seconds with a
					// TimeoutException.
					if (num >= 120) {//1分钟
						throw new TimeoutException("虚拟合约切换失败(wait):task="+task+",md="+md+",num="+num);
					}
					Thread.sleep(500);
				}
			}
		}
	}
	
	/**
	 * Gets or creates the strategy's task and adds the volume to it. Example: long 2, short 0 adds
	 * only direction 1 and returns null for -1.
	 */
	private static TransferPosTask tryAddTask(Map<String, TransferPosTask> tasks, BaseStrategy strategy, String contractCode, String oldActualContractCode, String newActualContractCode, int direction, int pos, ControlMode transferPosMode) {
		if (pos <= 0) return null;
		TransferPosTask task = tasks.get(strategy.getStrategyId());
		if (task == null) {
			task = new TransferPosTask(strategy, transferPosMode);
			tasks.put(strategy.getStrategyId(), task);
		}
		task.add(contractCode, oldActualContractCode, newActualContractCode, direction, pos);
		return task;
	}
	
	
	
	
	/**
	 * 移仓任务
	 */
	private static class TransferPosTask {
		
		private BaseStrategy strategy;
		/**
		 * Keeps insertion order, so orders follow the order in which contracts were found.
		 */
		private Map<VirContKey, Map<Integer, Integer>> posMap = new LinkedHashMap<VirContKey, Map<Integer, Integer>>();//按合约排列
		private ControlMode orgTransferPosMode;//原始逐笔移仓单策略的设置
		private ControlMode finalTransferPosMode; //最终移仓模式
		/**
		 * Null means not yet recorded, which lets initOrgTradeLocked keep only the first value.
		 */
		private Boolean orgTradeLocked;
		
		private TransferPosTask(BaseStrategy strategy, ControlMode orgTransferPosMode) {
			this.strategy = strategy;
			this.orgTransferPosMode = orgTransferPosMode;
			this.finalTransferPosMode = orgTransferPosMode;
		}
		
		private void initOrgTradeLocked(boolean orgTradeLocked) {
			if (this.orgTradeLocked == null)
				this.orgTradeLocked = orgTradeLocked;
		}
		
		private void add(String contractCode, String oldActualContractCode, String newActualContractCode, int direction, int pos) {
			VirContKey key = new VirContKey(contractCode, oldActualContractCode, newActualContractCode);
			Map<Integer, Integer> dirMap = this.posMap.get(key);
			if (dirMap == null) {
				dirMap = new LinkedHashMap<Integer, Integer>();
				this.posMap.put(key, dirMap);
			}
			// A repeated direction for the same key replaces the earlier volume.
			dirMap.put(direction, pos);
		}
		
		private boolean auto() {
			return this.finalTransferPosMode == ControlMode.AUTO;
		}
		
		/**
		 * Lists each contract with its long and short volumes, using 0 for a missing direction.
		 * The text tells the user that confirm means manual and cancel means automatic, which
		 * matches trySetFinalTransferPosMode.
		 */
		private String buildConfirmMsg() {
			StringBuilder sb = new StringBuilder(128);
			sb.append("策略"+this.strategy.getStrategyId()+"虚拟合约发生变化，");
			for (VirContKey key : this.posMap.keySet()) {
				Map<Integer, Integer> dirMap = this.posMap.get(key);
				if (dirMap == null) continue;
				Integer posLong = dirMap.get(1);
				if (posLong == null) posLong = 0;
				Integer posShort = dirMap.get(-1);
				if (posShort == null) posShort = 0;
				sb.append(key.contractCode+"(多头"+posLong+"手，空头"+posShort+"手)将从"+key.oldActualContractCode+"切换至"+key.newActualContractCode+"，");
			}
			sb.append("请手动移仓后点击确定，如需自动处理，请点击取消");
			return sb.toString();
		}
		
		@Override
		public String toString() {
			return "TransferPosTask [strategy="+this.strategy.getStrategyId()
					+", posMap="+this.posMap
					+", org="+this.orgTransferPosMode
					+", final="+this.finalTransferPosMode
					+"]";
		}
		
	}
	
	/**
	 * 虚拟合约Key，方便比较
	 */
	private static class VirContKey {
		
		private String contractCode;
		private String oldActualContractCode;
		private String newActualContractCode;
		
		private VirContKey(String contractCode, String oldActualContractCode, String newActualContractCode) {
			this.contractCode = contractCode;
			this.oldActualContractCode = oldActualContractCode;
			this.newActualContractCode = newActualContractCode;
		}
		
		@Override
		public int hashCode() {
			// Uses the same three fields as equals; all must be non-null or a NullPointerException
			// is thrown.
			int h = 17;
			h = 37 * h + this.contractCode.hashCode();
			h = 37 * h + this.oldActualContractCode.hashCode();
			h = 37 * h + this.newActualContractCode.hashCode();
			return h;
		}
		
		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o instanceof VirContKey) {
				VirContKey other = (VirContKey) o;
				if (this.contractCode.equals(other.contractCode)
						&& this.oldActualContractCode.equals(other.oldActualContractCode)
						&& this.newActualContractCode.equals(other.newActualContractCode))
					return true;
			}
			return false;
		}
		
		@Override
		public String toString() {
			return this.contractCode+"("+this.oldActualContractCode+"-->"+this.newActualContractCode+")";
		}
		
	}
}
