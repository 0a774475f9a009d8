/*
 * Describes an exchange: its codes, names, trading sessions, type, country and clock offset. It
 * also holds four contract sets that are loaded and unloaded separately. Instances come only from
 * CategoryCache through valueOf. A set counts as initialised only while it is not null, and its
 * getter returns a fresh empty TreeSet while it is not loaded.
 */
package com.lanlazo.stp.entity;

import com.lanlazo.stp.cache.CategoryCache;
import com.lanlazo.stp.exception.STPRuntimeException;

import java.io.Serializable;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 交易所
 * 
 */
public class Exchange implements Serializable {
    private static final long serialVersionUID = -4247242591980048938L;

    private static Log log = LogFactory.getLog(Exchange.class);

    /**
     * 交易所代码
     */
    private String code;

    /**
     * 交易所全名
     */
    private String name;

    /**
     * 简称
     */
    private String shortName;

    /**
     * 交易时段
     */
    private LinkedList<TimeRange> tradingTimes = new LinkedList<TimeRange>();

    /**
     * ETFOption合约
     */
    private Set<String> eacs;

    /**
     * 期权合约<br>
     * 不含ETFOption合约
     */
    private Set<Option> options;
    /**
     * 股票合约<br>
     * 注意，ETFOption合约也是股票<br>
     */
    private Set<Contract> stocks;
    private Set<Option> stockOptions;

    // 本机系统时间-交易所时间,用毫秒表示
    private int timeDiffBetweenLocalAndExchange;

    /**
     * 排序
     */
    private int sequence;

    /**
     * 交易所类型
     */
    private ExchangeType exchangeType = ExchangeType.FUTURES;

    //国家代码
    private String country;

    /**
     * The private constructor blocks direct creation, so callers go through valueOf.
     */
    private Exchange() {
    }

    public static Exchange valueOf(String exchangeCode) {
        // A code that CategoryCache cannot resolve throws STPRuntimeException rather than
        // returning null.
        Exchange exchange = CategoryCache.getExchange(exchangeCode);
        if (exchange == null) {
            throw new STPRuntimeException("未找到交易所:" + exchangeCode);
        }
        return exchange;
    }

    /**
     * 加载eac合约
     */
    public void loadEac(Set<String> values) {
        // A null or empty input leaves any earlier eacs set in place. Otherwise the values are
        // copied into a new sorted set.
        if (values != null && values.size() > 0) {
            eacs = new TreeSet<String>();
            eacs.addAll(values);

            log.info("eac合约加载成功:" + getShortName());
        }
    }

    /**
     * 加载期货期权合约<br>
     * 注意，该方法不含ETFOption合约
     */
    public void loadOptions(Set<Option> values) {
        if (values != null) {
            // Each load replaces the previous set with a new TreeSet, which needs elements with a
            // natural ordering. A null input keeps the previous set.
            options = new TreeSet<Option>();
            options.addAll(values);
        }

        // 该日志不能放在if内部，因为values为null时也算加载成功，说明该交易所不支持期权合约。
        log.info("期货期权合约加载成功:" + getShortName());
    }

    /**
     * 加载股票合约(含ETFOption合约)
     */
    public void loadStocks(Set<Contract> values) {
        if (values != null) {
            stocks = new TreeSet<Contract>();
            stocks.addAll(values);
        }

        // 该日志不能放在if内部，因为values为null时也算加载成功，说明该交易所不支持股票。
        log.info("股票加载成功:" + getShortName());
    }

    /**
     * 加载个股期权合约<br>
     * 注意，该方法不含ETFOption合约
     */
    public void loadStockOptions(Set<Option> values) {
        if (values != null) {
            stockOptions = new TreeSet<Option>();
            stockOptions.addAll(values);
        }

        log.info("个股期权合约加载成功:" + getShortName());
    }

    public void unloadEacs() {
        // Setting the field to null makes isEacsInit false and makes getEacs return an empty set.
        eacs = null;
    }

    public void unloadOptions() {
        options = null;
    }

    public void unloadStocks() {
        stocks = null;
    }

