/*
 * Declares a JCL Log that can also write through a custom log, append to existing files, and
 * manage per-postfix log files under a configurable directory. It holds only method signatures;
 * all behaviour and any required call order come from implementations.
 */
package com.lanlazo.stp.util;

import java.io.Serializable;

import org.apache.commons.logging.Log;

/**
 * STP统一日志输出接口<br/>
 * 1）可以提供一个标准JCL接口作为默认输出<br/>
 * 2）可以提供一份修改过的日志<br/>
 * 3）可以再输出一份文件日志<br/>
 * 4）可以设置是否需要二次输出<br/>
 * 日志的二次输出可以做到 & 系统默认日志输出到文件，自定义文件输出到文件<br/>
 * 日志的二次输出不可以做到 & 系统默认日志输出到控制台或文件， 自定义文件输出到控制台或文件<br/>
 */
public interface StpLog extends Log, Serializable {

    @Override
    public void info(Object message);

    @Override
    public void info(Object message, Throwable t);

    /**
     * 照常输出（如果设置了自定义，则同时通过自定义输出，规则同上）， 但追加一份到已经存在的文件中（比如tde日志等）
     * 
     */
    public void appendFile(String filePostfix, Object message);

    public void setLog(Log log);

    public void setCustom(boolean custom);

    /**
     * 设置文件名后缀，比如policy则产生名称为{@linkplain #setLogDir(String)}/i-stp-policy.20140102.log的文件
     */
    public void setFileNamePostfix(String postfix);

    /** 关闭所有文件、尝试自动flush */
    public void closeAll();

    /** 修改日志路径 */
    public void setLogDir(String logDir);

}
