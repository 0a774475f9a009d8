/*
 * Keeps in-memory caches in step with database writes: onCud matches each statement text against
 * table keywords and schedules reloads of SystemPropertiesCache or ExchangeRateCache, and a purge
 * of the account entries held by every Trader and MDS. clearAllDBCaches schedules all three at
 * once. The work runs through Scheduler rather than on the caller's thread, and a failure is only
 * logged, so the caller never sees it.
 */
package com.lanlazo.stp.cache;

import com.lanlazo.stp.biz.login.Account;
import com.lanlazo.stp.biz.login.LoginLogic;
import com.lanlazo.stp.events.DMLListener;
import com.lanlazo.stp.market.MDS;
import com.lanlazo.stp.market.MDSFactory;
import com.lanlazo.stp.monitor.AbstractMonitor;
import com.lanlazo.stp.trader.Trader;
import com.lanlazo.stp.trader.TraderFactory;
import com.lanlazo.stp.util.Scheduler;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 数据库缓存重新加载监听器
 */
public class CacheReloadListener extends AbstractMonitor implements DMLListener {
	private static Log log = LogFactory.getLog(CacheReloadListener.class);

	@Override
	@Deprecated
	public void run() {
	}

	/**
	 * The first superclass argument is passed as null; the two factories supply the traders and
	 * market data services that the account purge walks.
	 */
	public CacheReloadListener(TraderFactory traderFactory, MDSFactory mdsFactory) {
		super(null, traderFactory, mdsFactory);
	}
	
	public void clearAllDBCaches() {
		Runnable command = new Runnable() {
			@Override
			public void run() {
				try {
					tryRemoveAccountCache();
					SystemPropertiesCache.reload();
					ExchangeRateCache.reload();
				} catch (Throwable t) {
					log.warn(t, null);
				}
			}
		};
		Scheduler.schedule(command);
	}


	@Override
	public void onCud(final String operator, final String[] sqlArr, final int result) {
		Runnable command = new Runnable() {
			@Override
			public void run() {
				try {
					// Keywords are case-insensitive substrings of the whole statement, so "UPDATE
					// Account_Log ..." also matches "account". The purge needs a positive
					// affected-row count, while the two reloads run whatever the count.
					if (result > 0 && containsOfArrayIgnoreCase(sqlArr, "account")) {
						tryRemoveAccountCache();
					}
					if (containsOfArrayIgnoreCase(sqlArr, "systemconfig") || containsOfArrayIgnoreCase(sqlArr, "userinfo")) {
						SystemPropertiesCache.reload();
					}
					if (containsOfArrayIgnoreCase(sqlArr, "currency") || containsOfArrayIgnoreCase(sqlArr, "exchangeRate")) {
						ExchangeRateCache.reload();
					}
				} catch (Throwable t) {
					log.warn(t, null);
				}
			}
		};
		Scheduler.schedule(command);
	}
	
	
	@Override
	public void onSelect(String operator, String sql) {
	}

	//在任意账户更新时检查, 尝试删除TS和MS缓存中已被删除的账号
	private void tryRemoveAccountCache() {
		// IDs of all accounts the database still holds; any cached ID outside this set is treated
		// as deleted.
		Set<String> accounts = new HashSet<String>();
		for (Account account : new LoginLogic().findAccounts()) {
			accounts.add(account.getAccountID());
		}
		for (Trader trader : traderFactory.getAll().values()) {
			// The keys are copied to an array first so that entries can be removed from the map
			// inside the loop.
			for (String cacheAccountID : trader.getCacheAccounts().keySet().toArray(new String[0])) {
				if (!accounts.contains(cacheAccountID)) {
					log.info("TS删除缓存并退出:" + cacheAccountID);
					try {
						// A failed logout is logged and the entry is still removed below.
						trader.logoutAccount(cacheAccountID);
					} catch (Throwable t) {
						log.error(null, t);
					}
					trader.getCacheAccounts().remove(cacheAccountID);
				}
			}
		}
		for (MDS mds : mdsFactory.getAll().values()) {
			for (String cacheAccountID : mds.getCacheAccounts().keySet().toArray(new String[0])) {
				if (!accounts.contains(cacheAccountID)) {
					log.info("MS删除缓存并退出:" + cacheAccountID);
					try {
						mds.logoutAccount(cacheAccountID);
					} catch (Throwable t) {
						log.error(null, t);
					}
					mds.getCacheAccounts().remove(cacheAccountID);
				}
			}
		}
	}
	
	/**
	 * Returns true at the first element whose upper-cased text contains the upper-cased keyword;
	 * e.g. {"insert into currency ..."} with "currency" gives true, and an empty array gives
	 * false.
	 */
	private static boolean containsOfArrayIgnoreCase(String[] arr, String keyword) {
		for (String item : arr) {
			if (item.toUpperCase().contains(keyword.toUpperCase())) {
				return true;
			}
		}
		return false;
	}
}
