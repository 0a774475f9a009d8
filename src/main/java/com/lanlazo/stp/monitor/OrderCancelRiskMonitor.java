/*
 * Enforces a per-account, per-contract limit on counted cancels for running strategies. Each run
 * first builds a settings entry for every normal user and checks their own started strategies. It
 * then does the same for administrators, but over all strategies. Each contract of every trade
 * config is checked against OrderCancelCounter. Once the limit is reached, a pause or stop is
 * handed to the Scheduler. A pause that has not finished after ten seconds is escalated to a stop.
 */
package com.lanlazo.stp.monitor;

import com.lanlazo.stp.biz.login.User;
import com.lanlazo.stp.cache.SystemPropertiesCache;
import com.lanlazo.stp.entity.Contract;
import com.lanlazo.stp.strategy.BaseStrategy;
import com.lanlazo.stp.strategy.ContractGroup;
import com.lanlazo.stp.strategy.IBaseStrategy;
import com.lanlazo.stp.strategy.StrategyManager;
import com.lanlazo.stp.strategy.TradeConfig;
import com.lanlazo.stp.trader.TraderUtil;
import com.lanlazo.stp.util.Scheduler;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class OrderCancelRiskMonitor extends AbstractMonitor {
	private static Log log = LogFactory.getLog(OrderCancelRiskMonitor.class);

	public OrderCancelRiskMonitor(StrategyManager strategyManager) {
		super(strategyManager);
	}
	
	@Override
	public void run() {
		try {
			Collection<User> normalUsers = SystemPropertiesCache.getNormalUsers();
			for (User tmpUser : normalUsers) {
				// For normal users the monitor defaults to on, and only their own strategies are
				// checked.
				DeltaEntry tmpEntry = createEntryByUser(tmpUser, true);
				if (!tmpEntry.on) {
					continue;
				}
				
				List<IBaseStrategy> mgrStrategies = this.strategyManager.findByUser(tmpUser.getUsername());
				process(tmpEntry, mgrStrategies);
			}
			
			//管理员
			Collection<User> admins = SystemPropertiesCache.getAdministrators();
			for (User tmpUser : admins) {
				// Administrators are checked only if they switch the monitor on. Their pass covers
				// every strategy, so one strategy can be judged against several users' limits in
				// the same run.
				DeltaEntry tmpEntry = createEntryByUser(tmpUser, false);
				if (!tmpEntry.on) {
					continue;
				}
				
				List<IBaseStrategy> mgrStrategies = this.strategyManager.findAll();
				process(tmpEntry, mgrStrategies);
			}
		} catch (Throwable e) {
			log.warn(null, e);
		}
		
	}

	/**
	 * 判断总的撤单数是否超过了上限，而不是某一种套保类型的撤单数是否超限
	 * @param tmpEntry
	 * @param mgrStrategies
	 */
	private void process(DeltaEntry tmpEntry,
			List<IBaseStrategy> mgrStrategies) {
		for (IBaseStrategy iSty : mgrStrategies) {	
			BaseStrategy sty = (BaseStrategy)iSty;
			// Only started strategies are checked, so a strategy already paused or stopped by an
			// earlier pass is not acted on again.
			if (!sty.isStrategyStarted()) {
				continue;
			}
			for (ContractGroup group : sty.getParam().getContractConfig().getContractGroups()) {
				for (TradeConfig config : group.getTradeConfigs().values()) {
					for (String contractCode : group.getAllContractCodes()) {
						// Every contract code of the group is paired with every trade config in
						// it. Configs with hedge flag "2" are skipped, matching
						// getGlobalCancelNum, which leaves that flag out of its total.
						if ("2".equals(config.getHedgeFlag())) {
							continue;
						}
						processOne(tmpEntry, sty, config, contractCode);
					}
				}
			}
			
			//非套利策略的配置
			for (TradeConfig config : sty.getUnArbTradeConfigs().keySet()) {
				Set<String> conts = sty.getUnArbTradeConfigs().get(config);
				if (conts == null) {
					continue;
				}
				for (String contractCode : conts) {
					processOne(tmpEntry, sty, config, contractCode);
				}
			}
		}
	}

	private void processOne(DeltaEntry tmpEntry, BaseStrategy sty, TradeConfig config,
			String contractCode) {
		
		// Spread and virtual contracts are skipped; the counter never records spread codes.
		if(TraderUtil.isEac(contractCode)) {
			return;
		}
		Contract c = Contract.valueOf(contractCode);
		if(c.isVirtual()) {
			return;
		}
		int total = OrderCancelCounter.getGlobalCancelNum(config.getPlatformCode(),
				config.getAccountID(), contractCode);
		
		// The limit is inclusive: with the default 400, the 400th counted cancel triggers. The
		// check repeats on each pass while the strategy stays started, so an action can be
		// scheduled more than once.
		if (total >= tmpEntry.delta) {
			log.info("撤单数超过上限("+tmpEntry.user.getUsername()+")，策略:" + sty.getStrategyId() + ",上限值:" + tmpEntry.delta +
					",当前值:" + total + ",资金账户:" + config.getPlatformCode() + "(" + config.getAccountID() + "),合约:" +
			contractCode + ",处理操作:" + ("stop".equalsIgnoreCase(tmpEntry.action) ? "停止" : "暂停") + "策略");
			
			String runtimeDesc = config.getPlatformCode() + "(" + config.getAccountID() + ")" + contractCode + "撤单数超过上限:"
			+ tmpEntry.delta;
			
			// Only "pause" and "stop", in any letter case, lead to an action. Any other value is
			// only logged.
			if ("pause".equalsIgnoreCase(tmpEntry.action)) {
				tryPause(sty, runtimeDesc);
				
			} else if ("stop".equalsIgnoreCase(tmpEntry.action)) {
				tryStop(sty, runtimeDesc);
			}
		}
	}
	
	private void tryPause(final BaseStrategy sty, final String runtimeDesc) {
		// The owner is looked up now, but the pause itself runs on the Scheduler. It re-checks
		// that the strategy is still started, and it writes the description just before pausing.
		final String username = this.strategyManager.findUserByStrategyId(sty.getStrategyId());
		//先尝试暂停
		Scheduler.schedule(new Runnable() {
			@Override
			public void run() {
				if (sty.isStrategyStarted()) {
					sty.setRuntimeDesc(runtimeDesc);
					OrderCancelRiskMonitor.this.strategyManager.pause(username, sty.getStrategyId());
				}
			}
		});
		long delayMillis = 10 * 1000;
		//10秒后，若还是未完全暂停，则强制停止
		Scheduler.schedule(new Runnable() {
			@Override
			public void run() {
				// The 超过上限 check limits the forced stop to a strategy still carrying this
				// monitor's own description. If the description was replaced meanwhile, a strategy
				// that is still pausing is left alone.
				if (sty.isStrategyPausing() && sty.getRuntimeDesc().contains("超过上限")) {
					log.info(delayMillis + "ms后" + sty.getStrategyId() + "未暂停成功，强行停止");
					OrderCancelRiskMonitor.this.strategyManager.stop(username, sty.getStrategyId());
				}
			}
		}, delayMillis);
	}
	
	private void tryStop(final BaseStrategy sty, final String runtimeDesc) {
		// Unlike tryPause, the stop has no started check and no delayed follow-up.
		final String username = this.strategyManager.findUserByStrategyId(sty.getStrategyId());
		Scheduler.schedule(new Runnable() {
			@Override
			public void run() {
				sty.setRuntimeDesc(runtimeDesc);
				OrderCancelRiskMonitor.this.strategyManager.stop(username, sty.getStrategyId());
			}
		});
	}

	/**
	 * The defaults are a limit of 400 and the action "pause". defaultRiskMonitorOn is true for
	 * normal users and false for administrators.
	 */
	private DeltaEntry createEntryByUser(User user, boolean defaultRiskMonitorOn) {
		DeltaEntry entry = new DeltaEntry();
		entry.user = user;
		entry.on = user.getSystemProperties().getCancelRiskMonitorOn(defaultRiskMonitorOn);
		entry.delta = user.getSystemProperties().getCancelRiskCountMax(400);
		entry.action = user.getSystemProperties().getCancelRiskAction("pause");
		return entry;
	}
	
	private static class DeltaEntry {
		User user;
		boolean on;
		int delta;
		String action;
		@Override
		public String toString() {
			return "[" + on + "," + delta + "," + action + "]";
		}	
	}
}
