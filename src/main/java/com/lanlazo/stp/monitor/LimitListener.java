/*
 * Pauses or stops strategies when their contract hits a price limit, as detected from market data.
 * onMDChange drops strategies without auto pause by limit, strategies not started, contracts that
 * Contract.isEac accepts, and stock or spot contracts. It then treats an empty level-one ask as
 * limit up and an empty level-one bid as limit down. process reads the owner's system properties
 * to choose pause or stop, and the action itself runs on Scheduler tasks. The bar callbacks and
 * run do nothing.
 */
package com.lanlazo.stp.monitor;

import com.lanlazo.stp.biz.login.User;
import com.lanlazo.stp.cache.SystemPropertiesCache;
import com.lanlazo.stp.entity.Contract;
import com.lanlazo.stp.entity.ContractType;
import com.lanlazo.stp.events.MDChangeListener;
import com.lanlazo.stp.market.Bar;
import com.lanlazo.stp.market.MD;
import com.lanlazo.stp.strategy.BaseStrategy;
import com.lanlazo.stp.strategy.IBaseStrategy;
import com.lanlazo.stp.strategy.StrategyManager;
import com.lanlazo.stp.util.Scheduler;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LimitListener extends AbstractMonitor implements MDChangeListener{
	
	public LimitListener(StrategyManager strategyManager){
		super(strategyManager);		
	}
	
	private static Log log = LogFactory.getLog(LimitListener.class);

	@Override
	public void onMDChange(IBaseStrategy strategy, MD md) {
		BaseStrategy abstractStrategy = (BaseStrategy)strategy;
		//不开启监听则返回
		if(!abstractStrategy.isAutoPauseByLimit()){
			return;
		}
		if(!strategy.isStrategyStarted()){
			return;
		}		
		//逐笔不用管涨跌停
		if(Contract.isEac(md.getContractCode())){
			return;
		}		
		Contract cont = Contract.valueOf(md.getContractCode());		
		//股票，现货不关注涨跌停
		if(cont.getContractType() == ContractType.STOCK ||
				cont.getContractType() == ContractType.SPOT){
			return;
		}
		//1.如果达到涨停板/跌停板则处理策略
		if(md.getAskVol1() == 0 
				|| md.getBidVol1() == 0){
			process(abstractStrategy, md);
		}
	}
	
	@Override
	public void onBarChange(IBaseStrategy strategy, Bar bar) {
	}
	@Override
	public void onBarInsideChange(IBaseStrategy strategy, Bar bar) {
	}
	
	public void run(){
		
	}

	/**
	 * 按用户的系统配置暂停或停止策略，找不到用户时暂停。
	 * 
	 * @param strategy
	 * @param md
	 */
	private void process(BaseStrategy strategy, MD md){
		final String runtimeDesc = md.getContractCode() + (md.getAskVol1() == 0 ? "涨停板" : "跌停板");
		// If the owner is not found in SystemPropertiesCache, the strategy is paused whatever its
		// configuration.
		final String username = strategyManager.findUserByStrategyId(strategy.getStrategyId());
		//找到用户
		final User user = SystemPropertiesCache.getUser(username);
		if(user == null){
			tryPause(strategy, runtimeDesc, username);
			return;
		}
		//判断系统配置是否开启涨跌停监听
		boolean on = user.getSystemProperties().getLimitMonitorOn(Boolean.valueOf(false));
		//如果没有配置或配置为false，则不做后续处理
		if(!on){
			return;
		}
		//从系统配置取处理动作
		String action = md.getAskVol1() == 0 ? user.getSystemProperties().getLimitUpAction("pause") :
			user.getSystemProperties().getLimitDownAction("pause");
		log.info(md.getContractCode() + (md.getAskVol1() == 0 ? "涨停板" : "跌停板") + "，策略:" + strategy.getStrategyId()
				+",行情:"+md+("stop".equalsIgnoreCase(action) ? "停止" : "暂停")+"策略");
		if("pause".equalsIgnoreCase(action)){
			tryPause(strategy, runtimeDesc, username);
		}else if("stop".equalsIgnoreCase(action)){
			tryStop(strategy, runtimeDesc, username);
		}
	}
	
	/**
	 * Schedules two tasks. The first runs at once: if the strategy is still started, it tags it
	 * with the limit description and pauses it. The second runs 10000 ms later and stops the
	 * strategy if it is still pausing and its description still contains 停板, which both limit
	 * labels do.
	 */
	private void tryPause(final BaseStrategy abstractStrategy, final String runtimeDesc, final String username){
		//尝试暂停策略
		Scheduler.schedule(new Runnable(){
			public void run(){
				if(abstractStrategy.isStrategyStarted()){
					abstractStrategy.setRuntimeDesc(runtimeDesc);
					strategyManager.pause(username, abstractStrategy.getStrategyId());
				}
			}
		});
		long delayMillis = 10 * 1000;
		//若delayMills后策略还未暂停，则停止之
		Scheduler.schedule(new Runnable(){
			public void run(){
				if(abstractStrategy.isStrategyPausing()){
					if(abstractStrategy.getRuntimeDesc().contains("停板")){
						log.info(delayMillis + "ms后" + abstractStrategy.getStrategyId()+"未暂停成功，强行停止");
						strategyManager.stop(username, abstractStrategy.getStrategyId());
					}
				}
			}
		}, delayMillis);
	}
	
	/**
	 * Unlike tryPause, this issues the stop without checking the strategy's status.
	 */
	private void tryStop(final BaseStrategy abstractStrategy, final String runtimeDesc, final String username){
		//尝试停止策略
		Scheduler.schedule(new Runnable(){
			public void run(){
				abstractStrategy.setRuntimeDesc(runtimeDesc);
				strategyManager.stop(username, abstractStrategy.getStrategyId());
			}
		});
	}
}
