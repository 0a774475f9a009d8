/*
 * Creates and caches one trader connection per trading source and hands it out behind a dynamic
 * proxy. getTrader builds the cache key; on a miss, createTrader picks the concrete trader class
 * for the platform, resolves host and port from the system trade source or the broker's trade URL,
 * starts the connection on its own thread, waits one second and wraps the result with TraderProxy.
 * The shared map is filled only by getTrader and emptied by remove, which also stops the trader,
 * while assertEnable only reads it. Loading the class schedules the keep-alive monitor every 10
 * seconds.
 */
package com.lanlazo.stp.trader;

import com.lanlazo.stp.STPC;
import com.lanlazo.stp.XSource;
import com.lanlazo.stp.biz.login.Account;
import com.lanlazo.stp.biz.login.AccountDao;
import com.lanlazo.stp.biz.login.Broker;
import com.lanlazo.stp.util.ClassUtil;
import com.lanlazo.stp.util.Scheduler;
import com.lanlazo.stp.util.StringUtil;

import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SocketTraderFactory implements TraderFactory {
	private static final Log log = LogFactory.getLog(SocketTraderFactory.class);
	private static final SocketTraderFactory instance = new SocketTraderFactory();
    private static final String SEP = "#";
    private static TraderKeepAliveMonitor keepAliveMonitor = new TraderKeepAliveMonitor();
    private static final AccountDao dao = new AccountDao();
	private Map<String, Trader> all;

	static {
		// Runs once when the class loads, with no initial delay; each later run starts 10 seconds
		// after the previous one ends.
		Scheduler.scheduleWithFixedDelay(keepAliveMonitor, 0L, 10L, TimeUnit.SECONDS);
	}

	private SocketTraderFactory() {
		this.all = new ConcurrentHashMap<String, Trader>();
	}

	public static SocketTraderFactory getInstance() {
		return instance;
	}

	@Override
	public Trader getTrader(String platformCode, String brokerName, String accountID) {
		assertConfigExists(platformCode, brokerName, accountID);
		
		String key = createKey(platformCode, brokerName, accountID);
		// Double-checked creation: the unlocked check skips the lock once the key exists, and the
		// second check inside the lock stops two threads from both building and starting a trader
		// for one key; the lock stays held through createTrader, including its one-second sleep.
		if (!all.containsKey(key)) {
			synchronized (all) {
				if (!all.containsKey(key)) {
					Trader newTrader = createTrader(platformCode, brokerName, accountID, key);
					all.put(key, newTrader);
					log.info("all.trader=" + all);
				}
			}
		}
		Trader trader = all.get(key);
		return trader;
	}
	
	@Override
	public void remove(String platformCode, String brokerName) {
		// The key ignores the account, so null is enough here, and removal drops the trader shared
		// by every account of this platform and broker.
		String key = createKey(platformCode, brokerName, null);
		log.info("all.trader.remove=" + key);
		Trader trader = all.remove(key);
		log.info("all.trader=" + all);
		if (trader != null) {
		    trader.stop();
		}
	}
	
	@Override
	public void assertEnable(String platformCode, String brokerName, String accountID) {
        assertConfigExists(platformCode, brokerName, accountID);
        
        // Checks run in order: the trader must exist and be connected, and its counter status must
        // be neither NOT_LOGGED_IN nor DISCONNECTED; any other status passes. Unlike getTrader
        // this never creates a trader.
        String key = createKey(platformCode, brokerName, accountID);
        Trader obj = all.get(key);
        if (obj == null) {
            throw new RuntimeException("未找到交易源:" + key);
        }
        if (!obj.isConnected()) {
            throw new RuntimeException("交易源尚未连接:" + key);
        }
        CounterStatus counterStatus = obj.getCounterStatus();
        if (counterStatus == CounterStatus.NOT_LOGGED_IN) {
            throw new RuntimeException("交易源未登录:" + key);
        }
        if (counterStatus == CounterStatus.DISCONNECTED) {
            throw new RuntimeException("交易源连接中断:" + key);
        }
    }

	@Override
	public Map<String, Trader> getAll() {
		return all;
	}
	
	private static Trader createTrader(String platformCode, String brokerName, String accountID, String key) {
	    final Trader newTrader = createTrader0(key, platformCode, brokerName, accountID);
        
        String host;
        int port;
        // System-started platforms take host and port from TradeSource; all others parse the
        // broker's trade URL.
        if (TradeSource.startBySystem(platformCode)) {
            final TradeSource ts = TradeSource.find(platformCode);
            host = ts.getHost();
            port = ts.getPort();
        }
        else {
            Broker broker;
            // If no saved account matches, or the lookup fails in any other way, the code falls
            // back to the first broker with this name, so the connection still uses that broker's
            // URL.
            try {
                broker = findBrokerByAccountID(platformCode, brokerName, accountID);
            }
            catch (Throwable e) {
                broker = findBrokerByBrokerName(brokerName);
            }
            final String url = broker.getTradeUrl();
            
            if (url == null || "".equals(url.trim()) || !url.contains(":")) {
                throw new RuntimeException("期货公司交易URL错误:" + broker.getTradeUrl());
            }

			// The URL is split on ':' with the host first and the port second, so 'host:9000'
			// gives host 'host' and port 9000; a non-numeric port throws NumberFormatException.
			String[] arr = url.split(":");
			host = arr[0];
			port = Integer.parseInt(arr[1]);

			//单独处理现货
			if (XSource.isSGESpot(newTrader.getPlatformCode())) {
			    // SGE spot needs two more ports after the main one: 'host:9000:9001:9002' gives
			    // query port 9001 and deal-return port 9002, and fewer parts throw
			    // ArrayIndexOutOfBoundsException. Both extra connectors are inner instances of the
			    // same SGESpotTrader, and each starts on its own thread.
			    int portQ = Integer.parseInt(arr[2]);//查询端口路由
                int portR = Integer.parseInt(arr[3]);//订单状态推送路由
				final SGESpotTrader trader = (SGESpotTrader) newTrader;
				final SGESpotTrader.SGEQuerySocketConnector qTrader = trader.new SGEQuerySocketConnector("SGESPOT");
				final SGESpotTrader.SGEDealRtnSocketConnector rTrader = trader.new SGEDealRtnSocketConnector("SGESPOT");
				trader.setqTrader(qTrader);
				trader.setrTrader(rTrader);
				qTrader.bind(host, portQ);
				rTrader.bind(host, portR);
				new Thread(new Runnable() {
					@Override
					public void run() {
						qTrader.start();
					}
				}, newTrader.toString()+"@Connecting").start();
				new Thread(new Runnable() {
					@Override
					public void run() {
						rTrader.start();
					}
				}, newTrader.toString()+"@Connecting").start();
			}
        }

		// start runs on a separate thread so a blocking connect does not hold the caller; the
		// one-second sleep gives it a head start, but the returned trader may still be
		// unconnected.
		newTrader.bind(host, port);
		new Thread(new Runnable() {
			@Override
			public void run() {
				newTrader.start();
			}
		}, newTrader.toString()+"@Connecting").start();
		try {
			Thread.sleep(1000L);
		}
		catch (InterruptedException e) {
			// Restores the interrupt flag so the caller can still see it; the trader is returned
			// anyway.
			Thread.currentThread().interrupt();
		}
		return createTraderProxy(newTrader, platformCode, brokerName, accountID);
	}
	
    private static Trader createTrader0(String key, String platformCode, String brokerName, String accountID) {
        if (XSource.isXSpeedFutures(platformCode)) {
			// XSpeed futures brokers whose name ends in V12, in any letter case, use SocketTrader,
			// and other XSpeed futures brokers use DltpTrader. Every branch except the last sets
			// GBK; the fallback SocketTrader uses UTF-8.
			if (brokerName.toUpperCase().endsWith("V12")) {
				SocketTrader newTrader = new SocketTrader(key, platformCode);
				newTrader.setCharsetName(STPC.CHARSET_GBK);
				return newTrader;
			}

            DltpTrader newTrader = new DltpTrader(key, platformCode);
            newTrader.setCharsetName(STPC.CHARSET_GBK);
            return newTrader;
        }
        else if (XSource.isXSpeedSecurity(platformCode)) {
            XSpeedSecTrader newTrader = new XSpeedSecTrader(key, platformCode);
            newTrader.setCharsetName(STPC.CHARSET_GBK);
            return newTrader;
        }
		else if (XSource.isSPSpot(platformCode)) {
			SpotTrader newTrader = new SpotTrader(key, platformCode);
			newTrader.setCharsetName(STPC.CHARSET_GBK);
			return newTrader;
		}
		else if (XSource.isSGESpot(platformCode)) {
			SGESpotTrader newTrader = new SGESpotTrader(key, platformCode);
			newTrader.setCharsetName(STPC.CHARSET_GBK);
			return newTrader;
		}
        else {
            SocketTrader newTrader = new SocketTrader(key, platformCode);
            newTrader.setCharsetName(STPC.CHARSET_UTF8);
            return newTrader;
        }
    }

    private static void assertConfigExists(String platformCode, String brokerName, String accountID) {
        if ( platformCode == null || brokerName == null || accountID == null) {
            throw new NullPointerException(join(platformCode, brokerName, accountID));
        }
    }
	
	private static String createKey(String platformCode, String brokerName, String accountID) {
		// The account ID is unused. A system-started platform keys on its upper-cased code alone,
		// so 'xs' gives 'XS'; other platforms join code and broker with '#', so 'xs' and 'abc'
		// give 'XS#ABC'. Callers that differ only in case or account therefore share one trader.
		return TradeSource.startBySystem(platformCode) ? platformCode.toUpperCase() : join(platformCode.toUpperCase(), brokerName.toUpperCase());
	}
	
	private static Trader createTraderProxy(Trader delegate, String platformCode, String brokerName, String accountID) {
	    TraderProxy proxy = new TraderProxy(delegate, platformCode, brokerName, accountID);
	    // The proxy implements only the interfaces ClassUtil reports for the concrete class, and
	    // the cast succeeds only if Trader is among them; every call on it is dispatched to
	    // TraderProxy.
	    Class<?>[] interfaces = ClassUtil.getDeclaredInterfaces(delegate.getClass());
	    return (Trader) Proxy.newProxyInstance(delegate.getClass().getClassLoader(), interfaces, proxy);
    }
	
	public static Broker findBrokerByAccountID(String platformCode, String brokerName, String accountID) {
	    // Returns the broker of the first account whose ID matches exactly and whose broker name
	    // and platform code match ignoring case; if none match it throws IllegalArgumentException,
	    // which createTrader catches.
	    for (Account account : dao.findAccounts()) {
	        if (accountID.equals(account.getAccountID())
	                && brokerName.equalsIgnoreCase(account.getBroker().getName())
	                && platformCode.equalsIgnoreCase(account.getBroker().getPlatform().getPlatformCode())) {
	            return account.getBroker();
	        }
	    }
	    throw new IllegalArgumentException("未找到期货公司:" + join(platformCode, brokerName, accountID));
	}
	
	public static Broker findBrokerByBrokerName(String brokerName) {
	    // Matches on broker name alone, ignoring case, and returns the first hit.
	    for (Broker broker : dao.findBrokers()) {
	        if (brokerName.equalsIgnoreCase(broker.getName())) {
	            return broker;
	        }
	    }
	    throw new IllegalArgumentException("未找到期货公司:" + brokerName);
	}
	
	private static String join(String... arr) {
        return StringUtil.join(arr, SEP);
    }
}
