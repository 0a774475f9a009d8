package com.lanlazo.stp;

import com.lanlazo.stp.biz.base.NormalFileDBInitializer;
import com.lanlazo.stp.biz.login.Account;
import com.lanlazo.stp.biz.login.LoginLogic;
import com.lanlazo.stp.biz.login.User;
import com.lanlazo.stp.biz.strategy.StrategyTemplateLogic;
import com.lanlazo.stp.cache.CacheReloadListener;
import com.lanlazo.stp.cache.CategoryCache;
import com.lanlazo.stp.cache.ExchangeRateCache;
import com.lanlazo.stp.cache.ExtCategoryLoader;
import com.lanlazo.stp.cache.HolidayCache;
import com.lanlazo.stp.cache.SystemPropertiesCache;
import com.lanlazo.stp.market.MDSFactory;
import com.lanlazo.stp.market.SocketMDSFactory;
import com.lanlazo.stp.monitor.LongTermMonitor;
import com.lanlazo.stp.monitor.MemoryMonitor;
import com.lanlazo.stp.monitor.OpenCloseTimeMonitor;
import com.lanlazo.stp.monitor.OrderCancelRiskMonitor;
import com.lanlazo.stp.monitor.OrderResponseMonitor;
import com.lanlazo.stp.monitor.SerializableMonitor;
import com.lanlazo.stp.monitor.StatusCtrlMonitor;
import com.lanlazo.stp.monitor.StyDeserialMachine;
import com.lanlazo.stp.monitor.TSAndMSStatusMonitor;
import com.lanlazo.stp.monitor.TopMonitor;
import com.lanlazo.stp.strategy.CustomStrategyLoader;
import com.lanlazo.stp.strategy.StrategyManagerImpl;
import com.lanlazo.stp.trader.SocketTraderFactory;
import com.lanlazo.stp.trader.TraderFactory;
import com.lanlazo.stp.util.Scheduler;

import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Starts the engine. The order follows the static initialisers: the database first, because most
 * caches read it when their class initialises; the rates before the categories, which look up each
 * currency's rate to CNY; the factories and the status listener before the logins.
 */
public class Main {
    private static final Log log = LogFactory.getLog(Main.class);

    private static TraderFactory traderFactory;
    private static MDSFactory mdsFactory;
    private static StrategyManagerImpl strategyManager;
    private static CacheReloadListener cacheReloadListener;

    /**
     * Boots the engine and returns; its work goes on in its threads and on the Scheduler. A login
     * that fails is recorded in AccountStatusContext and the start goes on.
     */
    public static void start() throws Throwable {
        new NormalFileDBInitializer().installAndUpgrade();

        // Each cache loads itself when its class initialises.
        initialise(ExchangeRateCache.class, CategoryCache.class, HolidayCache.class,
                SystemPropertiesCache.class);
        ExtCategoryLoader.load();

        // Without a listener a status change throws inside a scheduled task.
        AccountStatusContext.setStatusChangeListener(new LogStatusListener());
        traderFactory = SocketTraderFactory.getInstance();
        mdsFactory = SocketMDSFactory.getInstance();

        List<Account> accounts = new LoginLogic().findAccounts();
        STPU.loginTsAndMsIgnoreException(traderFactory, mdsFactory, accounts);

        // 5. The strategy manager, then the custom strategy templates.
        strategyManager = new StrategyManagerImpl(mdsFactory, traderFactory);
        CustomStrategyLoader loader = new CustomStrategyLoader();
        loader.backEncryptedStrategyTemplateToBorn();
        loader.removeAllInvalid();
        loader.loadAllIgnoreExistent(new HashMap<String, User>());
        new StrategyTemplateLogic().findAllStrategyTemplates();

        // 6. The strategies serialized before the last stop, then the monitors and the cache reload.
        SerializableMonitor serializableMonitor = SerializableMonitor.getInstance();
        serializableMonitor.setStrategyManager(strategyManager);
        new StyDeserialMachine(strategyManager).restoreAll();
        schedule(serializableMonitor, 5000);
        schedule(new TSAndMSStatusMonitor(strategyManager), 1000);
        schedule(new OpenCloseTimeMonitor(strategyManager), 1000);
        schedule(new OrderCancelRiskMonitor(strategyManager), 1000);
        schedule(new OrderResponseMonitor(strategyManager), 1000);
        schedule(new StatusCtrlMonitor(strategyManager, traderFactory, mdsFactory), 1000);
        schedule(new TopMonitor(strategyManager, traderFactory, mdsFactory), 1000);
        schedule(new MemoryMonitor(strategyManager), 5000);
        schedule(new LongTermMonitor(strategyManager, traderFactory, mdsFactory), 5000);
        cacheReloadListener = new CacheReloadListener(traderFactory, mdsFactory);

        log.info("STP started, accounts=" + accounts.size());
    }

    /**
     * Starts the engine, then keeps running.
     */
    public static void main(String[] args) throws Throwable {
        start();
        Thread.currentThread().join();
    }

    public static TraderFactory getTraderFactory() {
        return traderFactory;
    }

    public static MDSFactory getMDSFactory() {
        return mdsFactory;
    }

    public static StrategyManagerImpl getStrategyManager() {
        return strategyManager;
    }

    /**
     * For whoever changes accounts, system properties or rates in the database: call its onCud
     * after the change.
     */
    public static CacheReloadListener getCacheReloadListener() {
        return cacheReloadListener;
    }

    /**
     * A run that throws would end the Scheduler's repeats, so each run's error is logged instead.
     */
    private static void schedule(final Runnable monitor, long periodMillis) {
        Scheduler.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                try {
                    monitor.run();
                } catch (Throwable e) {
                    log.warn(monitor.getClass().getSimpleName(), e);
                }
            }
        }, periodMillis);
    }

    private static void initialise(Class<?>... classes) throws ClassNotFoundException {
        for (Class<?> c : classes) {
            Class.forName(c.getName(), true, c.getClassLoader());
        }
    }

    /** Logs each status change of an account. */
    private static class LogStatusListener implements AccountStatusListener {
        private static final long serialVersionUID = 1L;

        @Override
        public void onTsStatusChange(String accountID, AccountStatus oldStatus,
                AccountStatus newStatus) {
            log.info("交易账号状态变化:" + accountID + " " + oldStatus + "->" + newStatus);
        }

        @Override
        public void onMsStatusChange(String accountID, AccountStatus oldStatus,
                AccountStatus newStatus) {
            log.info("行情账号状态变化:" + accountID + " " + oldStatus + "->" + newStatus);
        }
    }
}
