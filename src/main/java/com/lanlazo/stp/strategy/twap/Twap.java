/*
 * Splits each parent order's volume and time span into equal child slices, and each child into
 * equal grandchild slices, then drives those slices from market data ticks. initialize builds the
 * slice tables and appends one entry to each of five parallel per-order lists: current child,
 * current grandchild, executor, run pointer and loaded flag. process walks the parent index in
 * insertion order and uses the loop position to reach the matching entries, so these lists must
 * stay aligned with orderResultMap. When a grandchild window closes, updateOrder folds its fills
 * and prices into the child and parent, and reAllocation advances the pointer and moves leftover
 * volume onto the next slice. Finished orders are removed from every structure by twapClear.
 */
package com.lanlazo.stp.strategy.twap;

import com.lanlazo.stp.entity.Contract;
import com.lanlazo.stp.entity.Time;
import com.lanlazo.stp.entity.TimeRange;
import com.lanlazo.stp.market.Cycle;
import com.lanlazo.stp.market.MD;
import com.lanlazo.stp.strategy.BaseStrategy;
import com.lanlazo.stp.strategy.TwapStatus;
import com.lanlazo.stp.strategy.TwapTask;
import com.lanlazo.stp.util.ID;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Time-Weight Average Price strategy
 *
 */
public class Twap implements AlgoTrading {

	private static Log log = LogFactory.getLog(Twap.class);
	private BaseStrategy strategy;
	/**
	 * 是否启动
	 */
	private boolean startedFlag = false;
	/**
	 * 控制是否已获取当前的子单和孙单
	 */
	private List<Boolean> slicesLoaded = new ArrayList<Boolean>();
	/**
	 * 母单的索引
	 */
	private Map<String, ParentsOrderResult> orderResultMap = new LinkedHashMap<String, ParentsOrderResult>();
	/**
	 * 父单 twapID
	 */
	private Map<String, List<SubOrderResult>> subOrderMap = new HashMap<String, List<SubOrderResult>>();
	/**
	 * 子单 subOrderResult
	 */
	private Map<SubOrderResult, List<SubOrderResult>> subSubOrderMap = new HashMap<SubOrderResult, List<SubOrderResult>>();
	/**
	 * 临时变量，存放子单的下单序列
	 */
	private List<SubOrderResult> subOrderTmp = new ArrayList<SubOrderResult>();
	/**
	 * 临时变量，存放孙单的下单序列
	 */
	private List<SubOrderResult> subSubOrderTmp = new ArrayList<SubOrderResult>();
	/**
	 * 下单运行类
	 */
	private List<OrderExecutor> orderExecutor = new ArrayList<OrderExecutor>();
	/**
	 * 运行指针类
	 */
	private List<RunPointer> runPointer = new ArrayList<RunPointer>();

	public Twap() {
	}

	/**
	 * The strategy supplies the latest market data used by initialize and the prefix of each
	 * parent id.
	 */
	public Twap(BaseStrategy strategy) {
		this.strategy = strategy;
	}

