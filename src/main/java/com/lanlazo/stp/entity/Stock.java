/*
 * Describes an exchange-listed security parsed from a code such as "SH600000". The two-letter
 * exchange prefix and the 5–6 digit number decide the stock type and minimum price move, and may
 * adjust the category's currency or minimum move. Instances are created only through valueOf,
 * which caches one instance per code.
 */
package com.lanlazo.stp.entity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 股票合约
 */
public class Stock {

    private static final String SSE = "SH";
    private static final String SZE = "SZ";
    private static final String HKEX = "HK";

    private static final Map<String, Stock> ALL = new ConcurrentHashMap<String, Stock>();
    /**
     * Two capital letters, then 5 or 6 digits; group 1 is the exchange and group 2 the number.
     */
    private static final Pattern STOCK_PATTERN_INLAND = Pattern.compile("^([A-Z]{2})(\\d{5,6})$");

    private String code;
    private Category category;
    private StockType stockType;
    private double minMove;

    private Stock() { }

    private Stock(String code) {
        this.code = code;
        init(code);
    }

    private void init(String code) {
        Matcher matcher = STOCK_PATTERN_INLAND.matcher(code);
        // Codes that do not match throw IllegalArgumentException, so nothing is cached for them. A
        // matching code with any other two-letter prefix keeps stockType null and minMove 0.
        if (matcher.find()) {
            category = Category.valueOf(code);
            String exchange = matcher.group(1);
            String number = matcher.group(2);
            if (exchange.equals(SSE)) {
                initsse(number);
            } else if (exchange.equals(SZE)) {
                initsze(number);
            } else if (exchange.equals(HKEX)) {
                stockType = StockType.STOCK_H;
                minMove = 0.001;
                category.setCurrency(Currency.HKD);
            }
        }else {
            throw new IllegalArgumentException("未找到合约编码:"+code);
        }
    }

    private void initsse(String cont) {
        // Dispatches on the leading digit, e.g. SH600000 becomes STOCK_A with a minimum move of
        // 0.01.
        if (cont.startsWith("6")) {
            stockType = StockType.STOCK_A;
            minMove = 0.01;
        } else if (cont.startsWith("9")) {
            stockType = StockType.STOCK_B;
            minMove = 0.001;
            category.setMinMove(minMove);
            category.setCurrency(Currency.USD);
        } else if (cont.startsWith("5")) {
            stockType = StockType.FUND;
            minMove = 0.001;
            category.setMinMove(minMove);
        } else {
            stockType = StockType.DEBENTURE;
            minMove = 0.01;
        }
    }

    private void initsze(String cont) {
        // Numbers that match none of these prefixes, e.g. ones starting with 4, leave stockType
        // null and minMove 0.
        if (cont.startsWith("0") || cont.startsWith("3")) {
            stockType = StockType.STOCK_A;
            minMove = 0.01;
        } else if (cont.startsWith("2")) {
            stockType = StockType.STOCK_B;
            minMove = 0.01;
            category.setCurrency(Currency.HKD);
        } else if (cont.startsWith("15") || cont.startsWith("16") || cont.startsWith("18")) {
            stockType = StockType.FUND;
            minMove = 0.001;
            category.setMinMove(minMove);
        } else if (cont.startsWith("10") || cont.startsWith("11") || cont.startsWith("12")) {
            stockType = StockType.DEBENTURE;
            minMove = 0.001;
            category.setMinMove(minMove);
        }
    }

    public static Stock valueOf(String code) {
        // Check-then-insert: two threads may both build a Stock, but putIfAbsent keeps the first
        // one and both callers get that instance.
        Stock obj = ALL.get(code);
        if(obj == null) {
            obj = new Stock(code);
            Stock prev = ALL.putIfAbsent(code, obj);
            if (prev != null) {
                obj = prev;
            }
        }
        return obj;
    }
    
    public String getContractCode() {
        return code;
    }

    public StockType getStockType() {
        return stockType;
    }

}
