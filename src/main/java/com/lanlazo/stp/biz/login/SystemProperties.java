package com.lanlazo.stp.biz.login;

import com.lanlazo.stp.util.StringUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 系统属性
 *
 */
public class SystemProperties {
    private Map<String, String> properties = new ConcurrentHashMap<String, String>();

    public void add(String key, String value) {
        properties.put(key, value);
    }

    public String get(String key) {
        return properties.get(key);
    }

    public String get(String key, String defaultValue) {
        String v = properties.get(key);
        return v == null ? defaultValue : v;
    }

    //=========================================
    // CANCEL_RISK_MONITOR_ON
    // CANCEL_RISK_COUNT_MAX
    // CANCEL_RISK_ACTION
    //
    /**
     * 'cancel.risk.monitor.on' :Check out if system monitors cancellations
     */
    public Boolean getCancelRiskMonitorOn() {
        return getCancelRiskMonitorOn(null);
    }

    /**
     * 'cancel.risk.monitor.on' :Check out if system monitors cancellations
     */
    public Boolean getCancelRiskMonitorOn(Boolean defaultValue) {
        String v = get("cancel.risk.monitor.on");
        if (StringUtil.isBlank(v)) {
            return defaultValue;
        } else {
            return Boolean.valueOf(v);
        }
    }

    /**
     * 'cancel.risk.count.max' : maximum order count cancelled
     */
    public Integer getCancelRiskCountMax() {
        return getCancelRiskCountMax(null);
    }

    /**
     * 'cancel.risk.count.max' : maximum order count cancelled
     */
    public Integer getCancelRiskCountMax(Integer defaultValue) {
        String v = get("cancel.risk.count.max");
        if (StringUtil.isBlank(v)) {
            return defaultValue;
        } else {
            return Integer.valueOf(v);
        }
    }

    /**
     * 'cancel.risk.action' : cancel risk action
     */
    public String getCancelRiskAction() {
        return getCancelRiskAction(null);
    }

    /**
     * 'cancel.risk.action' : cancel risk action
     */
    public String getCancelRiskAction(String defaultValue) {
        String v = get("cancel.risk.action");
        if (StringUtil.isBlank(v)) {
            return defaultValue;
        } else {
            return v;
        }
    }

    //=========================================

    //=========================================
    // LIMIT_MONITOR_ON
    // LIMIT_UP_ACTION
    // LIMIT_DOWN_ACTION
    //

    /**
     * 'limit.monitor.on' : Check out order if system monitors limit-up and limit-down
     */
    public Boolean getLimitMonitorOn() {
        return getLimitMonitorOn(null);
    }

    /**
     * 'limit.monitor.on' : Check out order if system monitors limit-up and limit-down
     */
    public Boolean getLimitMonitorOn(Boolean defaultValue) {
        String v = get("limit.monitor.on");
        if (StringUtil.isBlank(v)) {
            return defaultValue;
        } else {
            return Boolean.valueOf(v);
        }
    }

    /**
     * 'limit.up.action' : the action when order's price is out of price range
     */
    public String getLimitUpAction() {
        return getLimitUpAction(null);
    }

    /**
     * 'limit.up.action' : the action when order's price is out of price range
     */
    public String getLimitUpAction(String defaultValue) {
        String v = get("limit.up.action");
        if (StringUtil.isBlank(v)) {
            return defaultValue;
        } else {
            return v;
        }
    }

    /**
     * 'limit.down.action' : the action when order's price is out of price range
     */
    public String getLimitDownAction() {
        return getLimitDownAction(null);
    }

    /**
     * 'limit.down.action' : the action when order's price is out of price range
     */
    public String getLimitDownAction(String defaultValue) {
        String v = get("limit.down.action");
        if (StringUtil.isBlank(v)) {
            return defaultValue;
        } else {
            return v;
        }
    }

    //=========================================

    //=========================================
    // TRADING_TIME_MONITOR_ON
    // TRADING_TIME_BEFORE_CLOSE
    // TRADING_TIME_BEFORE_OPEN
    //

    /**
     * 'trading.time.monitor.on' : Check out order if system monitors wrong trading time
     */
    public Boolean getTradingTimeMonitorOn() {
        return getTradingTimeMonitorOn(null);
    }

    /**
     * 'trading.time.monitor.on' : Check out order if system monitors wrong trading time
     */
    public Boolean getTradingTimeMonitorOn(Boolean defaultValue) {
        String v = get("trading.time.monitor.on");
        if (StringUtil.isBlank(v)) {
            return defaultValue;
        } else {
            return Boolean.valueOf(v);
        }
    }

    /**
     * 'trading.time.before.close': Allow {tradingTimeBeforeClose} min before closing
     */
    public Integer getTradingTimeBeforeClose() {
        return getTradingTimeBeforeClose(null);
    }

    /**
     * 'trading.time.before.close': Allow {tradingTimeBeforeClose} min before closing
     */
    public Integer getTradingTimeBeforeClose(Integer defaultValue) {
        String v = get("trading.time.before.close");
        if (StringUtil.isBlank(v)) {
            return defaultValue;
        } else {
            return Integer.valueOf(v);
        }
    }

    /**
     * 'trading.time.before.open': Allow {tradingTimeBeforeOpen} min before open
     */
    public Integer getTradingTimeBeforeOpen() {
        return getTradingTimeBeforeOpen(null);
    }

