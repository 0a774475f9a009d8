/*
 * Holds an ordered list of contract groups and answers lookups across them. Each lookup asks every
 * group in insertion order. Single-result lookups return the first non-null match. Map lookups
 * merge all groups' maps into a new insertion-ordered map, where a later group's entry replaces an
 * earlier one with the same account ID. The all-codes and all-configs views are built on first
 * request and then cached, so groups should be added before any of them is called.
 */
package com.lanlazo.stp.strategy;

import com.lanlazo.stp.entity.ContractType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 合约配置参数集<br>
 * 包含一组合约组配置<br>
 * @see ContractGroup
 */
public class ContractConfig implements Cloneable, Serializable
{
    private static final long serialVersionUID = 7409561369584823874L;

    /**
     * Groups in insertion order. That order decides which group wins in the first-match lookups.
     */
    private List<ContractGroup> contractGroups = new ArrayList<ContractGroup>();

    /**
     * Built on the first getAllContractCodes call and not rebuilt afterwards, even if groups are
     * added later.
     */
    private Set<String> allContractCodesSet;

    /**
     * A list copy of the set above. It is created together with the set, so the two always hold
     * the same codes in the same order.
     */
    private List<String> allContractCodesList;

    /**
     * Cached merge of every group's trade configs, filled on first request and not refreshed.
     */
    private Map<String, TradeConfig> allTradeConfigs;

    /**
     * Cached merge of every group's quota configs, filled on first request and not refreshed.
     */
    private Map<String, QuotaConfig> allQuotaConfigs;

    /**
     * 根据合约代码返回交易参数<br>
     * 返回第一个遍历到的结果<br>
     * 
     * @param contractCode
     * @return 没有返回null
     */
    public TradeConfig getTradeConfigByContractCode(String contractCode)
    {
        for (ContractGroup group : contractGroups)
        {
            // Each group may compute its contract list on first use here, which can throw if its
            // exchange code is the wildcard.
            TradeConfig config = group.getTradeConfigByContractCode(contractCode);
            if (config != null)
                return config;
        }
        return null;
    }

