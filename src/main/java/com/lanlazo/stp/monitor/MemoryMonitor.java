/*
 * Periodic housekeeping that drops data no longer needed. Each run skips QDM holidays. On the
 * first run of a new calendar day it clears AccountStatusContext, disabled and unused strategy
 * templates, and each trader's daily state, then re-arms two once-a-day flags. Near 16:15 it
 * clears OrderCancelCounter once. Between 16:15 and 18:15 it clears the global unfinished orders
 * and hangings once no strategy is started. Every run releases strategy tasks.
 */
package com.lanlazo.stp.monitor;

import com.lanlazo.stp.AccountStatusContext;
import com.lanlazo.stp.biz.strategy.StrategyTemplate;
import com.lanlazo.stp.cache.StrategyTemplateCache;
import com.lanlazo.stp.entity.Time;
import com.lanlazo.stp.strategy.IBaseStrategy;
import com.lanlazo.stp.strategy.PosManager;
import com.lanlazo.stp.strategy.StrategyManager;
import com.lanlazo.stp.strategy.StrategyStatus;
import com.lanlazo.stp.strategy.TradeManager;
import com.lanlazo.stp.trader.SocketTraderFactory;
import com.lanlazo.stp.trader.Trader;
import com.lanlazo.stp.util.QDM;
import com.lanlazo.stp.util.StringUtil;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 移除一些占用内存的、不需要的数据
 */
public class MemoryMonitor extends AbstractMonitor{
	
	private static Log log = LogFactory.getLog(MemoryMonitor.class);
	
	/**
	 * Starts at construction time, so the day-change cleanup first fires on the first run after
	 * midnight.
	 */
	private Date lastClearTime = new Date();
	
	private Time closeTime = Time.valueOf("16:15:00");
	
	private Time closeTime2 = Time.valueOf("18:15:00");
	
	/**
	 * Both flags are re-armed at each day change. clear limits OrderCancelCounter.clear to once
	 * per day, and clearUnfinishedOrder does the same for releaseUnfinishedOrders.
	 */
	private boolean clear = true;
	
	private boolean clearUnfinishedOrder = true;
	
	public MemoryMonitor(StrategyManager strategyManager){
		super(strategyManager);
	}
	
	public void run(){
		try{
			Date currentDate = new Date();
			int now = Integer.parseInt(StringUtil.date2yyyyMMdd(currentDate));
			//假期不处理
			if(QDM.holiday(now)){
				return;
			}
			//上一次清理时间和当前时间比较，如果已进入下一天，则清理（夜盘以发生时间为准）
			int last = Integer.parseInt(StringUtil.date2yyyyMMdd(lastClearTime));
			if(now > last){
				AccountStatusContext.clearAll();
				//清理缓存的策略模板
				clearTemplate();				
				clearAccountLoginStatus();
				log.info("SS清除数据，上次清空时间:"+StringUtil.getStandardDate(lastClearTime)+"，当前时间:"+StringUtil.getStandardDate(currentDate));
				lastClearTime = currentDate;
				clear = true;
				clearUnfinishedOrder = true;
			}
			Time currentTime = new Time(currentDate);
			//如果接近收盘时刻，清理报单次数
			if(Time.between(closeTime, currentTime, 15 * 60 * 1000) && clear){
				OrderCancelCounter.clear();
				clear = false;
			}
			//收盘后两小时内，清理未完成报单
			if(Time.between(closeTime, closeTime2, currentTime)){
				releaseUnfinishedOrders();
			}
			//释放策略执行任务
			releaseTasks();
		}catch(Throwable e){
			log.error(null, e);
		}
	}
	
	private void clearTemplate(){
		Map<String, StrategyTemplate> stMap = StrategyTemplateCache.getStrategyTemplates();
		for(Map.Entry<String, StrategyTemplate> entry : stMap.entrySet()){
			StrategyTemplate st = entry.getValue();
			//如果缓存中的策略已删除，且没有实例在使用，才清理
			if(!st.isEnable() && !isUsing(st.getImplementor())){
				StrategyTemplateCache.remove(st.getImplementor());
				log.info("清理掉缓存中的策略模板："+st.getImplementor());
			}
		}
	}
	
	private void releaseTasks(){
		List<IBaseStrategy> strategies = strategyManager.findAll();
		for(IBaseStrategy strategy : strategies){
			strategy.releaseTasks();
		}
	}
	
	private void releaseUnfinishedOrders(){
		//如果此时策略都未启动，则清理未完成报单和挂单
		if(clearUnfinishedOrder){
			//是否可进行清理
			boolean release = true;
			List<IBaseStrategy> strategies = strategyManager.findAll();
			for(IBaseStrategy strategy : strategies){
				if(strategy.getStrategyStatus() == StrategyStatus.STARTED){
					release = false;
				}
			}
			if(release){
				TradeManager.globalUnfinishedOrders.clear();
				PosManager.globalHangings.clear();
				clearUnfinishedOrder = false;
				log.info("满足清除未完成报单条件");
			}
		}
	}
	
	private boolean isUsing(String templateName){
		List<IBaseStrategy> strategies = strategyManager.findAll();
		for(IBaseStrategy strategy : strategies){
			// Compares each strategy's fully qualified class name with the template's implementor.
			String name = strategy.getClass().getName();
			if(name.equals(templateName)){
				return true;
			}
		}
		return false;
	}
	
	private void clearAccountLoginStatus(){
		for(Trader trader : SocketTraderFactory.getInstance().getAll().values()){
			trader.cleanUpDaily();
		}
	}
}
