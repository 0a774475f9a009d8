/*
 * Describes a set of tradable contracts by type, exchange, category, underlying, strike price and
 * contract code, and binds trade and quota account configs to it. Each filter is a comma-separated
 * list, or the wildcard, which matches anything. A group built from one contract code, or given an
 * explicit code list, is fixed: its list is exactly those codes. Otherwise calc walks the
 * exchange's categories or options and keeps those that pass every filter. The computed list is
 * cached on first use by getAllContractCodes. The account-keyed config maps keep insertion order,
 * and the by-code lookups return them only when the code is in the group.
 */
package com.lanlazo.stp.strategy;

import com.lanlazo.stp.cache.CategoryCache;
import com.lanlazo.stp.entity.Category;
import com.lanlazo.stp.entity.Contract;
import com.lanlazo.stp.entity.ContractType;
import com.lanlazo.stp.entity.Exchange;
import com.lanlazo.stp.entity.Option;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 合约组<br>
 * 保存了合约组相关的属性信息：<br>
 * 合约类型<br>
 * 交易所代码<br>
 * 品种代码<br>
 * 标的代码<br>
 * 执行价<br>
 * 合约代码<br>
 * <p>
 * 根据上述信息可以计算出实际可用于交易的合约列表<br>
 * 合约组可以绑定一组账号作为此合约组的交易账号<br>
 * 也可以绑定一组账号作为此合约组的行情账号<br>
 * 合约组可以使用"全部"通配符代表全部可用合约<br>
 * 必须要填写交易所代码<br>
 */
public final class ContractGroup implements Cloneable, Serializable
{
    /**
     * Shared logger for the outer class. It is also reachable from StringSet methods, which use
     * their own logger.
     */
    private static final Log log = LogFactory.getLog(ContractGroup.class);
    private static final long serialVersionUID = 4550472335754892698L;
    /**
     * Wildcard that makes a filter accept any value. The exchange code may not use it.
     */
    private static final String WILDCARD = "全部";
    // 合约类型
    private ContractType type = ContractType.FUTURES;
    // 交易所代码
    private String exchangeCode = "";
    // 品种代码
    private StringSet categoryCode = new StringSet("");
    // 基础标的,只对期权有直接，期货不需要
    private StringSet underlying = new StringSet("");
    // 执行价，只对期权有直接，期货不需要
    private StringSet strikePrice = new StringSet("");
    // 合约代码
    private StringSet value = new StringSet("");
    // 交易参数集合
    private Map<String, TradeConfig> tradeConfigs = new LinkedHashMap<String, TradeConfig>();
    // 行情参数集合
    private Map<String, QuotaConfig> quotaConfigs = new LinkedHashMap<String, QuotaConfig>();
    // 可交易的合约列表
    private Set<String> allContractCodes;
    // 合约组是否唯一
    private boolean fixed;

    /**
     * Keeps a filter's raw text and the entries split on commas. For example "c,m" gives {c, m}.
     * An empty string splits to one empty entry, so it matches only an empty code. Only a value
     * exactly equal to the wildcard accepts everything. A list that merely contains the wildcard
     * as one entry does not.
     */
    private static class StringSet implements Cloneable, Serializable
    {
        private static final Log log = LogFactory.getLog(StringSet.class);

        private Set<String> all = new LinkedHashSet<String>();
        private String value = "";

        private StringSet(String value)
        {
            this.value = value;
            // Entries are not trimmed, so "c, m" holds " m" with a leading space.
            for (String s : value.split(","))
            {
                all.add(s);
            }
        }

        private String value()
        {
            return value;
        }

        private Set<String> all()
        {
            return all;
        }

        private boolean contains(String other)
        {
            if (value.equals(WILDCARD))
                return true;
            return all.contains(other);
        }

        private boolean notContains(String other)
        {
            return !contains(other);
        }

        /**
         * Compares numerically so that "2500" matches a strike of 2500.0. For example "2500,2600"
         * accepts 2600.0 and rejects 2550.0.
         */
        private boolean containsDouble(double other)
        {
            if (value.equals(WILDCARD))
                return true;
            for (String s : all)
            {
                try
                {
                    // An entry that does not parse, such as the empty default, is logged and
                    // skipped rather than failing the match.
                    double d = Double.parseDouble(s);
                    // This is exact double equality, with no tolerance.
                    if (d == other)
                    {
                        return true;
                    }

                }
                catch (Throwable e)
                {
                    log.warn(null, e);
                }
            }
            return false;
        }