    public void unloadStockOptions() {
        stockOptions = null;
    }

    public boolean isEacsInit() {
        return eacs != null;
    }

    public boolean isOptionsInit() {
        return options != null;
    }

    public boolean isStocksInit() {
        return stocks != null;
    }

    public boolean isStockOptionsInit() {
        return stockOptions != null;
    }

    /**
     * 是否处在交易时间<br>
     * 当不存在交易时间段时，默认为true。
     */
    public boolean isInTradingTime(Time when) {
        // Ranges are checked in list order, and the first range that contains the time returns
        // true.
        if (tradingTimes.isEmpty()) {
            return true;
        }
        for (TimeRange timeRange : tradingTimes) {
            Time start = timeRange.getStart();
            Time end = timeRange.getEnd();
            if (Time.between(start, end, when)) {
                return true;
            }
        }
        return false;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public List<TimeRange> getTradingTimes() {
        // Returns the live list, so callers can change the sessions used by isInTradingTime.
        return tradingTimes;
    }

    public void setTradingTimes(LinkedList<TimeRange> tradingTimes) {
        this.tradingTimes = tradingTimes;
    }

    public void addTradingTime(TimeRange obj) {
        tradingTimes.add(obj);
    }

    public void addTradeTime(Time start, Time end) {
        tradingTimes.add(new TimeRange(start, end));
    }

    public Set<String> getEacs() {
        // The empty set returned here is not stored, so anything added to it is lost.
        if (!isEacsInit()) {
            return new TreeSet<String>();
        }
        return eacs;
    }

    public Set<Option> getOptions() {
        if (!isOptionsInit()) {
            return new TreeSet<Option>();
        }
        return options;
    }

    public Set<Contract> getStocks() {
        if (!isStocksInit()) {
            return new TreeSet<Contract>();
        }
        return stocks;
    }

    public Set<Option> getStockOptions() {
        if (!isStockOptionsInit()) {
            return new TreeSet<Option>();
        }
        return stockOptions;
    }

    public int getTimeDiffBetweenLocalAndExchange() {
        return timeDiffBetweenLocalAndExchange;
    }

    public void setTimeDiffBetweenLocalAndExchange(int timeDiffBetweenLocalAndExchange) {
        this.timeDiffBetweenLocalAndExchange = timeDiffBetweenLocalAndExchange;
    }

    /**
     * 设置本地时间和交易所时间之间的差距(毫秒)。
     */
    public void setTimeDiffBetweenLocalAndExchange(java.util.Date exchangeCurrentTime) {
        // For a java.sql.Time value, the current local year, month and day are copied onto it, so
        // only the time of day differs. For example, local 10:00:05 against exchange 10:00:00
        // gives 5000.
        if (exchangeCurrentTime instanceof java.sql.Time) {// 只有时分秒，没有年月日的情况
            Calendar exchangeCalendar = Calendar.getInstance();
            exchangeCalendar.setTime(exchangeCurrentTime);

            Calendar localCalendar = Calendar.getInstance();
            exchangeCalendar.set(Calendar.YEAR, localCalendar.get(Calendar.YEAR));
            exchangeCalendar.set(Calendar.MONTH, localCalendar.get(Calendar.MONTH));
            exchangeCalendar.set(Calendar.DATE, localCalendar.get(Calendar.DATE));

            this.timeDiffBetweenLocalAndExchange = (int) (localCalendar.getTime().getTime() - exchangeCalendar.getTime()
                    .getTime());
        } else {
            java.util.Date local = new java.util.Date();
            // The difference is cast to int, which holds about ±24.8 days in milliseconds.
            this.timeDiffBetweenLocalAndExchange = (int) (local.getTime() - exchangeCurrentTime.getTime());
        }
    }

    public ExchangeType getExchangeType() {
        return exchangeType;
    }

    public void setExchangeType(ExchangeType exchangeType) {
        this.exchangeType = exchangeType;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    @Override
    public String toString() {
        return "交易所 [code=" + code + ", shortName=" + shortName + "]";
    }
}
