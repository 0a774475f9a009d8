/*
 * Watches how quickly orders get their first status result, and pauses or stops strategies that
 * respond too slowly. Each run walks the started strategies of every normal user. A user whose
 * response monitor is on has each strategy's latest orders averaged. When the average reaches that
 * user's limit, a runtime description is set and the configured action is sent to the strategy
 * manager.
 */
package com.lanlazo.stp.monitor;

import com.lanlazo.stp.biz.login.User;
import com.lanlazo.stp.cache.SystemPropertiesCache;
import com.lanlazo.stp.strategy.BaseStrategy;
import com.lanlazo.stp.strategy.IBaseStrategy;
import com.lanlazo.stp.strategy.StrategyManager;
import com.lanlazo.stp.trader.OrderRelevant;
import com.lanlazo.stp.util.Series;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 委托响应时间监控
 */
public class OrderResponseMonitor extends AbstractMonitor {
	private static final Log log = LogFactory.getLog(OrderResponseMonitor.class);

	public OrderResponseMonitor(StrategyManager strategyManager) {
		super(strategyManager);
	}

	@Override
	public void run() {
		try {
			Collection<User> normalUsers = SystemPropertiesCache.getNormalUsers();
			for (User tmpUser : normalUsers) {
				List<IBaseStrategy> mgrStrategies = this.strategyManager.findByUser(tmpUser.getUsername());
				for (IBaseStrategy sty : mgrStrategies) {
					if (!sty.isStrategyStarted()) {
						continue;
					}
					process((BaseStrategy) sty, tmpUser);
				}
			}
		} catch (Throwable e) {
			log.warn(null, e);
		}
	}

	private void process(BaseStrategy sty, User user) {
		// The monitor defaults to off. It is read per strategy, so all of a user's strategies
		// share the same settings.
		boolean on = user.getSystemProperties().getOrderRspMonitorOn(false);
		if (!on) {
			return;
		}
		
		int count = user.getSystemProperties().getOrderRspStatCount(3);
		int maxAvg = user.getSystemProperties().getOrderRspAvgMax(3000);
		String action = user.getSystemProperties().getOrderRspAction("pause");
		// Values below 1 become 1, which keeps count a positive divisor and the limit above zero.
		count = Math.max(count, 1);
		maxAvg = Math.max(maxAvg, 1);
		Series<OrderRelevant> latestOrders = sty.latestOrders();
		// The loop holds the series lock, so the series cannot change between the size check and
		// the reads.
		synchronized (latestOrders) {
			// With fewer than count orders, no judgement is made.
			if (latestOrders.size() < count) {
				return;
			}

			int total = 0;
			List<ResponseEntry> entries = new ArrayList<>();
			for (int i = 0; i < count; i++) {
				OrderRelevant order = latestOrders.get(i);
				if (order.getStatusResults().isEmpty()) {
					continue;
				}
				Date begin = order.getInsertDate();
				// Each interval runs from the order's insert time to the return time of its first
				// status result.
				Date end = order.getStatusResults().get(0).getRtnDate();
				long interval = end.getTime() - begin.getTime();
				total += interval;

				entries.add(new ResponseEntry(order.getLocalID(), interval));
			}

			// With intervals of 2000, 3500 and 4000 ms, the total is 9500 and the average is 3166.
			// That meets the default limit of 3000, so the action is taken.
			int avg = total / count;
			if (avg >= maxAvg) {
				log.info("委托响应时间超过上限，用户:" + user.getUsername() + ",策略:" + sty.getStrategyId() + ",上限值:" + maxAvg
						+ "ms,当前值:" + avg + "ms,委托:" + entries + ",处理操作:"
						+ ("stop".equalsIgnoreCase(action) ? "停止" : "暂停") + "策略");
				// This description contains 超过上限, so OpenCloseTimeMonitor will not resume the
				// strategy automatically.
				String runtimeDesc = "委托响应时间超过上限:"+maxAvg+"ms";
				sty.setRuntimeDesc(runtimeDesc);
				if ("pause".equalsIgnoreCase(action)) {
					this.strategyManager.pause(user.getUsername(), sty.getStrategyId());
				} else if ("stop".equalsIgnoreCase(action)) {
					this.strategyManager.stop(user.getUsername(), sty.getStrategyId());
				}
			}
		}
	}

	private class ResponseEntry {
		String localID;
		long interval;

		private ResponseEntry(String localID, long interval) {
			this.localID = localID;
			this.interval = interval;
		}

		@Override
		public String toString() {
			return localID + "(" + interval + "ms)";
		}

	}
}
