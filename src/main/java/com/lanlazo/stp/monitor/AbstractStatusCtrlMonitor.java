/*
 * Starts and stops strategies automatically at times set in their properties. Each run skips
 * holidays, then walks every strategy of every normal user and checks its auto.start.time and
 * auto.stop.time properties. When the current time falls in the 10000 ms window of either time, it
 * launches a one-off thread keyed by strategy and user. The two static thread maps are shared by
 * all instances: while a key is registered, no second thread starts for it, and dead threads are
 * pruned at the end of each run. Subclasses supply tryRestart for strategies that are already
 * stopped.
 */
package com.lanlazo.stp.monitor;

import com.lanlazo.stp.biz.login.User;
import com.lanlazo.stp.cache.SystemPropertiesCache;
import com.lanlazo.stp.entity.Time;
import com.lanlazo.stp.market.MDSFactory;
import com.lanlazo.stp.strategy.BaseStrategy;
import com.lanlazo.stp.strategy.IBaseStrategy;
import com.lanlazo.stp.strategy.StrategyManager;
import com.lanlazo.stp.strategy.StrategyParam;
import com.lanlazo.stp.trader.TraderFactory;
import com.lanlazo.stp.util.TradingUtil;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 监控策略，自动启动/停止策略
 */
public abstract class AbstractStatusCtrlMonitor extends AbstractMonitor{
	
	private static final Log log = LogFactory.getLog(AbstractStatusCtrlMonitor.class);
	
	/**
	 * Keys are strategyId#username from buildKey. An entry blocks another thread for that key
	 * until run removes it after the thread has died.
	 */
	private static Map<String, Thread> startThreads = new ConcurrentHashMap<String, Thread>();
	private static Map<String, Thread> stopThreads = new ConcurrentHashMap<String, Thread>();
	
	public AbstractStatusCtrlMonitor(StrategyManager strategyManager, TraderFactory traderFactory, MDSFactory mdsFactory){
		super(strategyManager, traderFactory, mdsFactory);
	}
	
	public void run(){
		try{
			Date currentDate = new Date();
			if(TradingUtil.isHoliday(currentDate)){
				return;
			}
			for(User normalUser : SystemPropertiesCache.getNormalUsers()){
				List<IBaseStrategy> strategies = strategyManager.findByUser(normalUser.getUsername());
				for(IBaseStrategy strategy : strategies){
					process((BaseStrategy)strategy, normalUser);
				}
			}
			// Removing entries while iterating is allowed here because ConcurrentHashMap key-set
			// iterators are weakly consistent and never throw ConcurrentModificationException.
			for(String key : startThreads.keySet()){
				Thread t = startThreads.get(key);
				if(!t.isAlive()){
					startThreads.remove(key);
				}
			}
			for(String key : stopThreads.keySet()){
				Thread t = stopThreads.get(key);
				if(!t.isAlive()){
					stopThreads.remove(key);
				}
			}
		}catch(Throwable e){
			log.warn(null, e);
		}
	}
	
	private void process(BaseStrategy strategy, User user){
		// Caught per strategy, so a failure in one strategy does not stop the loop from processing
		// the rest.
		try{
			//1.先自动启动
			processStart(strategy, user);
			//2.自动停止
			processStop(strategy, user);
		}catch(Throwable e){
			log.warn(null, e);
		}
	}
	
	/**
	 * A strategy that has recorded an exception is never auto-started. The time check matches only
	 * if the monitor runs at least once inside the 10000 ms window; otherwise the start time
	 * passes unnoticed.
	 */
	private synchronized void processStart(BaseStrategy strategy, User user) throws Throwable{
		Time autoStartTime = strategy.getProperties().getTime("auto.start.time", null);
		//如果没有设置自动启动时间，则返回
		if(autoStartTime == null){
			return;
		}
		//如果策略有异常，则不启动
		if(strategy.occuredException() != null){
			return;
		}
		Time now = Time.now();
		//如果已进入设定的时间
		if(now.between(autoStartTime, 10000L)){
			String key = buildKey(strategy.getStrategyId(), user.getUsername());
			Thread thread = startThreads.get(key);
			if(thread == null){
				StartRunner startRunner = new StartRunner(strategy, user, autoStartTime);
				thread = new Thread(startRunner, startRunner.toString());
				startThreads.put(key, thread);
				thread.start();
			}
		}
	}
	
