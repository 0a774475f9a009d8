/*
 * Holds constants shared across the package: a command separator and line ending, numeric code
 * strings, control words, charset names and the API version. The private constructor blocks
 * instantiation.
 */
package com.lanlazo.stp;

public class STPC {
    
    public static final String CMD_SEP = "|";
    public static final String CMD_TAILED = "\r\n";
    
    public static final String DB_STATUS_AND_PROFIT = "5001";
    public static final String DB_STRATEGY_FIRST_MD = "5005";
    public static final String DB_STRATEGY_DELTA = "5010";
    public static final String DB_STRATEGY_CREATE = "500";
    
    public static final String DB_ORDER = "521";
    public static final String DB_ORDER_STATUS = "525";
    public static final String DB_ORDER_DEAL = "526";
    public static final String DB_ORDER_CANCEL = "527";
    public static final String DB_ORDER_ERROR = "528";
    
    public static final String PAUSE = "pause";
    public static final String STOP = "stop";
    public static final String RESUME = "resume";
    public static final String NONE = "none";
    
    
    private STPC(){};
    
    /**
     * These two charset names are mutable statics, unlike the final constants around them.
     */
    public static String CHARSET_UTF8 = "UTF-8";
    public static String CHARSET_GBK = "GBK";
    
    public static final String STPEXPRESS_RUNFLAG = "real";
    public static final int API_VERSION = 13; // API 版本
}
