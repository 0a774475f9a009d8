/*
 * Logs each user's accounts in to ts and ms shortly before their markets open, once a day per
 * market. Each run takes the usernames from LoginLogic and keeps a ReLoginContext per user,
 * recording the day and whether the inland and oversea logins have been launched. process finds
 * the earliest first trading session among that user's contracts in the chosen market and starts a
 * login thread during the ten minutes before it. The flags reset when the date advances.
 */
package com.lanlazo.stp.monitor;

import com.lanlazo.stp.STPU;
import com.lanlazo.stp.biz.login.LoginLogic;
import com.lanlazo.stp.biz.login.User;
import com.lanlazo.stp.entity.Contract;
import com.lanlazo.stp.entity.Time;
import com.lanlazo.stp.entity.TimeRange;
import com.lanlazo.stp.exception.UserNotFoundException;
import com.lanlazo.stp.market.MDSFactory;
import com.lanlazo.stp.strategy.IBaseStrategy;
import com.lanlazo.stp.strategy.StrategyManager;
import com.lanlazo.stp.trader.SocketTraderFactory;
import com.lanlazo.stp.trader.TraderFactory;
import com.lanlazo.stp.util.StringUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 长期监控类
 * 
 * 1.在开市之前10分钟，尝试登陆ts和ms
 */
public class LongTermMonitor extends AbstractMonitor{
	
	private static Log log = LogFactory.getLog(LongTermMonitor.class);
	
	private static final LoginLogic loginLogic = new LoginLogic();
	
	private static final int MINUTES_DELTA = 10;
	
	/**
	 * Sentinel upper bound. process lowers a copy of it to the earliest open, and an unchanged
	 * value means no contract of that market was found.
	 */
	private static final Time END_OF_DAY = Time.valueOf("23:59:59");
	
	//重新登陆的变量上下文，用户名-上下文
	private Map<String, ReLoginContext> contexts = new HashMap<String, ReLoginContext>();

	public LongTermMonitor(StrategyManager strategyManager,
			TraderFactory traderFactory,
			MDSFactory mdsFactory){
		super(strategyManager, traderFactory, mdsFactory);
	}
	
	public void run(){
		List<String> usernames = loginLogic.findUsernames();
		for(String username : usernames){
			ReLoginContext context = contexts.get(username);
			if(context == null){
				context = new ReLoginContext();
				contexts.put(username, context);
			}
			Date currentDate = new Date();
			//last 上次监控的时间
			int last = Integer.parseInt(StringUtil.date2yyyyMMdd(context.lastProcessedDate));
			//now 现在的时间
			int now = Integer.parseInt(StringUtil.date2yyyyMMdd(currentDate));
			//如果已进入新的一天，则重置处理状态
			if(now > last){
				context.lastProcessedDate = currentDate;
				context.inlandProcessed = false;
				context.overseaProcessed = false;
			}
			List<IBaseStrategy> strategies = strategyManager.findByUser(username);
			try {
				if(!context.inlandProcessed)
				{
					// A flag turns true only when a login thread was launched, so a market whose
					// window has not arrived is retried on the next run.
					boolean processed = process(strategies, username, true);
					context.inlandProcessed = processed;
				}
				if(!context.overseaProcessed)
				{
					boolean processed = process(strategies, username, false);
					context.overseaProcessed = processed;
				}
			} catch (UserNotFoundException e) {
				log.warn(null, e);
				contexts.remove(username);
			}
		}
	}
	
	private boolean process(List<IBaseStrategy> strategies, String username, boolean inland) throws UserNotFoundException{
		//找到当前用户每日最早的开盘时间
		Time openTime = END_OF_DAY.clone();
		for(IBaseStrategy strategy : strategies){
			for(String contractCode : strategy.getContractCodes()){
				Contract contract = Contract.valueOf(contractCode);
				if(inland != contract.isInland()){
					continue;
				}
				LinkedList<TimeRange> timePairs = contract.getTradingTimes();
				//时间从小到大排
				if(timePairs.size() > 0){
					TimeRange timePair = timePairs.getFirst();
					//取更早的开盘时间
					if(timePair.getStart().before(openTime)){
						openTime.setTime(timePair.getStart().getTime());
					}
				}
			}
		}
		//说明用户没有该市场的合约
		if(END_OF_DAY.equals(openTime)){
			return false;
		}
		Time openTimeEarlier = openTime.clone();
		// For an earliest open of 09:00:00, the login window is 08:50:00 to 09:00:00.
		openTimeEarlier.add(Calendar.MINUTE, -1 * MINUTES_DELTA);
		final Time now = new Time();
		if(now.between(openTimeEarlier, openTime)){
			User user1 = loginLogic.findUser(username);
			//找不到用户
			if(user1 == null){
				throw new UserNotFoundException();
			}
			final User user = user1;
			// Login runs on its own thread so it does not block the loop over users. It uses the
			// SocketTraderFactory singleton rather than the traderFactory field, and errors are
			// only logged.
			new Thread(new Runnable(){
				public void run(){
					try{
						log.info("资金账户开市前10分钟登录, username:"+username+", 开盘时间:"+openTime+", 当前时间:"+now);
						STPU.loginTsAndMsIgnoreException(
								SocketTraderFactory.getInstance(), 
								mdsFactory, 
								user.getAccounts());
					}catch(Throwable e){
						log.warn(null, e);
					}
				}
			}, "reloginTsAndMsThread:" + username).start();
			return true;
		}
		return false;			
	}
	
	private static class ReLoginContext{
		//最后一次处理的日期
		Date lastProcessedDate = new Date();
		boolean inlandProcessed = false;
		boolean overseaProcessed = false;
		
		public String toString(){
			StringBuilder sb = new StringBuilder();
			sb.append("ReLoginContext [lastProcessedDate=").append(lastProcessedDate)
			.append(", inlandProcessed=").append(inlandProcessed)
			.append(", overseaProcessed=").append(overseaProcessed).append("]");
			return sb.toString();
		}
	}
}
