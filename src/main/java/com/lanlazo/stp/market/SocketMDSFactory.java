/*
 * Hands out one quote source per platform and broker, creating it on first request under a lock on
 * the cache map, so concurrent first calls build a single source. getMDS and assertEnable both
 * reject a null platform, broker or account first, but only getMDS creates a source. assertEnable
 * fails unless a cached source is connected. remove takes the entry out and then stops it. Keys
 * ignore the account and letter case.
 */
package com.lanlazo.stp.market;

import com.lanlazo.stp.biz.login.Broker;
import com.lanlazo.stp.trader.SocketTraderFactory;
import com.lanlazo.stp.util.StringUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Singleton that caches one SocketMDS per platform and broker, and starts its connection in the
 * background on first request; host and port come from the broker's quotaurl "host:port".
 */
public class SocketMDSFactory implements MDSFactory {
	private static final long serialVersionUID = 3271646093128867740L;
	private static final Log log = LogFactory.getLog(SocketMDSFactory.class);
	private static final SocketMDSFactory instance = new SocketMDSFactory();
	private static final String SEP = "#";
	private Map<String, MDS> all;

	private SocketMDSFactory() {
		this.all = new ConcurrentHashMap<String, MDS>();
	}

	public static SocketMDSFactory getInstance() {
		return instance;
	}

	@Override
	public MDS getMDS(String platformCode, String brokerName, String accountID) {
		assertConfigExists(platformCode, brokerName, accountID);

		String key = createKey(platformCode, brokerName);
		// The unlocked check skips the lock once a source is cached. The check inside the lock
		// stops a second thread from building another source for the same key. createMDS, with its
		// one-second sleep, runs while the lock is held, so other first requests wait for it.
		if (!all.containsKey(key)) {
			synchronized (all) {
				if (!all.containsKey(key)) {
					MDS newMDS = createMDS(platformCode, brokerName, accountID, key);
					all.put(key, newMDS);
					log.info("all.mds=" + all);
				}
			}
		}
		return all.get(key);
	}

	@Override
	public void remove(String platformCode, String brokerName) {
		String key = createKey(platformCode, brokerName);
		log.info("all.mds.remove=" + key);
		// Taken out of the map before it is stopped, so a later getMDS builds a new source rather
		// than returning the stopped one.
		MDS mds = all.remove(key);
		log.info("all.mds=" + all);
		if (mds != null) {
			mds.stop();
		}
	}

	@Override
	public void assertEnable(String platformCode, String brokerName, String accountID) {
		assertConfigExists(platformCode, brokerName, accountID);

		String key = createKey(platformCode, brokerName);
		MDS mds = all.get(key);
		if (mds == null) {
			throw new RuntimeException("未找到行情源:" + key);
		}
		if (!mds.isConnected()) {
			throw new RuntimeException("行情源尚未连接:" + key);
		}
	}

	/**
	 * The live cache, not a copy.
	 */
	@Override
	public Map<String, MDS> getAll() {
		return all;
	}

	private static MDS createMDS(String platformCode, String brokerName, String accountID, String key) {
		Broker broker;
		try {
			// Any failure of the account lookup falls back to finding the broker by name alone.
			broker = SocketTraderFactory.findBrokerByAccountID(platformCode, brokerName, accountID);
		} catch (Throwable e) {
			broker = SocketTraderFactory.findBrokerByBrokerName(brokerName);
		}
		String url = broker.getQuotaUrl();
		if (url == null || "".equals(url.trim()) || !url.contains(":")) {
			throw new RuntimeException("期货公司行情URL错误:" + url);
		}
		// For example "host:7000" gives host "host" and port 7000. A port that is not a number
		// makes parseInt throw, and nothing is cached.
		String[] arr = url.split(":");

		final SocketMDS newMDS = new SocketMDS(key, platformCode);
		newMDS.bind(arr[0], Integer.parseInt(arr[1]));
		new Thread(new Runnable() {
			@Override
			public void run() {
				newMDS.start();
			}
		}, newMDS.toString() + "@Connecting").start();
		// A one-second head start for the connect thread; nothing waits for the connection.
		try {
			Thread.sleep(1000L);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return newMDS;
	}

	private static void assertConfigExists(String platformCode, String brokerName, String accountID) {
		// All three are required even though the key uses only platform and broker; the exception
		// message joins them with "#".
		if (platformCode == null || brokerName == null || accountID == null) {
			throw new NullPointerException(join(platformCode, brokerName, accountID));
		}
	}

	/**
	 * platform#broker, upper-cased: one source for every account of the broker.
	 */
	private static String createKey(String platformCode, String brokerName) {
		// For example ("sim", "brokerA") gives "SIM#BROKERA".
		return join(platformCode.toUpperCase(), brokerName.toUpperCase());
	}

	private static String join(String... arr) {
		return StringUtil.join(arr, SEP);
	}
}
