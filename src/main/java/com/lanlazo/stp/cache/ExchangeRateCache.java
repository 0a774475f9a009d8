/*
 * Holds exchange rates in a map keyed "SRC-DEST", loaded from CurrencyLogic when the class loads
 * and again on each reload call.
 */
package com.lanlazo.stp.cache;

import com.lanlazo.stp.biz.currency.CurrencyLogic;
import com.lanlazo.stp.entity.Currency;
import com.lanlazo.stp.entity.Rate;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ExchangeRateCache {
	private static final Log log = LogFactory.getLog(ExchangeRateCache.class);
	private static final Map<String, Double> rates = new LinkedHashMap<String, Double>();

	static {
		reload();
	}

	public static void reload() {
		CurrencyLogic currencyLogic = new CurrencyLogic();
		// A new map is filled first, so a failing read throws before the current rates are
		// cleared.
		Map<String, Double> loaded = new LinkedHashMap<String, Double>();
		for (Rate rate : currencyLogic.findExchangeRates()) {
			loaded.put(rate.getSrcCurrencyCode() + "-" + rate.getDestCurrencyCode(), rate.getRate());
		}
		clear();
		rates.putAll(loaded);
		log.info("汇率信息加载:" + rates);
	}

	/**
	 * Equal codes give 1 without a lookup. Otherwise only the stored direction counts, so
	 * "USD-CNY" does not answer a CNY to USD request, and a missing pair throws.
	 */
	public static double get(String srcCurrencyCode, String destCurrencyCode) {
		if (srcCurrencyCode.equals(destCurrencyCode)) {
			return 1;
		} else {
			Double rate = rates.get(srcCurrencyCode + "-" + destCurrencyCode);
			if (rate == null) {
				throw new RuntimeException("未找到汇率信息:" + srcCurrencyCode + "->" + destCurrencyCode);
			} else {
				return rate.doubleValue();
			}
		}
	}

	private static void clear() {
		rates.clear();
	}

	/**
	 * Prints sample conversions; touching the class first runs the static load.
	 */
	public static void main(String[] args) {
		System.out.println(get("USD", "CNY"));
		System.out.println(Currency.CNY.getExchangeRate());
		System.out.println(Currency.NZD.getExchangeRate(Currency.CNY));
		System.out.println(Currency.USD.getExchangeRate(Currency.NZD));
		System.out.println(Currency.NZD.getExchangeRate(Currency.USD));
		System.out.println(Currency.getExchangeRate("USD", "CNY"));
		System.out.println(Currency.getExchangeRate("USD", "JPY"));
		System.out.println(Currency.getExchangeRate("GBP", "HKD"));
	}
}
