/*
 * Turns a stream of market timestamps for one contract into trading-status change events. On the
 * first call, and whenever the UTC+8 day changes, process rebuilds trigger points from the
 * contract category's trading time ranges: open, pauses and resumes between sessions, and close. A
 * point fires when the market time falls within two seconds either side of it; the handler is
 * called and the point is cleared, so it fires at most once until the next rebuild. timePoints and
 * lastDate carry state between calls without synchronization, so all calls must come from one
 * thread.
 */
package com.lanlazo.stp.strategy;

import com.lanlazo.stp.entity.Contract;
import com.lanlazo.stp.entity.Time;
import com.lanlazo.stp.entity.TimeRange;
import com.lanlazo.stp.trader.TraderUtil;
import com.lanlazo.stp.trader.TradingStatus;
import com.lanlazo.stp.util.TimeUtil;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;

/**
 * 【运行在单线程中】
 * 
 */
public class TradingStatusTrigger implements Serializable {
	private static final long serialVersionUID = 4350875953419662232L;
	private TradingStatusHandler handler;
	
	/**
	 * 构造触发器。
	 * 
	 * @param handler 交易所时钟线程所管理的单个合约的交易状态已改变的通知处理器。不能为 null。
	 */
	public TradingStatusTrigger(TradingStatusHandler handler) {
		// Called on every firing point and never null-checked, so a null handler fails at the
		// first trigger.
		this.handler = handler;
	}

	private LinkedList<TimePoint> timePoints = new LinkedList<>();
	/**
	 * Null until the first process call, which forces the initial build of the trigger points.
	 */
	private Date lastDate = null;

	/**
	 * 处理交易所行情日期发生变化时的通知。
	 * 
	 * @param contractCode 合约编号。不能为空。
	 * @param marketDate 光子后台行情日期。不能为空。
	 */
	public void process(String contractCode, Date marketDate) {
		// An EAC code is replaced by its first child, so the child's trading times are used and
		// the handler receives the child code rather than the EAC code.
		if (TraderUtil.isEac(contractCode)) {
			contractCode = TraderUtil.getEacChildren(contractCode)[0];
		}
		
		LinkedList<TimeRange> timePairs = Contract.valueOf(contractCode).getCategory().getTradingTimes();
		// 初始化时间点
		if (lastDate == null) {
			reloadTimePoint(timePairs);
		} 
		// 判断是否跨日（按东八区计算日期）
		else {
			// MILLIS_8_HOURS is 8 hours, so the day index rolls over at midnight UTC+8. For example,
			// 16:00 UTC falls on the next day.
			int lastDateOfDay = (int) ((lastDate.getTime() + TimeUtil.MILLIS_8_HOURS) / Time.MILLIS_A_DAY);
			int marketDateOfDay = (int) ((marketDate.getTime() + TimeUtil.MILLIS_8_HOURS) / Time.MILLIS_A_DAY);
			// A new day rebuilds the list, which restores the points cleared on the previous day.
			if (lastDateOfDay != marketDateOfDay) {
				reloadTimePoint(timePairs);
			}
		}
		for (int i = 0; i < timePoints.size(); i++) {
			// For a point at 09:00:00, market times from 08:59:58 to 09:00:02 match, so several
			// consecutive ticks can land inside one window.
			if (compare(marketDate, timePoints.get(i)) != null) {
				// The handler is given the point's base time, not the market time that matched it.
				handler.onTradingStatusChange(contractCode, compare(marketDate, timePoints.get(i)), timePoints.get(i).basicTime);
				// Nulling the times makes compare return null for this point until the next
				// rebuild, so later ticks in the same window do not notify again.
				timePoints.get(i).clear();
			}
		}
		// Recorded after the triggers are checked, so the next call compares its day against this
		// one.
		lastDate = marketDate;
	}
	
