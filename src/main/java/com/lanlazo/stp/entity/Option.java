/*
 * Represents an option contract and interns one instance per code in a static concurrent map, so
 * repeated valueOf or tryAddOption calls with a code already in the map return the same object.
 * valueOf builds a missing entry by parsing the code through Contract.getArrayOfCategoryYearMonth,
 * while tryAddOption fills one from explicit fields. When the category has an underlying category,
 * both paths set underlying to that category's code and rewrite an IO or HO prefix to IF or IH for
 * virtualUnderlying. Identity, hashing and ordering use only the code.
 */
package com.lanlazo.stp.entity;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Option implements Comparable<Option>, Serializable, Cloneable {
    private static final Log log = LogFactory.getLog(Option.class);
    private static final long serialVersionUID = 3244371876477190101L;
    /**
     * Shared by all callers; putIfAbsent makes concurrent creators of one code settle on the first
     * stored instance.
     */
    private static final Map<String, Option> ALL = new ConcurrentHashMap<String, Option>();

    /* 期权代码 */
    private String code;
    /* 交易所自定义的期权交易代码 */
    private String tradeCode;
    /* 标的期货 */
    private String underlying;
    /* 虚拟标的期货 */
    private String virtualUnderlying;
    /* 名称 */
    private String name;
    /* 期权类型 */
    private OptionType optionType;
    /* 行权价格 */
    private double strikePrice;
    /* 最小变动价位 */
    private double minMove;
    /* 挂牌日期 */
    private int beginTradingDay = 99991231;
    /* 摘牌日期 */
    private int endTradingDay = 99991231;
    /* 行权日 */
    private int exerciseDay = 99991231;
    /* 到期日 */
    private int expireDay = 99991231;

    private Option() {
    }

    /**
     * Parsing constructor used by valueOf: it trims the code, then reads index 1 of the parsed
     * array as a Category name, 4 as the underlying code, 5 as the option type id and 6 as the
     * strike. With two or fewer elements only code is set and every other field keeps its default.
     */
    private Option(String code) {
        this.code = code.trim();

        String[] arr = Contract.getArrayOfCategoryYearMonth(this.code);
        if (arr.length > 2) {
            this.underlying = arr[4];
            this.virtualUnderlying = this.underlying;
            Category category = Category.valueOf(arr[1]);

            // 对于IO，HO这类期权代码，设置其对应的标的是IF，IH
            if (category.getUnderlyingCategory() != null) {
                this.underlying = category.getUnderlyingCategory().getCode();
                // 期权的标的itemID是2位的情况 (IO的标的是IF，HO的标的是IH)
                if (arr[4].startsWith("IO")) {
                    // e.g. an underlying "IO2003" gives virtualUnderlying "IF2003", while
                    // underlying becomes the category's underlying code.
                    this.virtualUnderlying = arr[4].replace("IO", "IF");
                }
                else if (arr[4].startsWith("HO")) {
                    this.virtualUnderlying = arr[4].replace("HO", "IH");
                }
            }

            // tradeCode receives the code argument as passed, before trimming, and name the
            // category's name.
            this.setValue(code, category.getName(), Double.valueOf(arr[6]));
            this.optionType = OptionType.valueOfId(arr[5]);
        }
    }

    /**
     * Registers an option from explicit fields when its code is absent; for an existing entry the
     * passed values are ignored and the stored option returned. Contract.valueOf(underlying)
     * supplies the category used for the IO/HO mapping.
     */
    public static Option tryAddOption(String contractCode, String tradeCode, String underlying, String name,
                                      OptionType optionType, double strikePrice, double minMove, int beginTradingDay, int endTradingDay,
                                      int exerciseDay, int expireDay, ContractType contractType) {
        Option obj = ALL.get(contractCode);
        if (obj == null) {
            obj = new Option();
            obj.code = contractCode;
            // Unlike valueOf, tradeCode and name are stored exactly as given.
            obj.setValue(tradeCode, name, strikePrice);
            obj.underlying = underlying;
            obj.virtualUnderlying = underlying;

            Category category = Contract.valueOf(underlying).getCategory();

            if (category.getUnderlyingCategory() != null) {
                obj.underlying = category.getUnderlyingCategory().getCode();

                // 期权的标的itemID是2位的情况 (IO的标的是IF，HO的标的是IH)
                if (underlying.startsWith("IO")) {
                    obj.virtualUnderlying = underlying.replace("IO", "IF");
                }
                else if (underlying.startsWith("HO")) {
                    obj.virtualUnderlying = underlying.replace("HO", "IH");
                }
            }

            obj.optionType = optionType;
            obj.minMove = minMove;
            obj.beginTradingDay = beginTradingDay;
            obj.endTradingDay = endTradingDay;
            obj.exerciseDay = exerciseDay;
            obj.expireDay = expireDay;

            // If another thread stored this code in between, its instance wins and the one built
            // here is dropped.
            Option prev = ALL.putIfAbsent(contractCode, obj);
            if (prev != null) {
                obj = prev;
            }
        }
        return obj;
    }

    /**
     * Returns the interned option, parsing the code on first request. The map key is the code as
     * passed while the object's code is trimmed, so " x" and "x" create separate entries that
     * still compare equal.
     */
    public static Option valueOf(String contractCode) {
        Option obj = ALL.get(contractCode);
        if (obj == null) {
            obj = new Option(contractCode);
            Option prev = ALL.putIfAbsent(contractCode, obj);
            if (prev != null) {
                obj = prev;
            }
        }
        return obj;
    }

    public String getContractCode() {
        return this.code;
    }

    public String getUnderlying() {
        return this.underlying;
    }

    public String getVirtualUnderlying() {
        return this.virtualUnderlying;
    }

    public OptionType getOptionType() {
        return this.optionType;
    }

    /**
     * Sets tradeCode, name and strike together; both creation paths call it.
     */
    public void setValue(String tradeCode, String name, double strikePrice) {
        this.tradeCode = tradeCode;
        this.name = name;
        this.strikePrice = strikePrice;
    }

    public void setStrikePrice(double strikePrice) {
        this.strikePrice = strikePrice;
    }

    public double getStrikePrice() {
        return this.strikePrice;
    }

    public double getMinMove() {
        return minMove;
    }

    public void setMinMove(double minMove) {
        this.minMove = minMove;
    }

    public int getBeginTradingDay() {
        return beginTradingDay;
    }

    public void setBeginTradingDay(int beginTradingDay) {
        this.beginTradingDay = beginTradingDay;
    }

    public int getEndTradingDay() {
        return endTradingDay;
    }

    public void setEndTradingDay(int endTradingDay) {
        this.endTradingDay = endTradingDay;
    }

    public int getExerciseDay() {
        return exerciseDay;
    }

    public void setExerciseDay(int exerciseDay) {
        this.exerciseDay = exerciseDay;
    }

    public int getExpireDay() {
        return expireDay;
    }

    public void setExpireDay(int expireDay) {
        this.expireDay = expireDay;
    }

    public void setTradeCode(String tradeCode) {
        this.tradeCode = tradeCode;
    }

    public String getTradeCode() {
        return tradeCode;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * hashCode, equals and compareTo read only code, so options sharing a code are equal whatever
     * their other fields, and sorted sets order them by code string.
     */
    @Override
    public int hashCode() {
        return this.code.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o instanceof Option) {
            Option otherObj = (Option) o;
            return otherObj.code.equals(this.code);
        }

        return false;
    }

    @Override
    public int compareTo(Option o) {
        return this.code.compareTo(o.code);
    }

    @Override
    public String toString() {
        return "Option(code:" + this.code + ",tradeCode:" + getTradeCode() + ",underlying:" + this.underlying
                + ",virtualUnderlying:" + virtualUnderlying + "), name=" + getName() + ", optionType=" + optionType
                + ", strikePrice=" + getStrikePrice() + ", minMove=" + minMove + ", expireDay=" + expireDay + "]";
    }

    /**
     * Demo: repeated codes yield the same instance, so c2 adds nothing to the TreeSet, which
     * prints the rest in code order.
     */
    public static void main(String[] args) {
        Option o1 = Option.valueOf("m1405-C-3505");
        Option o2 = Option.valueOf("m1405-C-3505");
        System.out.println(o1);
        System.out.println(o2);
        System.out.println(o1 == o2);
        Option c1 = Option.valueOf("m1405-P-3500");
        Option c2 = Option.valueOf("m1405-P-3500");
        Option c3 = Option.valueOf("m1405-P-3505");
        Option c4 = Option.valueOf("m1405-P-3510");
        Option c5 = Option.valueOf("m1405-C-3510");
        Option c6 = Option.valueOf("m1405-C-3505");
        Option c7 = Option.valueOf("m1403-C-3510");
        Option c8 = Option.valueOf("m1406-C-3515");
        Set<Option> set = new TreeSet<Option>();
        set.add(c1);
        set.add(c2);
        set.add(c3);
        set.add(c4);
        set.add(c5);
        set.add(c6);
        set.add(c7);
        set.add(c8);
        for (Option option : set) {
            System.out.println(option);
        }
    }
}