	@Override
	public TwapTask initialize(String contractCode, int vol, int direction,
			int offset, Date startTime, Cycle time, int orderSplit,
			int subSplit, int tolerance, Object... extra) {
		// Only starts when the latest market data reports itself valid; otherwise null is returned
		// and nothing is registered.
		if (strategy.getLastMD().isValid()) {
		} else {
			return null;// 如果市场行情为非法市场行情则不启动策略
		}
		String twapID = strategy.getStrategyId() + ID.next();// 生成orderID
		// 判断该策略是否启动过,如果启动过,则会在索引中存在
		if (orderResultMap.containsKey(twapID)) {
			return null;
		}
		// Set before the zero-length check below, so the flag is true even when that check returns
		// null.
		startedFlag = true;
		// 注意这个地方的orderlife是长度
		long orderLife = time.getMillis();
		Date endTime = new Date(startTime.getTime() + orderLife);
		if (0 == orderLife) {
			log.info("母单时间为0");
			return null;
		}
		// Arrival time is the latest market data timestamp, not the requested start time.
		Date reachTime = strategy.getLastMD().getTimeStamp();// 获取到达时间
		// 生成母单结果类
		ParentsOrderResult order = new ParentsOrderResult(twapID, contractCode,
				orderSplit, subSplit, reachTime, startTime, endTime, vol, 0,
				vol, direction, offset, TwapStatus.RUNNING);
		// 母单结果类添加到母单索引
		orderResultMap.put(twapID, order);
		// Integer division drops remainders: 60000 ms over 4 children gives 15000 ms each, and 10
		// lots gives 2 each, so 2 lots sit in no child at creation. A split of 0 throws
		// ArithmeticException.
		long subLife = orderLife / orderSplit;
		int subVol = vol / orderSplit;
		Date subStart = startTime;
		// 生成子单结果序列
		List<SubOrderResult> subOrders = new ArrayList<SubOrderResult>(
				orderSplit);
		// Children are back to back: the k-th (0-based) starts at start + k*subLife, while its
		// result carries the 1-based index k+1.
		for (int index = 0; index < orderSplit; index++) {
			Date subEnd = new Date(subStart.getTime() + subLife);
			subOrders.add(new SubOrderResult(twapID, index + 1, subStart,
					subEnd, subVol, 0, subVol));// 成交数量一开始设成0
			subStart = subEnd;
		}
		// 添加进子单索引
		subOrderMap.put(twapID, subOrders);
		// 生成孙单结果序列
		long subSubLife = subLife / subSplit;
		// Same split again: with subVol 2 and subSplit 3, each grandchild starts at 0 lots and
		// only gets volume through reAllocation.
		int subSubVol = subVol / subSplit;
		for (SubOrderResult subOrder : subOrders) {
			Date subSubStart = subOrder.getStartTime();
			List<SubOrderResult> grandOrderSeq = new ArrayList<SubOrderResult>(
					subSplit);
			for (int index = 0; index < subSplit; index++) {
				Date subSubEnd = new Date(subSubStart.getTime() + subSubLife);
				grandOrderSeq.add(new SubOrderResult(twapID, index + 1,
						subSubStart, subSubEnd, subSubVol, 0, subSubVol));
				subSubStart = subSubEnd;
			}
			// Keyed by the child result object itself, so later lookups pass the same instance
			// taken from subOrderMap.
			subSubOrderMap.put(subOrder, grandOrderSeq);
		}

		// 放入工作账户中
		SubOrderResult subOrder = subOrders.get(0);
		// These appends, and those to orderExecutor, runPointer and slicesLoaded below, happen
		// together so all five lists share one position for this order.
		subOrderTmp.add(subOrder);
		SubOrderResult subSubOrder = subSubOrderMap.get(subOrder).get(0);
		subSubOrderTmp.add(subSubOrder);

		// 生成orderExecutor对象并放入工作账户中
		OrderExecutor orderRunner = new OrderExecutor(strategy, contractCode,
				direction, offset, tolerance, extra);
		orderRunner.put(order, subOrder, subSubOrder);
		orderExecutor.add(orderRunner);

		// 生成runPointer对象并放入工作账户中
		RunPointer runPointerTmp = new RunPointer(orderSplit, subSplit);
		runPointer.add(runPointerTmp);
		// True because put above already handed the first child and grandchild to the executor.
		slicesLoaded.add(true);
		// 封装twap返回值，其中包含从属订单号以及订单状态
		return new TwapTask(twapID, order.getRunStatus());

	}

	/**
	 * 返回市场时间（交易时刻内）
	 */
	private long reSetTime(String contractCode, Date startTime, Date endTime) {
		// Measures how much of the start-to-end span falls inside the contract's trading sessions.
		LinkedList<TimeRange> times = Contract.valueOf(contractCode)
				.getTradingTimes();
		// 时间跨度
		long fatherLife = endTime.getTime() - startTime.getTime();
		// A negative span is rejected with an unchecked exception.
		if (fatherLife < 0) {
			throw new RuntimeException();
		}
		long realLife = 0;
		Time start = new Time(startTime);
		Time end = new Time(endTime);
		// 判断过程中时间是否在开盘时间中
		boolean timeIn;
		// timeIn starts true when start's Time value is not below end's, the wrap-around case.
		if (start.getTime() < end.getTime()) {
			timeIn = false;
		} else {
			timeIn = true;
		}
		long time = 0;
		// Whole days count as full sessions: 2 days with sessions summing to 4 hours adds 8 hours
		// before the per-session loop.
		int day = (int) (fatherLife / Time.MILLIS_A_DAY);
		if (day > 0) {
			long dayMillis = 0;
			for (TimeRange t : times) {
				dayMillis += t.getIntervalMillis();
			}
			time = day * dayMillis;
		}
		for (int index = 0; index < times.size(); index++) {
			TimeRange t = times.get(index);
			boolean startInRange = start.between(t.getStart(), t.getEnd());
			boolean endInRange = end.between(t.getStart(), t.getEnd());
			// Both ends in one session: a wrap returns the daily session total minus start plus
			// end; otherwise the raw span.
			if (startInRange && endInRange) {
				if (start.getTime() > end.getTime()) {
					long dayMillis = 0;
					for (TimeRange tmp : times) {
						dayMillis += tmp.getIntervalMillis();
					}
					return dayMillis - start.getTime() + end.getTime();
				} else {
					return fatherLife;
				}
			} else if (startInRange && !endInRange) {
				// Start inside this session counts up to its end; if end falls before the next
				// session starts, the loop stops.
				realLife = t.getEnd().getTime() - start.getTime();
				// 判断end时间是否在下一个开盘时间前，如果是，则直接返回时间
				boolean endBeforeNext = end.before(times.get(index + 1)
						.getStart());
				if (endBeforeNext) {
					break;
				}
				timeIn = true;
			} else if (!startInRange && endInRange) {
				// End inside this session counts only from the session start to end.
				realLife = end.getTime() - t.getStart().getTime();
				timeIn = false;
			}
			// A session lying wholly between start and end adds its full length.
			if (timeIn) {
				realLife += t.getIntervalMillis();
			}
		}
		return realLife + time;
	}