    /**
     * 'trading.time.before.open': Allow {tradingTimeBeforeOpen} min before open
     */
    public Integer getTradingTimeBeforeOpen(Integer defaultValue) {
        String v = get("trading.time.before.open");
        if (StringUtil.isBlank(v)) {
            return defaultValue;
        } else {
            return Integer.valueOf(v);
        }
    }

    //=========================================


    //=========================================
    // 'order.rsp.monitor.on'
    // 'order.rsp.stat.count'
    // 'order.rsp.avg.max'
    // 'order.rsp.action'

    /**
     * 'order.rsp.monitor.on': Whether monitor order response
     */
    public Boolean getOrderRspMonitorOn() {
        return getOrderRspMonitorOn(null);
    }

    /**
     * 'order.rsp.monitor.on': Whether monitor order response
     */
    public Boolean getOrderRspMonitorOn(Boolean defaultValue) {
        String v = get("order.rsp.monitor.on");
        if (StringUtil.isBlank(v)) {
            return defaultValue;
        } else {
            return Boolean.valueOf(v);
        }
    }

    /**
     * 'order.rsp.stat.count': Orders statistics everytime
     */
    public Integer getOrderRspStatCount() {
        return getOrderRspStatCount(null);
    }

    /**
     * 'order.rsp.stat.count': Orders statistics everytime
     */
    public Integer getOrderRspStatCount(Integer defaultValue) {
        String v = get("order.rsp.stat.count");
        if (StringUtil.isBlank(v)) {
            return defaultValue;
        } else {
            return Integer.valueOf(v);
        }
    }

    /**
     * 'order.rsp.avg.max': If average order response time more than this value ,it should trigger an alarm.
     */
    public Integer getOrderRspAvgMax() {
        return getOrderRspAvgMax(null);
    }

    /**
     * 'order.rsp.avg.max': If average order response time more than this value ,it should trigger an alarm.
     */
    public Integer getOrderRspAvgMax(Integer defaultValue) {
        String v = get("order.rsp.avg.max");
        if (StringUtil.isBlank(v)) {
            return defaultValue;
        } else {
            return Integer.valueOf(v);
        }
    }

    /**
     * 'order.rsp.action': The action when order response exceeds
     */
    public String getOrderRspAction() {
        return getOrderRspAction(null);
    }

    /**
     * 'order.rsp.action': The action when order response exceeds
     */
    public String getOrderRspAction(String defaultValue) {
        String v = get("order.rsp.action");
        if (StringUtil.isBlank(v)) {
            return defaultValue;
        } else {
            return v;
        }
    }

    //=========================================

    //=========================================
    // 'source.status.monitor.on': Whether monitor source status
    // 'source.status.ms.abort.action': The action when MS source status is abnormal
    // 'source.status.ts.abort.action': The action when TS source status is abnormal
    // 'source.status.ms.resume.action': The action when MS source status is correct after abnormal
    // 'source.status.ts.resume.action': The action when TS source status is correct after abnormal

    /**
     * 'source.status.monitor.on': Whether monitor source status
     */
    public Boolean getSourceStatusMonitorOn() {
        return getSourceStatusMonitorOn(null);
    }

    /**
     * 'source.status.monitor.on': Whether monitor source status
     */
    public Boolean getSourceStatusMonitorOn(Boolean defaultValue) {
        String v = get("source.status.monitor.on");
        if (StringUtil.isBlank(v)) {
            return defaultValue;
        } else {
            return Boolean.valueOf(v);
        }
    }

    /**
     * 'source.status.ms.abort.action': The action when MS source status is abnormal
     */
    public String getSourceStatusMSAbortAction() {
        return getSourceStatusMSAbortAction(null);
    }

    /**
     * 'source.status.ms.abort.action': The action when MS source status is abnormal
     */
    public String getSourceStatusMSAbortAction(String defaultValue) {
        String v = get("source.status.ms.abort.action");
        if (StringUtil.isBlank(v)) {
            return defaultValue;
        } else {
            return v;
        }
    }

    /**
     * 'source.status.ts.abort.action': The action when TS source status is abnormal
     */
    public String getSourceStatusTSAbortAction() {
        return getSourceStatusTSAbortAction(null);
    }

    /**
     * 'source.status.ts.abort.action': The action when TS source status is abnormal
     */
    public String getSourceStatusTSAbortAction(String defaultValue) {
        String v = get("source.status.ts.abort.action");
        if (StringUtil.isBlank(v)) {
            return defaultValue;
        } else {
            return v;
        }
    }

    /**
     * 'source.status.ms.resume.action': The action when MS source status is correct after abnormal
     */
    public String getSourceStatusMSResumeAction() {
        return getSourceStatusMSResumeAction(null);
    }

    /**
     * 'source.status.ms.resume.action': The action when MS source status is correct after abnormal
     */
    public String getSourceStatusMSResumeAction(String defaultValue) {
        String v = get("source.status.ms.resume.action");
        if (StringUtil.isBlank(v)) {
            return defaultValue;
        } else {
            return v;
        }
    }

    /**
     * 'source.status.ts.resume.action': The action when TS source status is correct after abnormal
     */
    public String getSourceStatusTSResumeAction() {
        return getSourceStatusTSResumeAction(null);
    }

    /**
     * 'source.status.ts.resume.action': The action when TS source status is correct after abnormal
     */
    public String getSourceStatusTSResumeAction(String defaultValue) {
        String v = get("source.status.ts.resume.action");
        if (StringUtil.isBlank(v)) {
            return defaultValue;
        } else {
            return v;
        }
    }

    //=========================================

    @Override
    public String toString() {
        return properties + "";
    }
}