        private boolean notContainsDouble(double other)
        {
            return !containsDouble(other);
        }

        public String toString()
        {
            return value;
        }
    }

    /**
     * Fills every attribute from one contract code, so the group always ends up fixed to that
     * code.
     */
    private ContractGroup(String value)
    {
        // 组合合约取第一个子合约的属性
        String targetValue;
        // For a combined code, the type, exchange and category come from its first child, while
        // the value keeps the whole combined string.
        if (Contract.isEac(value))
        {
            targetValue = Contract.getEacChildren(value)[0];
        }
        else
        {
            targetValue = value;
        }
        Contract contObj = Contract.valueOf(targetValue);
        type = contObj.getContractType();
        exchangeCode = contObj.getExchangeCode();
        categoryCode = new StringSet(contObj.getCategoryCode());
        // The underlying and strike filters are set only for option contracts. Other contracts
        // keep the empty defaults.
        if (contObj.getOption() != null)
        {
            underlying = new StringSet(contObj.getOption().getUnderlying());
            // Concatenating with "" turns the double strike into its string form, for example
            // 2500.0 becomes "2500.0". containsDouble still matches it numerically.
            strikePrice = new StringSet(contObj.getOption().getStrikePrice()+"");
        }
        this.value = new StringSet(value);
        fixed = true;
    }

    private ContractGroup(ContractType type, String exchangeCode, String categoryCode, String value)
    {
        this(type, exchangeCode, categoryCode, "", "", value);
    }

    private ContractGroup(ContractType type, String exchangeCode, String categoryCode, String underlying,
            String strikePrice, String value)
    {
        this.type = type;
        this.exchangeCode = exchangeCode;
        this.categoryCode = new StringSet(categoryCode);
        this.underlying = new StringSet(underlying);
        this.strikePrice = new StringSet(strikePrice);
        this.value = new StringSet(value);
        // A group is fixed only when given an explicit code list. For example "IF1209,IF1210"
        // gives a fixed group, while "" or the wildcard leaves the list to be computed by calc.
        if (!"".equals(value) && !WILDCARD.equals(value))
            fixed = true;
    }

    public static ContractGroup valueOf(String value)
    {
        return new ContractGroup(value);
    }

    public static ContractGroup valueOf(ContractType type, String exchangeCode, String categoryCode, String value)
    {
        return new ContractGroup(type, exchangeCode, categoryCode, value);
    }

    public static ContractGroup valueOf(ContractType type, String exchangeCode, String categoryCode,
            String underlying, String strikePrice, String value)
    {
        return new ContractGroup(type, exchangeCode, categoryCode, underlying, strikePrice, value);
    }
    
    /**
     * 根据索引位置返回交易参数
     * 
     * @param index
     */
    public TradeConfig getTradeConfigByIndex(int index)
    {
        // Walks the configs in insertion order, counting down to zero.
        for(TradeConfig config : tradeConfigs.values()){
            if(index == 0)
                return config;
            index--;
        }
        // The exception carries the leftover index, not the one requested. For example, with 2
        // configs and index 3 it reports 1. A negative index never reaches zero and also ends
        // here.
        throw new ArrayIndexOutOfBoundsException(index);
    }
    
    /**
     * 根据索引位置返回行情参数
     * 
     * @param index
     */
    public QuotaConfig getQuotaConfigByIndex(int index)
    {
        for(QuotaConfig config : quotaConfigs.values()){
            if(index == 0)
                return config;
            index--;
        }
        throw new ArrayIndexOutOfBoundsException(index);
    }

    /**
     * 根据账号返回交易参数
     * 
     * @param accountID
     * @return 没有返回null
     */
    public TradeConfig getTradeConfigByAccountID(String accountID)
    {
        return tradeConfigs.get(accountID);
    }

    /**
     * 根据账号返回行情参数
     * 
     * @param accountID
     * @return 没有返回null
     */
    public QuotaConfig getQuotaConfigByAccountID(String accountID)
    {
        return quotaConfigs.get(accountID);
    }

    /**
     * 根据合约代码返回交易参数<br>
     * 
     * @param contractCode
     * @return 没有返回null
     */
    public TradeConfig getTradeConfigByContractCode(String contractCode)
    {
    	// May trigger calc on first use.
    	Set<String> allContractCodes = getAllContractCodes();
        if (allContractCodes.contains(contractCode) && !getTradeConfigs().isEmpty())
        {
            // Any account in the group serves every contract in it, so the first-added trade
            // config is returned.
            return getTradeConfigByIndex(0);
        }
        return null;
    }