	/**
	 * 比较交易日期该交易状态。
	 * 
	 * @param marketDate 光子行情时间。
	 * @param timePoint 交易时间点及状态信息。
	 * @return 交易状态。
	 */
	private TradingStatus compare(Date marketDate, TimePoint timePoint) {
		Time market = new Time(marketDate.getTime());
		// Both window ends are inclusive, and a cleared point, whose basicTime is null, never
		// matches.
		if (timePoint.basicTime != null && market.afterOrEquals(timePoint.leftTime) && market.beforeOrEquals(timePoint.rightTime)) {
			return timePoint.status;
		} 
		return null;
	}
	
	/**
	 * 更新交易时间点，每天开始都要进行此步操作。
	 * 
	 * @param timePairs 交易时间对列表。不能为 null。
	 */
	private void reloadTimePoint(LinkedList<TimeRange> timePairs) {
		timePoints.clear();		// 清空数据，重新开始渲染
		// Needed because the loop below would mark a lone session's end as PAUSE instead of CLOSE;
		// an empty list yields no points and no events.
		if (timePairs.size() == 1) {	// 只有一个交易时间段
			TimeRange timePair = timePairs.getFirst();
			timePoints.add(new TimePoint(timePair.getStart(), TradingStatus.OPEN));
			timePoints.add(new TimePoint(timePair.getEnd(), TradingStatus.CLOSE));
		} 
		else {
			// For three ranges this yields OPEN, PAUSE, RESUME, PAUSE, RESUME, CLOSE in range
			// order.
			for (int i = 0; i < timePairs.size(); i++) {
				TimeRange timePair = timePairs.get(i);
				if (i == 0) {	// 第一个交易时间段
					timePoints.add(new TimePoint(timePair.getStart(), TradingStatus.OPEN));	// 开始交易
					timePoints.add(new TimePoint(timePair.getEnd(), TradingStatus.PAUSE));	// 暂停交易
				} 
				else if (i == timePairs.size() - 1) {	// 最后一个交易时间段
					timePoints.add(new TimePoint(timePair.getStart(), TradingStatus.RESUME));// 恢复交易
					timePoints.add(new TimePoint(timePair.getEnd(), TradingStatus.CLOSE));	// 结束交易
				}
				else {
					timePoints.add(new TimePoint(timePair.getStart(), TradingStatus.RESUME));// 恢复交易
					timePoints.add(new TimePoint(timePair.getEnd(), TradingStatus.PAUSE));	// 暂停交易
				}
			}
		}
	}
	
	/**
	 * 交易状态触发时间点。以时间点为中心，一定范围为触发时间发。
	 */
	private static class TimePoint implements Serializable {
		private static final long serialVersionUID = -2171882311616880817L;
		/** 基准时间 **/
		Time basicTime;
		/** 状态 **/
		TradingStatus status;
		
		/** 左端时间 **/
		Time leftTime;
		/** 右端时间 **/
		Time rightTime;
		/** 精度。单位为秒。**/
		private final int adjust = 2;
		
		/**
		 * 构造交易时间点及状态信息。
		 * 
		 * @param basicTime 交易时间点。
		 * @param status 交易状态。
		 */
		public TimePoint(Time basicTime, TradingStatus status) {
			this.basicTime = basicTime;
			this.status = status;
			// The window ends are built from clones of basicTime, which are then shifted by adjust
			// seconds in opposite directions.
			this.leftTime = basicTime.clone();
			this.rightTime = this.basicTime.clone();
			leftTime.add(Calendar.SECOND, -adjust);
			rightTime.add(Calendar.SECOND, adjust);
		}
		
		/**
		 * 清空数据。
		 */
		public void clear() {
			this.basicTime = null;
			this.leftTime = null;
			this.rightTime = null;
		}

		/**
		 * 输出对象的元信息。
		 */
		@Override
		public String toString() {
			return "[basicTime=" + basicTime + ", status=" + status + "]";
		}
	}
}
