/*
 * Polls the connection of every trade source and market source used by each strategy of each
 * normal user and reacts to changes. A disconnected source is recorded in the strategy's aborted
 * map under its account ID, may pause or stop a running strategy, and is reported to the listener.
 * A connected source that has an entry in that map is taken out, may restart a paused strategy,
 * and is reported as resumed. The aborted maps on the strategy are the only state kept between
 * runs, and the listener is one static object shared by all instances.
 */
package com.lanlazo.stp.monitor;

import com.lanlazo.stp.STPC;
import com.lanlazo.stp.biz.login.User;
import com.lanlazo.stp.cache.SystemPropertiesCache;
import com.lanlazo.stp.market.MDS;
import com.lanlazo.stp.market.MDSFactory;
import com.lanlazo.stp.strategy.BaseStrategy;
import com.lanlazo.stp.strategy.IBaseStrategy;
import com.lanlazo.stp.strategy.QuotaConfig;
import com.lanlazo.stp.strategy.StrategyManager;
import com.lanlazo.stp.strategy.StrategyParam;
import com.lanlazo.stp.strategy.TradeConfig;
import com.lanlazo.stp.strategy.XConfig;
import com.lanlazo.stp.trader.Trader;
import com.lanlazo.stp.trader.TraderFactory;

import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TSAndMSStatusMonitor extends AbstractMonitor {
    private static final Log log = LogFactory.getLog(TSAndMSStatusMonitor.class);
    /**
     * The default listener ignores all events; setSourceStatusChangeListener replaces it for every
     * instance.
     */
    private static SourceStatusChangeListener sourceStatusChangeListener = new SourceStatusChangeAdapter();

    public TSAndMSStatusMonitor(StrategyManager strategyManager) {
        super(strategyManager);
    }

    /**
     * One pass over all users. Any Throwable ends the whole pass and is only logged, so a failure
     * in one strategy, such as one that is not a BaseStrategy, skips the remaining strategies
     * until the next run.
     */
    @Override
    public void run() {
        try {
            for (User normalUser : SystemPropertiesCache.getNormalUsers()) {
                List<IBaseStrategy> strategies = strategyManager.findByUser(normalUser.getUsername());
                for (IBaseStrategy strategy : strategies) {
                    process((BaseStrategy) strategy, normalUser);
                }
            }
        } catch (Throwable e) {
            log.warn(null, e);
        }
    }

    private void process(BaseStrategy strategy, User user) {
        StrategyParam param = strategy.getParam();
        // Read once per strategy. The default of true turns automatic pause, stop and restart on
        // when the user has not set it; listener events fire whatever its value.
        boolean monitorOn = user.getSystemProperties().getSourceStatusMonitorOn(true);

        //process trade-sources
        for (TradeConfig config : param.getContractConfig().getAllTradeConfigs().values()) {
            TraderFactory factory = strategy.getTraderFactory();
            // Without a factory the source cannot be checked, so it is skipped with no change to
            // the aborted map.
            if (factory == null) continue;
            Trader obj = factory.getTrader(config.getPlatformCode(), config.getBrokerName(), config.getAccountID());
            Map<String, TradeConfig> abortedMap = strategy.getAbortedTs();
            if (obj.isConnected()) {
                // Resume is handled only for a source recorded as aborted, so a source that stays
                // connected produces no event.
                if (abortedMap.containsKey(config.getAccountID())) {
                    abortedMap.remove(config.getAccountID());
                    // With the default of NONE, a reconnect only updates the runtime description
                    // unless the user chose RESUME.
                    String action = user.getSystemProperties().getSourceStatusTSResumeAction(STPC.NONE);

                    //如果系统配置开启了重连成功操作，则进行恢复操作
                    processWhenSourceResume(strategy, user, config, monitorOn, action, "交易源");
                    // Listener failures are caught here so they cannot stop the handling of the
                    // remaining sources.
                    try {
                        sourceStatusChangeListener.fireTsResume(user.getUsername(), strategy, config, obj);
                    } catch (Throwable e) {
                        log.error(null, e);
                    }
                }
            } else {
                // This runs on every pass while the source stays down: the entry is rewritten and
                // the abort event fires again each time, while processWhenSourceAbort acts only
                // while the strategy is still started. Sources that share an account ID share one
                // entry.
                abortedMap.put(config.getAccountID(), config);
                // Defaults to PAUSE when the user has not set an action.
                String action = user.getSystemProperties().getSourceStatusTSAbortAction(STPC.PAUSE);
                //如果系统配置开启了中断操作，则进行相应操作（只操作已开启的）
                processWhenSourceAbort(strategy, user, config, monitorOn, action, "交易源");
                try {
                    sourceStatusChangeListener.fireTsAbort(user.getUsername(), strategy, config, obj);
                } catch (Throwable e) {
                    log.error(null, e);
                }
            }
        }

        //process market-sources
        for (QuotaConfig config : param.getContractConfig().getAllQuotaConfigs().values()) {
            MDSFactory factory = strategy.getMDSFactory();
            if (factory == null) continue;

            MDS obj = factory.getMDS(config.getPlatformCode(), config.getBrokerName(), config.getAccountID());
            Map<String, QuotaConfig> abortedMap = strategy.getAbortedMs();

            // Market sources follow the same resume and abort steps as trade sources, with their
            // own aborted map and actions.
            if (obj.isConnected()) {
                if (abortedMap.containsKey(config.getAccountID())) {
                    abortedMap.remove(config.getAccountID());
                    String action = user.getSystemProperties().getSourceStatusMSResumeAction(STPC.NONE);

                    //如果系统配置开启了重连成功操作，则进行恢复操作
                    processWhenSourceResume(strategy, user, config, monitorOn, action, "行情源");
                    try {
                        sourceStatusChangeListener.fireMsResume(user.getUsername(), strategy, config, obj);
                    } catch (Throwable e) {
                        log.error(null, e);
                    }
                }
            } else {
                abortedMap.put(config.getAccountID(), config);
                String action = user.getSystemProperties().getSourceStatusMSAbortAction(STPC.PAUSE);

                //如果系统配置开启了中断操作，则进行相应操作（只操作已开启的）
                processWhenSourceAbort(strategy, user, config, monitorOn, action, "行情源");
                try {
                    sourceStatusChangeListener.fireMsAbort(user.getUsername(), strategy, config, obj);
                } catch (Throwable e) {
                    log.error(null, e);
                }
            }
        }
    }

    /**
     * Acts only on a started strategy. Only PAUSE or STOP, compared case-insensitively, calls the
     * manager; any other action is still logged as a pause and still sets the runtime description.
     */
    private void processWhenSourceAbort(BaseStrategy strategy, User user, XConfig config, boolean monitorOn, String action, String sourceName) {
        //如果监控开关关闭，则不处理
        if (!monitorOn) return;

        //如果策略已经不处于运行中状态，则不处理
        if (!strategy.isStrategyStarted()) return;

        log.info(sourceName + "中断，用户:" + user.getUsername() + ",策略:" + strategy.getStrategyId() + ",处理操作:" + (STPC.STOP.equalsIgnoreCase(action) ? "停止" : "暂停") + "策略");

        strategy.setRuntimeDesc(sourceName + "中断:" + config.getPlatformCode().toUpperCase());

        if (STPC.PAUSE.equalsIgnoreCase(action)) {
            strategyManager.pause(user.getUsername(), strategy.getStrategyId());
        } else if (STPC.STOP.equalsIgnoreCase(action)) {
            strategyManager.stop(user.getUsername(), strategy.getStrategyId());
        }
    }

    /**
     * Acts only on a paused or pausing strategy. RESUME restarts it through strategyManager.start,
     * while NONE or any other action only logs and sets the runtime description.
     */
    private void processWhenSourceResume(BaseStrategy strategy, User user, XConfig config, boolean monitorOn, String action, String sourceName) {
        //如果监控开关关闭，则不处理
        if (!monitorOn) return;

        //如果策略已经不处于暂停或待暂停状态，则不处理
        if (!(strategy.isStrategyPaused() || strategy.isStrategyPausing())) return;

        log.info(sourceName + "重连成功，用户:" + user.getUsername() + ",策略:" + strategy.getStrategyId() + ",处理操作:" + (STPC.RESUME.equalsIgnoreCase(action) ? "恢复" : "忽略处理") + "策略");

        strategy.setRuntimeDesc(sourceName + "重连成功:" + config.getPlatformCode().toUpperCase());

        if (STPC.RESUME.equalsIgnoreCase(action)) {
            strategyManager.start(user.getUsername(), strategy.getStrategyId());
        } else if (STPC.NONE.equalsIgnoreCase(action)) {

        }
    }

    private boolean monitorOn(User user) {
        boolean on = user.getSystemProperties().getSourceStatusMonitorOn(true);
        return on;
    }

    public static SourceStatusChangeListener getSourceStatusChangeListener() {
        return sourceStatusChangeListener;
    }

    /**
     * A null argument is ignored, so the current listener is kept.
     */
    public static void setSourceStatusChangeListener(SourceStatusChangeListener sourceStatusChangeListener) {
        if (sourceStatusChangeListener == null) return;
        TSAndMSStatusMonitor.sourceStatusChangeListener = sourceStatusChangeListener;
    }
}
