/*
 * Closes all of a strategy's positions once per day at a set time. setExitTime must run first: it
 * checks the time against every contract's trading hours and records the trading session that
 * contains it. Until then, tryForceExit always returns false. tryForceExit is fed market times and
 * fires only inside that session, at or after the exit time. It then calls closeAllPositionSync
 * and records the day, so later calls on that day return false.
 */
package com.lanlazo.stp.strategy;

import com.lanlazo.stp.entity.Contract;
import com.lanlazo.stp.entity.Time;
import com.lanlazo.stp.entity.TimeRange;
import com.lanlazo.stp.util.StringUtil;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * 每天强制退出持仓,强平退出.
 */
public class ForceExit implements Cloneable, Serializable{
	private static final long serialVersionUID = 8511006968126851909L;

	private BaseStrategy strategy;
	
	/**
	 * 每天强制退出时间
	 */
	private Time exitTime;

	private TimeRange timeRange4ExitTime;

	/**
	 * 已经触发强平的YMD的集合
	 */
	private Set<Integer> exitFinishYmds=new HashSet<Integer>();
	
	public ForceExit(BaseStrategy strategy) {
		this.strategy=strategy;
	}
	
	/**
	 * 设置强制退出时间.<br/>
	 * <p>null值,表示采用默认值,即收盘前1分钟退出.</p>
	 * 
	 * @param exitTime 强制出场时间
	 */
	public void setExitTime(Time exitTime) {
		//系统从收盘前一分钟退出
		if(exitTime==null){
			// With no time given, the default is the first contract's close time minus one minute.
			// The close time is cloned first, so the add does not change the contract's own value.
			Contract cont=strategy.getContractObject(0);
			exitTime=cont.getCloseTime().clone();
			
			exitTime.add(Calendar.MINUTE, -1);
		}
		
		// The exit time must fall within the trading time of every contract of the strategy.
		// Otherwise IllegalArgumentException is thrown and nothing is stored.
		for(String contractCode:strategy.getContractCodes()){
			Contract cont = Contract.valueOf(contractCode);
			boolean isTradingTime = cont.isInTradingTime(exitTime);
			if(!isTradingTime){
				throw new IllegalArgumentException("设置的强制出场时间不在交易时间内:"+exitTime);
			}
		}
		Contract cont=strategy.getContractObject(0);
		// The session is taken only from the first contract's category. It limits tryForceExit to
		// that one session.
		TimeRange timeRange=cont.getCategory().findTimeRange(exitTime);
		if(timeRange==null){
			throw new IllegalArgumentException("未找到交易时间段:"+cont.getContractCode()+","+exitTime);
		}
		
		this.exitTime=exitTime;
		this.timeRange4ExitTime=timeRange;
		
		this.exitTime=exitTime;
		strategy.log.info("设置每天强平时间:"+exitTime);
	}
	
	/**
	 * 根据日期获取时间并触发一次强平.
	 * @param date 检测的日期
	 * @return 本次是否触发了强平
	 */
	public boolean tryForceExit(Date date){
		//尚未设置强平时间
		if(exitTime==null || timeRange4ExitTime==null){
			return false;
		}
		// The day key is the date as a yyyyMMdd integer. One is added to the set each day it
		// fires, and none is ever removed.
		int ymd = StringUtil.date2yyyyMMddInt(date);
		
		//本日已执行过强平,不再重复执行
		if(exitFinishYmds.contains(ymd)){
			return false;
		}
		
		Time when=new Time(date);
		//不在强平时间所在的交易时段内
		Time start = timeRange4ExitTime.getStart();
		Time end = timeRange4ExitTime.getEnd();
		// Market times outside the exit time's session are ignored, so other sessions of the same
		// day never trigger a close.
		if(!Time.between(start, end, when)){
			return false;
		}

		if(Time.between(exitTime, end, when)){
			strategy.log.info("到达强平时间:行情时间"+StringUtil.getStandardDate(date)+"，设定时间:"+exitTime);
			// The order remark is set before closing so the close orders can be tagged as
			// end-of-day force exits.
			strategy.setProperty("order.remark", "尾盘强平");
			strategy.closeAllPositionSync();
			
			// The day is recorded only after closeAllPositionSync returns. If it throws, the day
			// stays unrecorded and a later call tries again.
			exitFinishYmds.add(ymd);
			return true;
		}

		return false;
	}
	
	/**
	 * 指示指定日期是否已经强平.
	 * @param date 检测的日期
	 * @return 该日已强平时为true
	 */
	public boolean containsForceExit(Date date){
		int ymd=StringUtil.date2yyyyMMddInt(date);
		return exitFinishYmds.contains(ymd);
	}
	
	public Time getExitTime() {
		return exitTime;
	}
	
	public void setStrategy(BaseStrategy strategy) {
		this.strategy=strategy;
	}
}