	private synchronized void processStop(BaseStrategy strategy, User user){
		//判断按时间停止的配置
		Time autoStopTime = strategy.getProperties().getTime("auto.stop.time", null);
		if(autoStopTime == null){
			return;
		}
		if(strategy.occuredException() != null){
			return;
		}
		Time now = Time.now();
		if(now.between(autoStopTime, 10000L)){
			String key = buildKey(strategy.getStrategyId(), user.getUsername());
			Thread thread = stopThreads.get(key);
			if(thread == null){
				StopRunner stopRunner = new StopRunner(strategy, user, autoStopTime);
				thread = new Thread(stopRunner, stopRunner.toString());
				stopThreads.put(key, thread);
				thread.start();
			}
		}
	}
	
	/**
	 * Called by StartRunner for a strategy that is already stopped. It receives that strategy's
	 * own StrategyParam so the subclass can rebuild and start it.
	 */
	public abstract void tryRestart(String username, StrategyParam param) throws Throwable;
	
	/**
	 * For example, strategy s1 of user u1 gives the key s1#u1.
	 */
	private String buildKey(String strategyId, String username){
		return strategyId + "#" + username;
	}
	
	private class StartRunner implements Runnable{

		private BaseStrategy strategy;
		private User user;
		private Time autoTime;
		
		public StartRunner(BaseStrategy strategy, User user, Time autoTime){
			this.strategy = strategy;
			this.user = user;
			this.autoTime = autoTime;
		}
		
		/**
		 * Reads the status when the thread runs, not when it was scheduled. A created strategy is
		 * started through the manager, a stopped one goes through tryRestart, and any other status
		 * does nothing.
		 */
		public void run() {
			try{
				Time now = Time.now();
				//如果策略已创建
				if(strategy.isStrategyCreated()){
					log.info("策略满足自动启动条件，ID:"+strategy.getStrategyId()+",status:"+strategy.getStrategyStatus().name()+",autoStartTime:"+autoTime+",now:"+now);
					strategyManager.start(user.getUsername(), strategy.getStrategyId());
					return;
				}
				if(strategy.isStrategyStopped()){
					log.info("策略满足自动启动条件，ID:"+strategy.getStrategyId()+",status:"+strategy.getStrategyStatus().name()+",autoStartTime:"+autoTime+",now:"+now);
					tryRestart(user.getUsername(), strategy.getParam());
					return;
				}
			}catch(Throwable e){
				log.error(null, e);
			}
		}
		
		public String toString(){
			return "start[strategyId=" + strategy.getStrategyId() + ", autoTime=" + autoTime + "]";
		}
	}
	
	private class StopRunner implements Runnable{
		private BaseStrategy strategy;
		private User user;
		private Time autoTime;
		
		public StopRunner(BaseStrategy strategy, User user, Time autoTime){
			this.strategy = strategy;
			this.user = user;
			this.autoTime = autoTime;
		}

		/**
		 * Stops the strategy only if it is still started. Unlike StartRunner it catches nothing,
		 * so an exception from the manager ends the thread uncaught.
		 */
		public void run() {
			if(strategy.isStrategyStarted()){
				Time now = Time.now();
				log.info("策略满足自动停止条件，ID:"+strategy.getStrategyId()+",status:"+strategy.getStrategyStatus().name()+",autoStopTime:"+autoTime+",now:"+now);
				strategyManager.stop(user.getUsername(), strategy.getStrategyId());
			}
		}
		
		public String toString(){
			return "stop[strategyId=" + strategy.getStrategyId() + ", autoTime=" + autoTime + "]";
		}
	}
}