	/**
	 * 是否还有未清除的母单
	 */
	public boolean checkOrderStatus() {
		// Stopped parents are never cleared, so they keep this true.
		if (orderResultMap.isEmpty()) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	public void process(MD market) {
		// index is the shared position in the parallel lists; it is not advanced after twapClear
		// because removal shifts later entries down by one.
		int index = 0;
		// Iterates a copy so twapClear can remove entries from the map during the loop.
		for (ParentsOrderResult order : new ArrayList<ParentsOrderResult>(
				orderResultMap.values())) {
			// 若状态为stopped或者已经完成的交易则更新订单
			if (order.getRunStatus() == TwapStatus.STOPPED
					|| order.isFinished()) {
				// 执行一次更新
				if (!order.isFinished()) {
					// Stopped orders get one final update without reallocation; setting finished
					// makes it run only once.
					updateOrder(market, order, subOrderTmp.get(index),
							subSubOrderTmp.get(index),
							orderExecutor.get(index), runPointer.get(index),
							false);
					order.setFinished(true);// 母单finished设true
				}
				index++;
				continue;
			}
			// 判断该父单的订单在当前任务中是否结束
			long marketTime = market.getTimeStamp().getTime();
			if (marketTime < order.getStartTime().getTime()) {// 如果当前没开始，直接跳过
				index++;
				continue;
			} else {
				// slicesLoaded is false after a grandchild window has closed. The next child and
				// grandchild are then taken from runPointer and handed to the executor.
				if (!slicesLoaded.get(index).booleanValue()) {
					// 获取子单和孙单，放入临时账户中
					List<SubOrderResult> subOrders = subOrderMap.get(order
							.getTwapID());
					// The run pointer's indices pick the next child and its grandchild.
					subOrderTmp.set(index,
							subOrders.get(runPointer.get(index).getSubIndex()));
					List<SubOrderResult> subSubOrders = subSubOrderMap
							.get(subOrderTmp.get(index));
					subSubOrderTmp.set(index, subSubOrders.get(runPointer.get(
							index).getSubSubIndex()));
					orderExecutor.get(index).put(order, subOrderTmp.get(index),
							subSubOrderTmp.get(index));// 放入执行order中
					slicesLoaded.set(index, true);// 置成true，表示已经获取
				}

				SubOrderResult subSubOrder = subSubOrderTmp.get(index);
				long start = subSubOrder.getStartTime().getTime();
				long end = subSubOrder.getEndTime().getTime();
				// 判断marketTime是否处于孙单的区间内
				if (marketTime >= start && marketTime < end) {// 这个区间内可以发单
					OrderExecutor executor = orderExecutor.get(index);
					/* 判断是否是第一个行情，若是则为相应的变量赋值上第一次下单价, 并设置 market_Avg_Price */
					if (executor.isFirstMD()) {
						executor.setFirstMD(false);
						double latestPrice = market.getLatestPrice();
						order.setFirstOrderPrice(latestPrice);
						subSubOrder.setAvgPrice(latestPrice);
						subSubOrder.setMarketAvgPrice(latestPrice);
					}
					executor.run(market);
				} else if (marketTime >= end) {
					// 更新结束后，需要更改获得的子单和孙单，
					// 对于OrderExecutor对象，在put函数中会对剩余信息等字段更新
					// 对于runPointer对象，在update函数中会获取相应字段进行分配
					// 在updateOrder中调用reAllocation
					updateOrder(market, order, subOrderTmp.get(index),
							subSubOrder, orderExecutor.get(index),
							runPointer.get(index), true);
					// Cleared so the next tick loads the slice the advanced pointer now names.
					slicesLoaded.set(index, false);
				}
				if (order.getRunStatus() == TwapStatus.FINISHED) {
					twapClear(index, order.getTwapID());// 进程结束后，清除该订单的索引和临时字段
					continue;
				}
			}
			index++;
		}
	}

	/**
	 * 执行更新价格等操作
	 * 
	 * @param runStatus
	 *            true表示更新后需要更新剩余量再重分配，false则表示不需要重分配，表明该父单执行结束
	 */
	private void updateOrder(MD market, ParentsOrderResult order,
			SubOrderResult subOrder, SubOrderResult subSubOrder,
			OrderExecutor orderExecutor, RunPointer runPointer,
			boolean runStatus) {
		PriceRecord record = orderExecutor.getPriceRecord();
		ActiveIndex active = orderExecutor.getActiveIndex();
		// Wanted volume grows by the planned grandchild volume; dealt volume grows by its fills.
		active.incWantedDealNum(subSubOrder.getVol());
		int dealVol = subSubOrder.getDealVol();
		// 更新下单数量
		active.incDealNum(dealVol);
		// 下单均价、行情均价的更新
		double subSubPrice = record.getSubSubPrice();
		// NaN means no order price was recorded; direction -1 falls back to ask price 1, any other
		// direction to bid price 1.
		if (Double.isNaN(subSubPrice)) {
			// 如果下单失败，则用行情价代替
			subSubPrice = order.getDirection() == -1 ? market.getAskPrice1()
					: market.getBidPrice1();
		}
		subSubOrder.setPrice(subSubPrice);
		double avgPrice;
		double marketAvgPrice;
		// 更新当前报价
		record.incAvgPrice(subSubPrice);
		avgPrice = record.getAvgPrice();
		marketAvgPrice = record.getMarketPrice();
		if (Double.isNaN(subSubPrice)) {
			marketAvgPrice = market.getLatestPrice();
		}
		subSubOrder.setAvgPrice(avgPrice);
		subSubOrder.setMarketAvgPrice(marketAvgPrice);
		// 更新孙单
		record.setSubSubPrice();
		record.incSubPrice(subSubPrice);
		// 更新子单
		subOrder.setPrice(record.getSubPrice() / (runPointer.getSubSubIndex() + 1));
		subOrder.setSonResult(avgPrice, marketAvgPrice, dealVol);
		// 更新母单
		order.setFatherResult(avgPrice, marketAvgPrice, dealVol);
		// runStatus = true，进行子单和孙单的重分配，否则不需要重分配
		if (runStatus) {
			// Only window closes reallocate; the final update for a stopped order does not.
			reAllocation(order, subSubOrder, subOrder, runPointer, record);
		}
	}

	/**
	 * 重分配剩余量
	 */
	private void reAllocation(ParentsOrderResult order,
			SubOrderResult subSubOrder, SubOrderResult subOrder,
			RunPointer runPointer, PriceRecord record) {
		// Advances the grandchild pointer; a value of 0 means it wrapped past the last grandchild.
		runPointer.setSubSubIndex();
		int subSubIndex = runPointer.getSubSubIndex();
		double avgPrice = subSubOrder.getAvgPrice();
		double marketAvgPrice = subSubOrder.getMarketAvgPrice();
		if (0 != subSubIndex) {// 如果孙单指针未回到0，则更新下一个孙单，否则进行子单重分配
			/*
			 * 设置新一个孙单的下单参数
			 */
			SubOrderResult subSubOrderNext = subSubOrderMap.get(subOrder).get(
					subSubIndex);
			// The next grandchild inherits the closing one's average prices.
			subSubOrderNext.setAvgPrice(avgPrice);
			subSubOrderNext.setMarketAvgPrice(marketAvgPrice);
			/*
			 * 更新下一个孙单的剩余量 <li>如果孙单序列的已经运行到了最后一个孙单,则不需要重新分配剩余量 <li>否则则需要重新分配
			 */
			if (subSubIndex != runPointer.getSubSubNum() - 1) {// 若不为最后一个孙单，则更新剩余量以及vol
				int reVol = 0;// 剩余量的默认值
				int unDealVol = subSubOrder.getUnDealVol();
				if (0 != unDealVol) {
					// Integer division precedes the rounding: 3 undealt lots with 4 grandchildren,
					// next index 1, gives 3 / 3 = 1, added to the closed grandchild's volume.
					reVol = Math.round(unDealVol
							/ (runPointer.getSubSubNum() - subSubIndex));
				}
				int vol = subSubOrder.getVol();
				subSubOrderNext.setVol(vol + reVol);
				subSubOrderNext.setUnDealVol(vol + reVol);
			} else {
				// 即还剩下最后一个孙单,则直接更改VOL
				subSubOrderNext.setVol(subOrder.getUnDealVol());
				subSubOrderNext.setUnDealVol(subOrder.getUnDealVol());
			}

		} else { // 孙单序列已运行完，则进行子单重分配
			/*
			 * 如果子单序列已经运行到了最后一个子单,则不需要重新分配剩余量 <li>否则则需要重新分配
			 */
			record.setSubPrice(0);// 更新子单序列的累积更新价格为0，重新计算
			runPointer.setSubIndex();
			// A child index of 0 after advancing means every child has run.
			int subIndex = runPointer.getSubIndex();
			if (0 != subIndex) {
				String twapID = subSubOrder.getTwapID();
				SubOrderResult subOrderNext = subOrderMap.get(twapID).get(
						subIndex);
				subOrderNext.setAvgPrice(avgPrice);
				subOrderNext.setMarketAvgPrice(marketAvgPrice);
				// 如果由于更新，跑完了所有的子单，则不需要下一个新子单更新剩余量，否则更新剩余量
				if (subIndex != runPointer.getSubNum() - 1) {
					int reVol = 0;
					int unDealVol = subOrder.getUnDealVol();
					if (0 != unDealVol) {
						reVol = Math.round(unDealVol
								/ (runPointer.getSubNum() - subIndex));
					}
					int vol = subOrder.getVol();
					subOrderNext.setVol(vol + reVol);
					subOrderNext.setUnDealVol(vol + reVol);
				} else {
					// 即还剩下最后一个子单,则直接更改VOL
					subOrderNext.setVol(order.getUnDealVol());
					subOrderNext.setUnDealVol(order.getUnDealVol());
				}
				// 孙单分配
				SubOrderResult subSubOrderNext = subSubOrderMap.get(
						subOrderNext).get(subSubIndex);
				subSubOrderNext.setAvgPrice(avgPrice);
				subSubOrderNext.setMarketAvgPrice(marketAvgPrice);
				int volNext = subOrderNext.getVol()
						/ runPointer.getSubSubNum();
				subSubOrderNext.setVol(volNext);
				subSubOrderNext.setUnDealVol(volNext);
			} else {
				// 运行完最后一个子单的最后一个孙单，则为母单更新状态
				order.setFinished(true);
				order.setRunStatus(TwapStatus.FINISHED);
				log.info("该" + order.getTwapID() + "TWAP策略执行完毕");
			}
		}
	}

	/**
	 * 在程序结束后清除订单的索引
	 */
	private void twapClear(int index, String twapID) {
		// Grandchild lists go first because they are keyed by child objects found through
		// subOrderMap.
		for (SubOrderResult subOrder : subOrderMap.get(twapID)) {
			subSubOrderMap.remove(subOrder);
		}
		subOrderMap.remove(twapID);
		orderResultMap.remove(twapID);
		// Removing the same position from every list keeps later orders aligned.
		subOrderTmp.remove(index);
		subSubOrderTmp.remove(index);
		orderExecutor.remove(index);
		runPointer.remove(index);
		slicesLoaded.remove(index);
	}

	@Override
	public void stopOrder(String twapID) {
		// Unknown or already stopped ids are only logged; otherwise the status flips, and process
		// performs the final update on a later tick.
		ParentsOrderResult order = orderResultMap.get(twapID);
		if (null == order) {
			log.info("不存在该" + twapID + "TWAP策略");
			return;
		} else if (order.getRunStatus() == TwapStatus.STOPPED) {
			log.info("该" + twapID + "TWAP策略已经停止");
			return;
		}
		// 首次获得该父单，则将status设置成stop
		order.setRunStatus(TwapStatus.STOPPED);
	}

	@Override
	public void stopAll() {
		// Iterates the live map; only statuses change, so no entries are removed.
		for (ParentsOrderResult order : orderResultMap.values()) {
			if (order.getRunStatus() == TwapStatus.STOPPED) {
				log.info("该" + order.getTwapID() + "TWAP策略已经停止");
				continue;
			}
			order.setRunStatus(TwapStatus.STOPPED);
		}
		// Cleared even while stopped orders still wait for their final update.
		setStartedFlag(false);
	}

	public void setStartedFlag(boolean startedFlag) {
		this.startedFlag = startedFlag;
	}

	@Override
	public boolean isStarted() {
		return startedFlag;
	}

}
