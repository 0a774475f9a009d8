/*
 * Refreshes stock options of the target exchanges through logged-in XSpeed security accounts
 * enabled for stock options, then returns the options those exchanges hold. Targets are the given
 * exchange, or when it is null or empty every exchange with country "CN" and type SECURITY. With
 * no qualifying trader the cached list from ExtCategoryLoader is returned without any query.
 * Otherwise each trader queries each exchange that needQuery allows, using the static
 * lastQueryDates shared by all instances.
 */
package com.lanlazo.stp.trader;

import com.lanlazo.stp.XSource;
import com.lanlazo.stp.biz.login.Account;
import com.lanlazo.stp.cache.CategoryCache;
import com.lanlazo.stp.cache.ExtCategoryLoader;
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

public class StockOptionsSearcher extends ContSearcher {
	
	private static Map<String, Date> lastQueryDates = new HashMap<String, Date>();
	
	@Override
	public List<Option> query(TraderFactory traderFactory, List<Account> accounts, String exchangeCode, String categoryCode, String contractCode) throws Exception {
		exchangeCode = StringUtil.filterNull(exchangeCode);
		Set<String> targetExchangeCodes = new HashSet<String>();
		if ("".equals(exchangeCode)) {
			/* 未指定交易所时查询全部国内证券交易所 */
			for (Exchange exchange : CategoryCache.allExchanges()) {
				if ("CN".equals(exchange.getCountry()) && exchange.getExchangeType() == ExchangeType.SECURITY) {
					targetExchangeCodes.add(exchange.getCode());
				}
			}
		} else {
			targetExchangeCodes.add(exchangeCode);
		}
		Set<Trader> traders = new LinkedHashSet<Trader>();
		for (Account account : accounts) {
			if (XSource.isXSpeedSecurity(account.getBroker().getPlatform().getPlatformCode())) {
				Trader trader = traderFactory.getTrader(account.getBroker().getPlatform().getPlatformCode(), account.getBroker().getName(), account.getAccountID());
				if (trader.isLogin(account.getAccountID()) && account.isStockOptions()) {
					traders.add(trader);
				}
			}
		}
		if (traders.isEmpty()) {
			log.warn("个股期权查询失败，XSpeedAPI未找到可用资金账户");
			return ExtCategoryLoader.getCacheStockOptions();
		}
		for (Trader trader : traders) {
			try {
				for (String targetExchangeCode : targetExchangeCodes) {
					// An exchange with a recorded date, from this call or an earlier one, may be
					// skipped depending on needQuery.
					if (!needQuery(lastQueryDates, targetExchangeCode)) {
						continue;
					}
					Set<Option> values = trader.queryStockOptions(targetExchangeCode);
					// A null or empty reply leaves the exchange's options and date untouched, so
					// the next trader can still try it.
					if (values != null && !values.isEmpty()) {
						Exchange exchange = Exchange.valueOf(targetExchangeCode);
						exchange.unloadStockOptions();
						exchange.loadStockOptions(values);
						lastQueryDates.put(exchange.getCode(), new Date());
					}
				}
			} catch (Throwable e) {
				// A failing trader is logged and the loop moves to the next trader, skipping that
				// trader's remaining exchanges.
				log.warn(null , e);
			}
		}
		ExtCategoryLoader.flush(ContractType.STOCKOPTIONS);
		List<Option> result = new ArrayList<Option>();
		for (String targetExchangeCode : targetExchangeCodes) {
			Exchange exchange = Exchange.valueOf(targetExchangeCode);
			Set<Option> tmp = exchange.getStockOptions();
			result.addAll(tmp);
		}
		return result;
	}
}
