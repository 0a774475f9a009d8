/*
 * Defines the query method that every contract searcher implements, plus a shared once-per-day
 * check. A subclass passes its own map of last query times per exchange to needQuery to decide
 * whether to fetch again.
 */
package com.lanlazo.stp.trader;

import com.lanlazo.stp.biz.login.Account;
import com.lanlazo.stp.util.StringUtil;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 合约查询器
 * 
 *
 */
public abstract class ContSearcher {
	
	protected static final Log log = LogFactory.getLog(OptionsSearcher.class);
	
	public abstract List<? extends Object> query(TraderFactory traderFactory, List<Account> accounts, String exchangeCode, String categoryCode, String contractCode) throws Exception;
	
	/**
	 * Returns true when no time is recorded for the exchange, or when today's yyyyMMdd number is
	 * larger than the recorded one. A time recorded on an earlier calendar day gives true; one
	 * recorded earlier today gives false.
	 */
	protected static boolean needQuery(Map<String,Date> lastQueryDates, String exchangeCode) {
		Date lastQueryTime = lastQueryDates.get(exchangeCode);
		boolean query = false;
		if (lastQueryTime == null) {
			query = true;
		} else {
			int last = Integer.parseInt(StringUtil.date2yyyyMMdd(lastQueryTime));
			int now = Integer.parseInt(StringUtil.date2yyyyMMdd(new Date()));
			if (now > last) {
				query = true;
			}
		}
		return query;
	}
	
}
