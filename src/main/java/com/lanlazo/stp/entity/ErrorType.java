/*
 * Maps groups of error ID strings to error categories and decides which errors can be ignored. An
 * error is ignored if its ID is in a fixed static set or if its message contains a set phrase.
 */
package com.lanlazo.stp.entity;

import java.util.HashSet;
import java.util.Set;

/**
 * 下单或报价过程中的错误类型枚举值
 * 
 */
public enum ErrorType {
    /**
     * 减仓超额
     */
    OVER_CLOSE_POS("30", "50", "51", "-1650"),
    /**
     * 甲方资金不足
     */
    MONEY_NOT_ENOUGH("31", "-1642"), ;

    private String[] errorIDs;

    /**
     * 缺省忽略的msg码
     */
    private static Set<String> IGNORED_ERRORS = new HashSet<String>();

    static {
        IGNORED_ERRORS.add("25");//对方已应价，你错失了一个好价格
        IGNORED_ERRORS.add("26");//交易错误

        IGNORED_ERRORS.add("-2403");//相关合约格式转换错误
        IGNORED_ERRORS.add("-2407");//行情尚未加载
        IGNORED_ERRORS.add("-101");//未连接行情
    }

    /**
     * 忽略错误
     */
    @Deprecated
    public static boolean defaultIgnoreError(String errorID) {
        return IGNORED_ERRORS.contains(errorID);
    }

    public static boolean ignore(String errorID, String errorMsg) {
        // The ID is checked first. When it is not in the set, errorMsg is dereferenced, so a null
        // message throws NullPointerException.
        if (IGNORED_ERRORS.contains(errorID)) {
            return true;
        }
        if (errorMsg.contains("应答数据")) {
            return true;
        }

        return false;
    }

    ErrorType(String... errorIDs) {
        this.errorIDs = errorIDs;
    }

    public boolean contains(String errorID) {
        // This is a linear scan with String.equals. A null errorID never matches.
        for (String obj : errorIDs) {
            if (obj.equals(errorID)) {
                return true;
            }
        }
        return false;
    }

    public ErrorType valueOfErrorID(String errorID) {
        // Although this is an instance method, it ignores this and scans all constants in
        // declaration order, returning the first match. An unknown ID throws
        // IllegalArgumentException.
        for (ErrorType obj : values()) {
            if (obj.contains(errorID)) {
                return obj;
            }
        }
        throw new IllegalArgumentException("无效枚举值:" + errorID);
    }

    public String[] getErrorIDs() {
        return errorIDs;
    }
}