    /**
     * 根据合约代码返回行情参数<br>
     * 
     * @param contractCode
     * @return 没有返回null
     */
    public QuotaConfig getQuotaConfigByContractCode(String contractCode)
    {
    	Set<String> allContractCodes = getAllContractCodes();
        if (allContractCodes.contains(contractCode) && !getQuotaConfigs().isEmpty())
        {
            return getQuotaConfigByIndex(0);
        }
        return null;
    }

    /**
     * 根据合约代码返回交易参数列表<br>
     * 
     * @param contractCode
     * @return 没有返回空列表
     */
    public Map<String, TradeConfig> getTradeConfigsByContractCode(String contractCode)
    {
        Set<String> allContractCodes = getAllContractCodes();
        if (allContractCodes.contains(contractCode))
        {
            // Returns the group's own live map, not a copy. ContractConfig copies the entries into
            // a fresh map.
            return getTradeConfigs();
        }
        return new LinkedHashMap<String, TradeConfig>();
    }
    
    /**
     * 根据合约类型返回交易参数列表<br>
     * 
     * @param contractType
     * @return 没有返回空列表
     */
    public Map<String, TradeConfig> getTradeConfigsByContractType(ContractType contractType)
    {
        if(type == contractType){
            return getTradeConfigs();
        }
        return new LinkedHashMap<String, TradeConfig>();
    }

    /**
     * 根据合约代码返回行情参数列表<br>
     * 
     * @param contractCode
     * @return 没有返回空列表
     */
    public Map<String, QuotaConfig> getQuotaConfigsByContractCode(String contractCode)
    {
        Set<String> allContractCodes = getAllContractCodes();
        if (allContractCodes.contains(contractCode))
        {
            return getQuotaConfigs();
        }
        return new LinkedHashMap<String, QuotaConfig>();
    }
    
    /**
     * 根据合约类型返回行情参数列表<br>
     * 
     * @param contractType
     * @return 没有返回空列表
     */
    public Map<String, QuotaConfig> getQuotaConfigsByContractType(ContractType contractType)
    {
        if(type == contractType){
            return getQuotaConfigs();
        }
        return new LinkedHashMap<String, QuotaConfig>();
    }

    /**
     * 添加交易参数
     * 
     * @param config
     */
    public void addTradeConfig(TradeConfig config)
    {
        // Keyed by account ID. Re-adding an account replaces its config, but LinkedHashMap keeps
        // its original position in the order.
        tradeConfigs.put(config.getAccountID(), config);
    }

    /**
     * 添加交易参数
     * 
     * @param platformCode
     * @param brokerName
     * @param accountID
     * @param hedgeFlag
     */
    public void addTradeConfig(String platformCode, String brokerName, String accountID, String hedgeFlag)
    {
        tradeConfigs.put(accountID, new TradeConfig(platformCode, brokerName, accountID, hedgeFlag));
    }

    /**
     * 添加行情参数
     * 
     * @param config
     */
    public void addQuotaConfig(QuotaConfig config)
    {
        quotaConfigs.put(config.getAccountID(), config);
    }

    /**
     * 添加行情参数
     * 
     * @param platformCode
     * @param brokerName
     * @param accountID
     */
    public void addQuotaConfig(String platformCode, String brokerName, String accountID)
    {
        quotaConfigs.put(accountID, new QuotaConfig(platformCode, brokerName, accountID));
    }

