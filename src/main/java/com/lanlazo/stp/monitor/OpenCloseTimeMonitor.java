/*
 * Starts and pauses strategies automatically around each contract's trading sessions. On each run,
 * every normal user with the trading-time monitor switched on has all their strategies checked.
 * For each contract code, the category's session ranges are copied, shifted by the user's
 * configured seconds, and compared with the current time. Inside a range, a paused strategy that
 * allows auto-resume is started again. Outside every range, a started strategy that allows
 * auto-pause is paused. Strategies whose runtime description marks a risk pause are never
 * restarted here.
 */
package com.lanlazo.stp.monitor;

import com.lanlazo.stp.biz.login.User;
import com.lanlazo.stp.cache.SystemPropertiesCache;
import com.lanlazo.stp.entity.Contract;
import com.lanlazo.stp.entity.Time;
import com.lanlazo.stp.entity.TimeRange;
import com.lanlazo.stp.strategy.BaseStrategy;
import com.lanlazo.stp.strategy.IBaseStrategy;
import com.lanlazo.stp.strategy.StrategyManager;
import com.lanlazo.stp.trader.TraderUtil;

import java.util.Calendar;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 开休市时间监控<br>
 * 1. 按用户配置的时间偏移，在交易时间内开启策略，休市前暂停策略<br>
 * 2. 如果是被“风控”暂停的，则不允许再次自动启动<br>
 */
public class OpenCloseTimeMonitor extends AbstractMonitor {

	private static Log log = LogFactory.getLog(OpenCloseTimeMonitor.class);

	public OpenCloseTimeMonitor(StrategyManager strategyManager) {
		super(strategyManager);
	}

	@Override
	public void run() {
		// The flag defaults to off, so users who never set it are skipped. Any throwable ends the
		// pass for the remaining users and is only logged.
		try {
			Collection<User> users = SystemPropertiesCache.getNormalUsers();
			for (User tmpUser : users) {
				boolean on = tmpUser.getSystemProperties().getTradingTimeMonitorOn(false);
				if (!on) {
					continue;
				}

				List<IBaseStrategy> mgrStrategies = this.strategyManager.findByUser(tmpUser.getUsername());
				for (IBaseStrategy sty : mgrStrategies) {
					process((BaseStrategy) sty, tmpUser);
				}
			}
		} catch (Throwable e) {
			log.warn(null, e);
		}

	}

	/**
	 * 根据策略各合约的交易时间，自动开启或暂停策略
	 * 
	 * @param strategy
	 * @param user
	 */
	private void process(BaseStrategy strategy, User user) {
		// The decision is made once per contract code. For a strategy whose codes trade in
		// different sessions, one pass can start it for one code and pause it for another.
		for (String contCode : strategy.getContractCodes()) {
			// With the defaults -15 and 15, a 09:00:00–10:15:00 session becomes 09:00:15–10:14:45.
			// The start moves by minus the first value and the end by minus the second.
			LinkedList<TimeRange> tradingTimes = initAndGetTradingTimesByConfig(contCode, user.getSystemProperties()
					.getTradingTimeBeforeOpen(-15), user.getSystemProperties().getTradingTimeBeforeClose(15));
			Time shortNow = Time.now();

			boolean isInTradingTime = isInTradingTime(tradingTimes, shortNow);
			if (isInTradingTime) {
				if (strategy.isAutoResumeBySystem() && strategy.isStrategyPaused()
						&& !strategy.isCompleted()) {
					// The cancel-count and response-time monitors write descriptions containing
					// 超过上限. A strategy carrying any of these three markers stays paused until it
					// is started by other means.
					if (strategy.getRuntimeDesc() != null 
							&& (strategy.getRuntimeDesc().contains("超过上限") 
									|| strategy.getRuntimeDesc().contains("停板") ||
							        strategy.getRuntimeDesc().contains("中断"))) {
						//风控暂停和保护暂停不做处理
					} else {
					// The owner is looked up by strategy id for the start call. The description is
					// set first, so it reads 开市前开启 once the strategy runs.
					String username = this.strategyManager.findUserByStrategyId(strategy.getStrategyId());
					strategy.setRuntimeDesc("开市前开启");
					log.info(strategy+ "即将开市，参考时间:" + shortNow);
					this.strategyManager.start(username, strategy.getStrategyId());
				}
				}
			} else {
				//不在交易时间
				if (strategy.isAutoPauseBySystem() && strategy.isStrategyStarted()) {
					strategy.setRuntimeDesc("休市前暂停");
					log.info(strategy+ "即将休市，参考时间:" + shortNow);
					strategy.pauseStrategy();
				}
			}
		}
	}

	private static LinkedList<TimeRange> initAndGetTradingTimesByConfig(String contractCode,
			int STRATEGY_AUTO_RESUME_BEFORE_OPEN, int STRATEGY_AUTO_PAUSE_BEFORE_CLOSE) {

		// 如果是跨期策略，则用第一腿来判断休市
		if (TraderUtil.isEac(contractCode)) {
			contractCode = TraderUtil.getEacChildren(contractCode)[0];
		}

		Contract cont = Contract.valueOf(contractCode);

		LinkedList<TimeRange> tradingTimes = new LinkedList<>();
		for (TimeRange tp : cont.getCategory().getTradingTimes()) {
			// The shifts are applied to clones rather than to the ranges held by the category.
			TimeRange newTp = new TimeRange(tp.getStart().clone(), tp.getEnd().clone());
			//按配置的秒数平移起止时间
			newTp.getStart().add(Calendar.SECOND, -STRATEGY_AUTO_RESUME_BEFORE_OPEN);
			newTp.getEnd().add(Calendar.SECOND, -STRATEGY_AUTO_PAUSE_BEFORE_CLOSE);
			tradingTimes.add(newTp);
		}
		return tradingTimes;
	}

	/**
	 * Returns true as soon as any shifted range contains the time. An empty list gives false,
	 * which leads process to pause auto-pausable started strategies.
	 */
	private static boolean isInTradingTime(LinkedList<TimeRange> tradingTimes, Time when) {
		for (TimeRange tp : tradingTimes) {
			Time a = tp.getStart();
			Time b = tp.getEnd();
			if (Time.between(a, b, when)) {
				return true;
			}
		}
		return false;
	}

}