    /**
     * 根据合约代码返回行情参数<br>
     * 返回第一个遍历到的结果<br>
     * 
     * @param contractCode
     * @return 没有返回null
     */
    public QuotaConfig getQuotaConfigByContractCode(String contractCode)
    {
        for (ContractGroup group : contractGroups)
        {
            QuotaConfig config = group.getQuotaConfigByContractCode(contractCode);
            if (config != null)
                return config;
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
        Map<String, TradeConfig> configs = new LinkedHashMap<String, TradeConfig>();
        for (ContractGroup group : contractGroups)
        {
            // Groups that do not cover the code add an empty map. For example, if two groups both
            // cover the code and both hold account A, the second group's config for A is kept.
            configs.putAll(group.getTradeConfigsByContractCode(contractCode));
        }
        return configs;
    }
    
    /**
     * 根据合约类型返回交易参数列表<br>
     * 
     * @param contractType
     * @return 没有返回空列表
     */
    public Map<String, TradeConfig> getTradeConfigsByContractType(ContractType contractType)
    {
        Map<String, TradeConfig> configs = new LinkedHashMap<String, TradeConfig>();
        for (ContractGroup group : contractGroups)
        {
            // Matches on the group's type only, not its codes, so this works without computing any
            // contract list.
            configs.putAll(group.getTradeConfigsByContractType(contractType));
        }
        return configs;
    }

    /**
     * 根据合约代码返回行情参数列表<br>
     * 
     * @param contractCode
     * @return 没有返回空列表
     */
    public Map<String, QuotaConfig> getQuotaConfigsByContractCode(String contractCode)
    {
        Map<String, QuotaConfig> configs = new LinkedHashMap<String, QuotaConfig>();
        for (ContractGroup group : contractGroups)
        {
            configs.putAll(group.getQuotaConfigsByContractCode(contractCode));
        }
        return configs;
    }
    
    /**
     * 根据合约类型返回行情参数列表<br>
     * 
     * @param contractType
     * @return 没有返回空列表
     */
    public Map<String, QuotaConfig> getQuotaConfigsByContractType(ContractType contractType)
    {
        Map<String, QuotaConfig> configs = new LinkedHashMap<String, QuotaConfig>();
        for (ContractGroup group : contractGroups)
        {
            configs.putAll(group.getQuotaConfigsByContractType(contractType));
        }
        return configs;
    }

    /**
     * 根据账号返回交易参数<br>
     * 返回第一个遍历到的结果<br>
     * 
     * @param accountID
     * @return 没有返回null
     */
    public TradeConfig getTradeConfigByAccountID(String accountID)
    {
        for (ContractGroup group : contractGroups)
        {
            TradeConfig config = group.getTradeConfigByAccountID(accountID);
            if (config != null)
                return config;
        }
        return null;
    }

    /**
     * 根据账号返回行情参数<br>
     * 返回第一个遍历到的结果<br>
     * 
     * @param accountID
     * @return 没有返回null
     */
    public QuotaConfig getQuotaConfigByAccountID(String accountID)
    {
        for (ContractGroup group : contractGroups)
        {
            QuotaConfig config = group.getQuotaConfigByAccountID(accountID);
            if (config != null)
                return config;
        }
        return null;
    }

    /**
     * 获取全部合约代码
     */
    public List<String> getAllContractCodes()
    {
        // A null check is the only guard. With no groups, this still builds and caches an empty
        // list.
        if (allContractCodesSet == null)
        {
            allContractCodesSet = new LinkedHashSet<String>();
            for (ContractGroup group : contractGroups)
            {
                // The LinkedHashSet drops codes listed by more than one group and keeps first-seen
                // order.
                allContractCodesSet.addAll(group.getAllContractCodes());
            }
            allContractCodesList = new ArrayList<String>();
            allContractCodesList.addAll(allContractCodesSet);
        }
        return allContractCodesList;
    }

    /**
     * 获取全部交易参数列表
     */
    public Map<String, TradeConfig> getAllTradeConfigs()
    {
        if (allTradeConfigs == null)
        {
            allTradeConfigs = new LinkedHashMap<String, TradeConfig>();
            for (ContractGroup group : contractGroups)
            {
                // Accounts that appear in several groups end up with the last group's config.
                allTradeConfigs.putAll(group.getTradeConfigs());
            }
        }
        return allTradeConfigs;
    }

    /**
     * 获取全部行情参数列表
     */
    public Map<String, QuotaConfig> getAllQuotaConfigs()
    {
        if (allQuotaConfigs == null)
        {
            allQuotaConfigs = new LinkedHashMap<String, QuotaConfig>();
            for (ContractGroup group : contractGroups)
            {
                allQuotaConfigs.putAll(group.getQuotaConfigs());
            }
        }
        return allQuotaConfigs;
    }

    /**
     * 是否自动订阅<br>
     * 一般单合约自动订阅<br>
     */
    public boolean isAutoSub()
    {
        // Each group computes its contract list here if it has not yet done so. For example, a
        // group computed to {a, b} makes this false, while groups of one code each keep it true.
        // No groups at all also gives true.
        for (ContractGroup group : contractGroups)
        {
            Set<String> contractCodes = group.getAllContractCodes();
            if (contractCodes.size() > 1)
                return false;
        }
        return true;
    }

    public List<ContractGroup> getContractGroups()
    {
        return contractGroups;
    }

    /**
     * Adding after the cached views are built does not update them.
     */
    public void add(ContractGroup group)
    {
        contractGroups.add(group);
    }

    public void addAll(Collection<ContractGroup> groups)
    {
        contractGroups.addAll(groups);
    }
    
    public String toString()
    {
        // Calls isAutoSub, so printing can trigger contract list computation in every group.
        return "ContractConfig [autoSub=" + isAutoSub() + ", contractGroups=" + contractGroups + "]";
    }

    public static void main(String[] args)
    {
        // Builds sample groups and prints them. Printing a group computes its contract list, so
        // wildcard groups need the category and exchange data loaded, while g5 is fixed and just
        // lists its two codes.
        ContractGroup g = ContractGroup.valueOf(ContractType.FUTURES, "DCE", "全部", "全部");
        System.out.println("g1=" + g);
        ContractGroup g2 = ContractGroup.valueOf(ContractType.FUTURES, "DCE", "j", "全部");
        System.out.println("g2=" + g2);
        ContractGroup g3 = ContractGroup.valueOf(ContractType.FUTURES, "CFFEX", "全部", "全部");
        System.out.println("g3=" + g3);
        ContractGroup g4 = ContractGroup.valueOf(ContractType.FUTURES, "DCE", "c,m", "全部");
        System.out.println("g4=" + g4);
        ContractGroup g5 = ContractGroup.valueOf(ContractType.FUTURES, "DCE", "IF", "IF1209,IF1210");
        System.out.println("g5=" + g5);
    }

}
