/*
 * Refreshes option contracts through logged-in XSpeed futures accounts and returns those matching
 * an exchange, a category and a code prefix. Each target exchange is fetched again at most once
 * per calendar day, tracked in the shared static lastQueryDates. The cached sets are then filtered
 * and the options cache flushed. With no usable trader, the cached options come back unfiltered.
 */
package com.lanlazo.stp.trader;

import com.lanlazo.stp.XSource;
import com.lanlazo.stp.biz.login.Account;
import com.lanlazo.stp.cache.CategoryCache;
import com.lanlazo.stp.cache.ExtCategoryLoader;
import com.lanlazo.stp.entity.Contract;
import com.lanlazo.stp.entity.ContractType;
import com.lanlazo.stp.entity.Exchange;
import com.lanlazo.stp.entity.ExchangeType;
import com.lanlazo.stp.entity.Option;
import com.lanlazo.stp.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 期权查询器
 * <br /><br />
 *
 * <tt>支持全交易所, 按交易所、品种、期权查询</tt><br /><br />
 *
 *
 */
public class OptionsSearcher extends ContSearcher {
	
	/**
	 * Static, so the once-per-day record is shared by every instance and kept across calls; an
	 * exchange is recorded only after a non-empty fetch.
	 */
	private static Map<String,Date> lastQueryDates = new HashMap<String, Date>();
	
	@Override
	public List<Option> query(TraderFactory traderFactory, List<Account> accounts, String exchangeCode, String categoryCode, String contractCode) throws Exception {
		exchangeCode = StringUtil.filterNull(exchangeCode);
		categoryCode = StringUtil.filterNull(categoryCode);
		contractCode = StringUtil.filterNull(contractCode);
		
		Set<String> targetExchangeCodes = new HashSet<String>();
		// An empty exchange code expands to every cached exchange whose country is CN and whose
		// type is FUTURES.
		if ("".equals(exchangeCode)) {
			for (Exchange exchange : CategoryCache.allExchanges()) {
				if ("CN".equals(exchange.getCountry()) && exchange.getExchangeType() == ExchangeType.FUTURES) {
					targetExchangeCodes.add(exchange.getCode());
				}
			}
		} else {
			targetExchangeCodes.add(exchangeCode);
		}
		
		/** Trader */
		Set<Trader> traders = new LinkedHashSet<Trader>();
		for (Account account : accounts) {
			if (XSource.isXSpeedFutures(account.getBroker().getPlatform().getPlatformCode())) {
				Trader trader = traderFactory.getTrader(account.getBroker().getPlatform().getPlatformCode(), 
						account.getBroker().getName(), account.getAccountID());
				// Keeps only traders already logged in with this account; the LinkedHashSet drops
				// a trader returned for several accounts when the Trader objects are equal.
				if (trader.isLogin(account.getAccountID())) {
					traders.add(trader);
				}
			}
		}
		
		if (traders.isEmpty()) {
			log.warn("期权查询失败，XSpeedAPI未找到可用资金账户");
			return ExtCategoryLoader.getCacheOptions();
		}
		
		/** 查询 */
		for (Trader trader : traders) {
			// The try wraps the whole exchange loop. One failure skips this trader's remaining
			// exchanges, but the next trader still runs, and needQuery makes it skip exchanges
			// already refreshed.
			try {
				for (String targetExchangeCode : targetExchangeCodes) {
					/** 每个交易所每天只查询一次 */
					if (!needQuery(lastQueryDates, targetExchangeCode)) {
						continue;
					}
					Set<Option> values = trader.queryOptions(targetExchangeCode);
					// A null or empty fetch leaves the old options loaded and the date unrecorded,
					// so the next trader or the next call tries again.
					if (values != null && !values.isEmpty()) {
						Exchange exchange = Exchange.valueOf(targetExchangeCode);
						exchange.unloadOptions();
						exchange.loadOptions(values);
						lastQueryDates.put(exchange.getCode(), new Date());
					}
				}
			} catch (Throwable e) {
				log.warn(null, e);
			}
		}
		
		List<Option> result = filter(targetExchangeCodes, categoryCode, contractCode);
		ExtCategoryLoader.flush(ContractType.OPTIONS);
		return result;
	}
	
	private static List<Option> filter(Set<String> targetExchangeCodes, String categoryCode, String contractCode) {
		List<Option> optionsList = new ArrayList<Option>();
		for (String targetExchangeCode : targetExchangeCodes) {
			Exchange exchange = Exchange.valueOf(targetExchangeCode);
			Set<Option> options = exchange.getOptions();
			// An empty category returns every option of the exchange and ignores contractCode.
			// Otherwise the category must match exactly and the code must start with contractCode,
			// so the prefix "ab" keeps "ab123" but not "xab1".
			if ("".equals(categoryCode)) {
				optionsList.addAll(options);
				continue;
			}
			for (Option option : options) {
				final String optionCode = option.getContractCode();
				Contract cont = Contract.valueOf(optionCode);
				if (cont.getCategoryCode().equals(categoryCode)) {
					if ("".equals(contractCode) || optionCode.startsWith(contractCode)) {
						optionsList.add(option);
					}
				}
			}
		}
		return optionsList;
	}

}