    /**
     * 计算对应的合约列表
     */
    public Set<String> calc()
    {
        // 交易所代码不支持通配符
        if (WILDCARD.equals(exchangeCode))
        {
            // The exchange must be a single concrete code, because the matching below resolves
            // exactly one Exchange.
            throw new IllegalArgumentException("交易所不支持通配符:" + exchangeCode);
        }

        // Built in a local set and cached only once matching completes. If this method throws,
        // the cache keeps its previous value.
        Set<String> allContractCodes = new LinkedHashSet<String>();

        // 组合合约或固定合约组直接使用合约代码列表
        if (Contract.isEac(value.value) || fixed)
        {
            allContractCodes.addAll(value.all);
            log.info("计算全部合约:" + allContractCodes);
            return this.allContractCodes = allContractCodes;
        }

        // Only non-fixed groups reach this point, so value is "" or the wildcard. With "" no
        // contract passes the code filter, so the list stays empty.
        Exchange exchange = Exchange.valueOf(exchangeCode);
        if (type == ContractType.FUTURES)
        {
            // Futures are matched by exchange, then by category code, then by code. For example, a
            // DCE group with category "j" and a wildcard value picks every trading contract of
            // category j on DCE.
            for (Category category : CategoryCache.allOtherCategories())
            {
                // 交易所匹配时
                if (exchange.getCode().equals(category.getExchange().getCode()))
                {
                    // 品种代码匹配时
                    if (categoryCode.notContains(category.getCode()))
                        continue;

                    for (String cont : category.allTradingConts())
                    {
                        // 合约代码匹配时
                        if (!value.notContains(cont))
                        {
                            allContractCodes.add(cont);
                        }
                    }
                }
            }
        }
        else if (type == ContractType.OPTIONS)
        {
            for (Option option : exchange.getOptions())
            {
                // 合约代码
                String cont = option.getContractCode();
                Contract contObj = Contract.valueOf(cont);
                Category category = contObj.getCategory();
                // Option categories are matched through their underlying category when there is
                // one, so the category filter names the underlying's category.
                if (category.getUnderlyingCategory() != null)
                    category = category.getUnderlyingCategory();

                // 品种代码匹配时
                if (categoryCode.notContains(category.getCode()))
                    continue;
                // 基础标的匹配时
                if (underlying.notContains(option.getUnderlying()))
                    continue;
                // 行权价匹配时
                if (strikePrice.notContainsDouble(option.getStrikePrice()))
                    continue;

                // 合约代码匹配时
                if (!value.notContains(cont))
                {
                    allContractCodes.add(cont);
                }

            }

        }
        else if (type == ContractType.STOCK)
        {
            // Stock matching filters by exchange and code only. The category, underlying and
            // strike filters are not consulted here.
            for (Category category : CategoryCache.allCategories())
            {
                // 交易所匹配时
                if (exchange.getCode().equals(category.getExchange().getCode()))
                {
                    for (String cont : category.allTradingConts())
                    {
                        // 合约代码匹配时
                        if (!value.notContains(cont))
                        {
                            allContractCodes.add(cont);
                        }
                    }
                }
            }
        }
        else if (type == ContractType.STOCKOPTIONS)
        {
            // Stock options are filtered by underlying, strike and code, but not by category.
            for (Option option : exchange.getStockOptions())
            {
                // 合约代码
                String cont = option.getContractCode();
                Contract contObj = Contract.valueOf(cont);
                Category category = contObj.getCategory();
                if (category.getUnderlyingCategory() != null)
                    category = category.getUnderlyingCategory();

                // 基础标的匹配时
                if (underlying.notContains(option.getUnderlying()))
                    continue;
                // 行权价匹配时
                if (strikePrice.notContainsDouble(option.getStrikePrice()))
                    continue;

                // 合约代码匹配时
                if (!value.notContains(cont))
                {
                    allContractCodes.add(cont);
                }

            }

        }
        // Any type without a branch falls through with an empty list, and that empty list is
        // cached as well.
        log.info("计算全部合约:" + allContractCodes);
        return this.allContractCodes = allContractCodes;
    }

    public Set<String> getAllContractCodes()
    {
        // The cache is set only when calc returns. If calc throws, it stays null and every later
        // call retries and throws again.
        if (allContractCodes == null)
        {
            return calc();
        }
        return allContractCodes;
    }
    
    public ContractType getType() {
        return type;
    }

    public String getExchangeCode()
    {
        return exchangeCode;
    }

    public String getCategoryCode()
    {
        return categoryCode.value;
    }

    public String getUnderlying()
    {
        return underlying.value;
    }

    public String getStrikePrice()
    {
        return strikePrice.value;
    }

    public String getValue()
    {
        return value.value;
    }

    public Map<String, TradeConfig> getTradeConfigs()
    {
        return tradeConfigs;
    }

    public Map<String, QuotaConfig> getQuotaConfigs()
    {
        return quotaConfigs;
    }

    /**
     * A group also counts as fixed when matching found exactly one contract. This check may
     * compute the list.
     */
    public boolean isFixed()
    {
        return fixed || getAllContractCodes().size() == 1;
    }

    /**
     * Includes the computed contract list, so printing a group can trigger calc and its exception.
     */
    public String toString()
    {
        return "ContractGroup [type=" + type + ", exchangeCode=" + exchangeCode + ", categoryCode=" + categoryCode
                + ", underlying=" + underlying + ", strikePrice=" + strikePrice + ", value=" + value
                + ", tradeConfigs=" + tradeConfigs + ", quotaConfigs=" + quotaConfigs + ", allContractCodes="
                +getAllContractCodes()+ "]";
    }

}
