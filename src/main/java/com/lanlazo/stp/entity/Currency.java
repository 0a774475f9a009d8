/*
 * Lists the supported currencies with their codes and display names, and converts between any two
 * of them using rates from ExchangeRateCache. Each rate is worked out through CNY as the common
 * base.
 */
package com.lanlazo.stp.entity;

import com.lanlazo.stp.cache.ExchangeRateCache;
import com.lanlazo.stp.util.MathUtil;

public enum Currency {
    /**
     * 人民币
     */
    CNY("CNY", "人民币元"),
    /**
     * 美元
     */
    USD("USD", "美元"),
    /**
     * 欧元
     */
    EUR("EUR", "欧元"),
    /**
     * 英镑
     */
    GBP("GBP", "英镑"),
    /**
     * 港币
     */
    HKD("HKD", "港币"),
    /**
     * 日元
     */
    JPY("JPY", "日元"),
    /**
     * 韩元
     */
    KER("KER", "韩元"),
    /**
     * 新西兰元
     */
    NZD("NZD", "新西兰元"),
    /**
     * 俄罗斯卢布
     */
    RUB("RUB", "俄罗斯卢布"),
    /**
     * 新加坡元
     */
    SGD("SGD", "新加坡元"),
    /**
     * 台币
     */
    TWD("TWD", "台币"), ;

    private String code;
    private String name;

    Currency(String code, String name) {
        this.code = code;
        this.name = name;
    }

    /**
     * 默认以CNY为基准汇率
     */
    public double getExchangeRate() {
        // With no target given, the rate is taken against CNY.
        return getExchangeRate(CNY);
    }

    public double getExchangeRate(Currency destCurrency) {
        return getExchangeRate(getCode(), destCurrency.getCode());
    }

    public double getExchangeRate(String destCurrencyCode) {
        return getExchangeRate(getCode(), destCurrencyCode);
    }

    /**
     * Takes both currencies' rates against CNY from the cache and divides them, rounded to 6
     * decimals. For example, src→CNY 7.0 and dest→CNY 0.05 give 7.0 / 0.05 = 140.0.
     */
    public static double getExchangeRate(String srcCurrencyCode, String destCurrencyCode) {
        double rate1 = ExchangeRateCache.get(srcCurrencyCode, CNY.getCode());
        double rate2 = ExchangeRateCache.get(destCurrencyCode, CNY.getCode());
        double rate = MathUtil.round(rate1 / rate2, 6);
        return rate;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
