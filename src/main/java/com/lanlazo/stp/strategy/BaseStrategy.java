/*
 * Defines the common base for trading strategies. Market data, candle, order and enquiry callbacks
 * arrive from data sources and traders and are queued as events. A single run loop takes each
 * event and passes it through the synchronized processEvent, which calls the overridable hooks
 * such as processBar, processMD and processOrderDeal. Orders, cancels and positions go to the
 * TradeManager tm and the PosManager that onInit creates, and the MDBook holds latest snapshots,
 * bar series and auxiliary data. Start, pause, resume and stop change the StrategyStatus through
 * setStatus, each wrapped in pre and post hooks, and stop releases subscriptions, scheduled tasks
 * and persisted data.
 */
package com.lanlazo.stp.strategy;

import com.lanlazo.stp.annotations.In;
import com.lanlazo.stp.biz.ReportBuffer;
import com.lanlazo.stp.cache.StrategyPositionCache;
import com.lanlazo.stp.cache.StrategyPropertiesCache;
import com.lanlazo.stp.entity.CancelOrderStats;
import com.lanlazo.stp.entity.Contract;
import com.lanlazo.stp.entity.DirPosition;
import com.lanlazo.stp.entity.ErrorType;
import com.lanlazo.stp.entity.PosKey;
import com.lanlazo.stp.entity.Position;
import com.lanlazo.stp.entity.SubPosKey;
import com.lanlazo.stp.entity.Time;
import com.lanlazo.stp.entity.TimeRange;
import com.lanlazo.stp.events.DeltaListener;
import com.lanlazo.stp.events.ErrorListener;
import com.lanlazo.stp.events.MDChangeListener;
import com.lanlazo.stp.events.OrderChangeListener;
import com.lanlazo.stp.events.ParamListener;
import com.lanlazo.stp.events.StatusListener;
import com.lanlazo.stp.events.StrategyEditListener;
import com.lanlazo.stp.exception.OrderAfterForceExitException;
import com.lanlazo.stp.exception.OrderErrorException;
import com.lanlazo.stp.exception.OrderInIllegalStateException;
import com.lanlazo.stp.exception.OrderRejectiveException;
import com.lanlazo.stp.exception.OrderResultMissingException;
import com.lanlazo.stp.exception.OrderSelfDealException;
import com.lanlazo.stp.exception.STPRuntimeException;
import com.lanlazo.stp.exception.SeriesNotEnoughException;
import com.lanlazo.stp.exception.StrategyIllegalStateException;
import com.lanlazo.stp.exception.StrategyModifyException;
import com.lanlazo.stp.exception.UpperLimitException;
import com.lanlazo.stp.indicator.BarIndicator;
import com.lanlazo.stp.indicator.IndicatorManager;
import com.lanlazo.stp.indicator.MDIndicator;
import com.lanlazo.stp.market.Bar;
import com.lanlazo.stp.market.BarCycle;
import com.lanlazo.stp.market.BarSeries;
import com.lanlazo.stp.market.CandleEvent;
import com.lanlazo.stp.market.Cycle;
import com.lanlazo.stp.market.HSV;
import com.lanlazo.stp.market.HSVEvent;
import com.lanlazo.stp.market.IMPV;
import com.lanlazo.stp.market.IMPVEvent;
import com.lanlazo.stp.market.IMPVGreeks;
import com.lanlazo.stp.market.IMPVGreeksEvent;
import com.lanlazo.stp.market.ITop;
import com.lanlazo.stp.market.Level2MDBestQuantity;
import com.lanlazo.stp.market.Level2MDDealStat;
import com.lanlazo.stp.market.Level2MDOrderStat;
import com.lanlazo.stp.market.Level2MDSettlementPrice;
import com.lanlazo.stp.market.MD;
import com.lanlazo.stp.market.MDBook;
import com.lanlazo.stp.market.MDEvent;
import com.lanlazo.stp.market.MDS;
import com.lanlazo.stp.market.MDSFactory;
import com.lanlazo.stp.market.MMIMPV;
import com.lanlazo.stp.market.MMIMPVEvent;
import com.lanlazo.stp.market.OTV;
import com.lanlazo.stp.market.OTVEvent;
import com.lanlazo.stp.market.StockIndex;
import com.lanlazo.stp.market.StockIndexEvent;
import com.lanlazo.stp.market.Unit;
import com.lanlazo.stp.market.VIX;
import com.lanlazo.stp.market.VIXEvent;
import com.lanlazo.stp.market.VSML;
import com.lanlazo.stp.market.VSMLEvent;
import com.lanlazo.stp.market.XCube;
import com.lanlazo.stp.market.XCubeValue;
import com.lanlazo.stp.market.XCubeValueEvent;
import com.lanlazo.stp.monitor.OrderCancelCounter;
import com.lanlazo.stp.trader.Capital;
import com.lanlazo.stp.trader.EnquiryEvent;
import com.lanlazo.stp.trader.EnquiryResult;
import com.lanlazo.stp.trader.HandChargeMargin;
import com.lanlazo.stp.trader.OrderCancelResult;
import com.lanlazo.stp.trader.OrderDealResult;
import com.lanlazo.stp.trader.OrderErrorResult;
import com.lanlazo.stp.trader.OrderEvent;
import com.lanlazo.stp.trader.OrderRelevant;
import com.lanlazo.stp.trader.OrderResult;
import com.lanlazo.stp.trader.OrderStatusResult;
import com.lanlazo.stp.trader.Pos;
import com.lanlazo.stp.trader.TradeRouter;
import com.lanlazo.stp.trader.Trader;
import com.lanlazo.stp.trader.TraderFactory;
import com.lanlazo.stp.trader.TradingStatus;
import com.lanlazo.stp.util.LinkedBlockingMap;
import com.lanlazo.stp.util.MathUtil;
import com.lanlazo.stp.util.MessageManager;
import com.lanlazo.stp.util.QDM;
import com.lanlazo.stp.util.Scheduler;
import com.lanlazo.stp.util.Series;
import com.lanlazo.stp.util.StpLog;
import com.lanlazo.stp.util.StpLogImpl;
import com.lanlazo.stp.util.StringSeries;
import com.lanlazo.stp.util.StringUtil;
import com.lanlazo.stp.util.TimeUtil;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.logging.LogFactory;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public abstract class BaseStrategy implements IBaseStrategy {

    /**
     * Fixes the serialized form. Every transient field below is skipped on serialization, so
     * afterDeserialize must rebuild the log, the queues and the listener sets before the instance
     * is used again.
     */
    private static final long serialVersionUID = -3314992874344567651L;
    private Date createTime = new Date();
    private Date startTime;
    private Date stopTime;
    /**
     * Starts as CREATED and changes only through setStatus. setStatus notifies statusListeners
     * only when the value really changes, and both addEvent and the run loop read it to decide
     * whether to keep working.
     */
    private StrategyStatus status = StrategyStatus.CREATED;
    /**
     * Set to true inside onInit, after posManager and tm exist but before the subclass hooks run;
     * isInit reports it.
     */
    private boolean init;
    /**
     * When true, task runnables call executeTask without locking this strategy, so tasks can
     * overlap with processEvent, which synchronizes on the same instance.
     */
    private boolean tasksExecuteInParallel; // 所有任务串行执行，如果多个任务同时到达，哪个优先执行将是未知的
    /**
     * Set from an exception message in stopWhenErrorCaught and cleared to an empty string on start
     * and resume. Status listeners receive it together with each status change.
     */
    private String runtimeDesc; // 可能是运行异常或暂停异常的描述
    protected StrategyParam strategyParam; // 策略名、参数等配置信息
    /**
     * Held while a pause is still PAUSING. processEvent(OrderResult) applies it once the pause
     * completes, then resumes the strategy and clears the field.
     */
    protected StrategyParam newTempStrategy; // 暂停时收到新策略，则暂存该策略，并等待暂停完成时应用
    protected transient StpLog log = new StpLogImpl(LogFactory.getLog(BaseStrategy.class), null, true);
    // 事件队列
    private transient LinkedBlockingQueue<EventObject> events = new LinkedBlockingQueue<>();
    /**
     * Maps task ids to their futures. Every registration path checks this map to reject duplicate
     * ids, and the cancel and release methods use it to find what to stop.
     */
    private transient Map<String, ScheduledFuture<?>> scheduledFutures = new ConcurrentHashMap<>();
    /**
     * One-shot listener for the next edit. notifyEditListener calls it once and then clears it,
     * whether the call succeeds or throws.
     */
    private transient StrategyEditListener strategyEditListener; // 策略更改后通知更改结果
    private transient Set<MDChangeListener> mdChangeListeners = new LinkedHashSet<>(); // 行情被监听时的事件通知
    protected transient Set<ParamListener> paramListeners = new LinkedHashSet<>();// 参数被更改后的事件通知
    private transient Set<StatusListener> statusListeners = new LinkedHashSet<>(); // 策略状态被更改后的事件通知
    private transient Set<DeltaListener> deltaListeners = new LinkedHashSet<>(); // 仓位被更改后的事件通知
    private transient Set<ErrorListener> errorListeners = new LinkedHashSet<>(); // 运行异常时的事件通知
    private transient OutputHandler outputHandler;
    private transient TraderFactory traderFactory;
    private transient MDSFactory mdsFactory;
    private transient MessageManager messageManager;
    /**
     * The last snapshot that was not special; it is set in onMD before validation, so an invalid
     * but non-special MD still replaces it.
     */
    MD lastMD;
    /**
     * Fed with the contract code and timestamp of every valid MD in processEvent(MD); errors from
     * it are logged and do not stop MD processing.
     */
    private TradingStatusTrigger trigger = new TradingStatusTrigger(this);
    private boolean autoPauseByLimit = true;
    /**
     * Records each subMD subscription with its quota config, so that unsubAllMD can remove exactly
     * those listeners later.
     */
    private final List<SubMDRecord> subMDRecords = new ArrayList<>();
    private Cycle serializableCycle;
    private OutputManager outputManager = new OutputManager(this);
    private AutoCancelTask task = new AutoCancelTask(this);
    /**
     * Every bar cycle the strategy needs, including cycles pulled in only by indicators.
     * unsubAllQuotas walks this list to remove candle listeners.
     */
    private List<BarCycle> barCycles = new ArrayList<>();
    /**
     * XCube indicator names, stored upper-case and without duplicates; unsubAllQuotas removes one
     * listener per contract and name pair.
     */
    private List<String> xcubeIndicators = new ArrayList<>();
    /**
     * The subset of cycles whose bars reach processBar and processBarInside. A cycle imported only
     * for an indicator is absent here, so its bars update the series and indicators but call no
     * bar hook.
     */
    private Set<BarCycle> processBarCycles = new LinkedHashSet<>();
    /**
     * Set by processEvent(EventObject) to the kind of event being dispatched, and reset to null
     * when the dispatch ends, so hooks can tell which path called them.
     */
    protected EventType processingEvent;
    /**
     * Holds the bar only during the inside-bar stage of a candle event; it is nulled before the
     * finished-bar hooks run.
     */
    protected Bar processingBar;
    /**
     * Holds the first MD seen per contract, so getDirMarketPrice can block until a quote exists
     * instead of failing at once.
     */
    private LinkedBlockingMap<String, MD> blockingMDs = new LinkedBlockingMap<>();
    private MDBook mdBook = new MDBook();
    private SystemPropertiesController spc;
    /**
     * Keyed by the concrete class's simple name. onInit loads the values, saveData and removeData
     * change them, and release writes them back.
     */
    private StrategyPropertiesCache ipc = new StrategyPropertiesCache(getClass().getSimpleName());
    private IndicatorManager indicatorManager = new IndicatorManager();
    private Thread hisCandleThr;
    /**
     * When true, finished bars that are not the latest in MDBook, or that are history bars, are
     * updated into series and indicators but skip processBar.
     */
    private boolean processLatestBarOnly = true;
    private boolean processLatestMDOnly = true;
    private boolean processManualOrdersOnly = true;
    /**
     * Set by run just before it stops the strategy on an unhandled error, and read back through
     * occuredException.
     */
    private Throwable occuredException;
    /**
     * Read by callbackMD. While PAUSED, bar and MD hooks run only if this is true; order results
     * are rejected while paused whatever this says.
     */
    private boolean invokeProcessInPaused;
    /**
     * Not transient, but afterDeserialize replaces it and abortedMs with empty concurrent maps.
     * External code reads and replaces both through the getters and setters.
     */
    private Map<String, TradeConfig> abortedTs = new ConcurrentHashMap<>();
    private Map<String, QuotaConfig> abortedMs = new ConcurrentHashMap<>();
    private XCube xcube;
    /**
     * Per-instance counter behind nextID. incrementAndGet keeps ids unique when tasks and the
     * event thread call nextID at the same time.
     */
    private final AtomicLong ID_SEED = new AtomicLong();
    /**
     * Error ids that the run loop skips when an OrderErrorException arrives, instead of stopping
     * the strategy. Filled through addIgnoreError.
     */
    private Set<String> ignoreErrors = new HashSet<>();
    /**
     * Free-form settings read across the class, for example validate.md, order.router,
     * query.history, release.finished.order, position.sn and cancel.order.before.close.
     */
    protected Props props = new Props();
    private TradeManager tm;
    protected PosManager posManager;
    private transient StrategyManager strategyManager;

    /**
     * Leaves strategyParam null. setParam must supply it before getParam, toString,
     * getContractCodes or onInit are used, because all of them read it.
     */
    public BaseStrategy() {
    }

    @Override
    public TradeManager getTradeManager() {
        return tm;
    }

    @Override
    public void setTradeManager(TradeManager tradeManager) {
        this.tm = tradeManager;
    }

    @Override
    public void setStrategyManager(StrategyManager strategyManager) {
        this.strategyManager = strategyManager;
    }

    /**
     * Logs the change and stores it in props. Values read in onInit, such as order.router, only
     * take effect if they are set before that point or inside initialize.
     */
    @Override
    public void setProperty(String key, Object value) {
        log.info("设置property:" + key + "=" + value);
        this.props.set(key, value);
    }

    @Override
    public Props getProperties() {
        return props;
    }

    /**
     * Expands each ErrorType into its error ids and adds them through the String overload, so both
     * forms end in the same ignoreErrors set.
     */
    @Override
    public void addIgnoreError(ErrorType... errorTypes) {
        for (ErrorType errorType : errorTypes) {
            addIgnoreError(errorType.getErrorIDs());
        }
    }

    /**
     * Ids already present are absorbed by the set. Each added id is checked later by ignoreErrorID
     * in the run loop.
     */
    @Override
    public void addIgnoreError(String... errorIDs) {
        for (String errorID : errorIDs) {
            log.info("设置忽略错误:" + errorID);
            ignoreErrors.add(errorID);
        }
    }

    /**
     * @param useSpecialMD ({@code true} - 使用不合法的行情，{@code false} - 使用合法行情，默认:{@code false})
     */
    @Deprecated
    public void setUseInitMD(boolean useSpecialMD) {
        // The flag is inverted on the way in: true stores validate.md=false, so acceptMD then lets
        // every MD through, valid or not.
        setProperty("validate.md", !useSpecialMD);
    }

    /**
     * Stores the parameter object directly. Everything else, including tm and posManager, is still
     * null until onInit runs.
     */
    public BaseStrategy(StrategyParam strategyParam) {
        super();
        this.strategyParam = strategyParam;
    }

    public Thread getHisCandleThr() {
        return hisCandleThr;
    }

    /**
     * A previous history thread that is still alive is interrupted before being replaced, so at
     * most one referenced history thread keeps running.
     */
    public void setHisCandleThr(Thread hisCandleThr) {
        if (this.hisCandleThr != null && this.hisCandleThr.isAlive()) {
            this.hisCandleThr.interrupt();
        }
        this.hisCandleThr = hisCandleThr;
    }

    /**
     * Starts the stored thread. Calling it twice on the same Thread object throws
     * IllegalThreadStateException, so it must be paired with a fresh setHisCandleThr.
     */
    public void startHCThr() {
        if (this.hisCandleThr != null) {
            this.hisCandleThr.start();
        }
    }

    /**
     * Interrupts and forgets the thread. Interruption is only a request; the thread's own code
     * decides when it ends.
     */
    public void stopHCThr() {
        if (this.hisCandleThr != null) {
            this.hisCandleThr.interrupt();
        }
        this.hisCandleThr = null;
    }

    /**
     * Undoes subscriptions in five steps: contract quotes, option underlyings, candles, enquiries
     * and XCube indicators. Each step has its own try block, so a failure is logged and the later
     * steps still run. In step one the try is per contract, so one bad contract does not stop the
     * rest.
     */
    public void unsubAllQuotas() {
        MDSFactory mdsFactory = getMDSFactory();
        ContractConfig config = getParam().getContractConfig();
        Map<String, MDS> underMap = new LinkedHashMap<>();
        // 1、取消订阅期货行情
        for (String contractCode : getContractCodes()) {
            try {
                QuotaConfig quotaConfig = config.getQuotaConfigByContractCode(contractCode);
                MDS mds = mdsFactory.getMDS(quotaConfig.getPlatformCode(), quotaConfig.getBrokerName(),
                        quotaConfig.getAccountID());
                mds.removeMDListener(this, contractCode);
                // 收集期权标的信息
                Contract cont = Contract.valueOf(contractCode);
                if (cont.getOption() != null) {
                    // Only the first MDS seen for an underlying is kept. If two options share an
                    // underlying, the listener is removed once, from the first option's source.
                    MDS v = underMap.get(cont.getOption().getUnderlying());
                    if (v == null) {
                        underMap.put(cont.getOption().getUnderlying(), mds);
                    }
                }
            } catch (Throwable e) {
                log.warn(null, e);
            }
        }
        // 2、取消期权标的行情
        try {
            log.info("取消订阅标的行情");
            for (Map.Entry<String, MDS> entry : underMap.entrySet()) {
                entry.getValue().removeMDListener(this, entry.getKey());
            }
        } catch (Throwable e) {
            log.warn(null, e);
        }
        // 3、取消订阅期货K线
        try {
            // Looks up the quota config by each cycle's own contract code, so cycles on contracts
            // outside getContractCodes are also handled if a config exists.
            for (BarCycle barCycle : getBarCycles()) {
                String contractCode = barCycle.getContractCode();
                QuotaConfig quotaConfig = config.getQuotaConfigByContractCode(contractCode);
                MDS ms = mdsFactory.getMDS(quotaConfig.getPlatformCode(),
                        quotaConfig.getBrokerName(),
                        quotaConfig.getAccountID());
                ms.removeCandleListener(barCycle, this);
            }
        } catch (Throwable e) {
            log.warn(null, e);
        }
        // 4、取消报价订阅
        try {
            // Runs even when no enquiry was subscribed; if tm is still null, the resulting
            // exception is caught and logged like any other step's failure.
            tm.unsubAllEnquiry();
        } catch (Throwable e) {
            log.warn(null, e);
        }
        // 5、取消XCube指标
        try {
            // Without an XCube set there is nothing to remove; otherwise every contract and
            // indicator pair is removed, matching how they were subscribed.
            if (xcube != null) {
                for (String contractCode : getContractCodes()) {
                    for (String indicatorName : xcubeIndicators) {
                        xcube.removeXCubeListener(this, contractCode, indicatorName);
                    }
                }
            }
        } catch (Throwable e) {
            log.warn(null, e);
        }
    }

    public void setXCube(XCube xcube) {
        this.xcube = xcube;
    }

    /**
     * Passes the exit time straight to tm, so it must be called after onInit has created tm.
     */
    @Override
    public void setExitOnClose(Time exitTime) {
        tm.setExitTime(exitTime);
    }

    @Override
    public Throwable occuredException() {
        return occuredException;
    }

    /**
     * @deprecated use {@link Props#set(String, Object)} instead
     */
    @Override
    @Deprecated
    public void setAutoStartTime(Time autoStartTime) {
        setProperty("auto.start.time", autoStartTime);
    }

    @Override
    public void setInvokeProcessInPaused(boolean invokeProcessInPaused) {
        log.info("设置暂停时是否回调:" + invokeProcessInPaused);
        this.invokeProcessInPaused = invokeProcessInPaused;
    }

    /**
     * Returns null when auto.start.time was never set; the deprecated setAutoStartTime writes the
     * same key.
     */
    public Time getAutoStartTime() {
        return props.getTime("auto.start.time", null);
    }

    public boolean isInvokeProcessInPaused() {
        return invokeProcessInPaused;
    }

    /**
     * 重写该方法，并守护普通消息推送线程，不得暂停线程等操作
     */
    @Override
    public Object processCmd(String cmd) {
        return "ok";
    }

    /**
     * Rebuilds state that is transient or must not survive serialization: a fresh logger named
     * after toString, tm's log, its order listeners and its Twap, the outputManager back
     * reference, the queues and all listener sets. Listeners registered before serialization are
     * not restored; the new sets start empty.
     */
    @Override
    public void afterDeserialize() {
        log = new StpLogImpl(LogFactory.getLog(BaseStrategy.class), null, true);
        log.setLog(LogFactory.getLog(toString()));
        this.tm.log = log;
        this.tm.orderChangeListeners = new LinkedHashSet<>();
        this.tm.twap = new com.lanlazo.stp.strategy.twap.Twap(this);
        outputManager.setStrategy(this);
        scheduledFutures = new ConcurrentHashMap<>();
        events = new LinkedBlockingQueue<>();
        mdChangeListeners = new LinkedHashSet<>();
        paramListeners = new LinkedHashSet<>();
        statusListeners = new LinkedHashSet<>();
        deltaListeners = new LinkedHashSet<>();
        errorListeners = new LinkedHashSet<>();
        // abortedTs and abortedMs are serialized but still reset to empty maps here, so their
        // contents are dropped on restore.
        abortedTs = new ConcurrentHashMap<>();
        abortedMs = new ConcurrentHashMap<>();
    }

    /**
     * Sets up runtime state in a fixed order. The logger is renamed first, then posManager and tm
     * are created, the MDBook is cleared and init is marked. Positions are loaded next when the
     * strategy has contracts and auto-subscription is on. After that the indicator manager gets
     * the MDBook, saved params are loaded, and the subclass hooks run. tm and posManager must
     * exist before initPositions and the hooks, because those call position and trading methods.
     */
    @Override
    public void onInit() {
        this.log.setLog(LogFactory.getLog(this.toString()));
        this.posManager = new PosManager();
        this.tm = new TradeManager(this);
        this.mdBook.clearAllMD();
        this.init = true;
        // 在自动订阅时，进行持仓的加载
        if (this.getContractCodes() != null && this.getContractCodes().size() > 0 &&
                strategyParam.getContractConfig().isAutoSub()) {
            // Passes the strategy's own position map, which the subclass may fill; the base
            // initPositions does nothing.
            this.initPositions(this.strategyParam, this.posManager.getPositions());
        }
        this.indicatorManager.setMDBook(this.mdBook);
        this.ipc.loadParams();
        // A null contract list becomes an empty array, so the subclass hooks below always receive
        // a non-null argument.
        String[] contractCodes = getContractCodes() == null ? new String[0] : getContractCodes().toArray(new String[0]);
        // initialize()和setBarCycles()必须首先被调用，便于及时处理business code抛出的异常
        initialize(contractCodes);
        // Runs after initialize, so a cycle imported in initialize and a cycle from setBarCycles
        // end up in the same lists, with duplicates removed by equality.
        setBarCycles(contractCodes);
        setIndicators(contractCodes);
        setRmcIndicator();
        setXCubeIndicators(contractCodes);
        // Checked after the subclass hooks, so initialize can enable order.router through
        // setProperty and still have global positions set up here.
        if (this.props.getBoolean("order.router", false)) {
            this.tm.initGlobalPos();
        }

    }

    /**
     * Uses the contract's first bound trade config as the account, so with several accounts only
     * one is counted.
     */
    public int getGlobalHangingVol(String contractCode, int positionDirection, int offset) {
        String accountID = getBindAccountID(contractCode);
        return posManager.getGlobalHangingVol(accountID, contractCode, positionDirection, offset);
    }

    public int getGlobalHangingVol(String accountID, String contractCode, int positionDirection, int offset) {
        return posManager.getGlobalHangingVol(accountID, contractCode, positionDirection, offset);
    }

    /**
     * Like the global version, but reads the strategy's own hanging volumes that loadPosition
     * fills only for accepted positions.
     */
    public int getHangingVol(String contractCode, int positionDirection, int offset) {
        String accountID = getBindAccountID(contractCode);
        return posManager.getHangingVol(accountID, contractCode, positionDirection, offset);
    }

    public int getHangingVol(String accountID, String contractCode, int positionDirection, int offset) {
        return posManager.getHangingVol(accountID, contractCode, positionDirection, offset);
    }

    /**
     * 根据报单的价格，查询该等价位和比该等价位更优的报单总量
     */
    public int getGlobalHangingVolByPrice(String accountID, String contractCode, double price, int direction) {
        // Sums the remaining volume of this account's unfinished orders on the contract and side
        // whose price is equal or better. Buy, direction 1, price 100: orders at 101 count because
        // 101 > 100, and orders at 99 do not. Sell, direction -1, price 100: an order at 99 counts
        // because -99 > -100. Multiplying by direction lets one comparison serve both sides.
        int vol = 0;
        for (OrderRelevant orderRelevant : this.tm.getGlobalUnfinishedOrders().values()) {
            boolean account = orderRelevant.getAccountID().equals(accountID);
            boolean cont = orderRelevant.getContractCode().equals(contractCode);
            boolean d = (orderRelevant.getDirection() == direction);
            if (account && cont && d) {
                // Equality is checked on its own because direction * price > direction * price is
                // false for the same price, and same-price orders must be included.
                if (direction * orderRelevant.getInputPrice() > direction * price ||
                        orderRelevant.getInputPrice() == price) {
                    vol += orderRelevant.getRemainderVol();
                }
            }
        }
        return vol;
    }

    public int getGlobalExitUpperLimitVol(String contractCode, int positionDirection) {
        String accountID = getBindAccountID(contractCode);
        return getGlobalExitUpperLimitVol(accountID, contractCode, positionDirection);
    }

    /**
     * Reads the account's global position volume and subtracts the global exit hanging volume,
     * which is queried with offset -1.
     */
    public int getGlobalExitUpperLimitVol(String accountID, String contractCode, int positionDirection) {
        // 可平仓上限等于持仓量 – 平仓挂单量
        int pos = getGlobalDirPositionVolByAccountID(accountID, contractCode, positionDirection);
        int handVol = getGlobalHangingVol(accountID, contractCode, positionDirection, -1);
        // Example: 10 lots held and 3 lots already pending exit leave 7. The result is not
        // clamped, so it goes negative if pending exits exceed the position.
        return pos - handVol;
    }

    public int getExitUpperLimitVol(String contractCode, int positionDirection) {
        String accountID = getBindAccountID(contractCode);
        return getExitUpperLimitVol(accountID, contractCode, positionDirection);
    }

    /**
     * Same calculation as the global form, but on the strategy's own position and its own hanging
     * exit volume.
     */
    public int getExitUpperLimitVol(String accountID, String contractCode, int positionDirection) {
        // 可平仓上限等于持仓量 – 平仓挂单量
        int pos = getDirPositionVolByAccountID(accountID, contractCode, positionDirection);
        int handVol = getHangingVol(accountID, contractCode, positionDirection, -1);
        return pos - handVol;
    }

    /**
     * Resolves the data source from the first bound trade account, so the ranking comes from that
     * account's quota source only.
     */
    public Set<String> getTopConts(String category, int num) {
        String accountID = getBindAccountID(0);
        QuotaConfig config = getParam().getContractConfig().getQuotaConfigByAccountID(accountID);
        if (config != null) {
            MDS mds = _getMDS(config);
            Set<String> set = mds.getITop().getTopContracts(category, num);
            return set;
        } else {
            throw new IllegalArgumentException("未找到行情源:" + accountID);
        }
    }

    /**
     * Builds a Position from a broker Pos. Entry volume and current volume both equal the total,
     * and the total entry price is average price times total, so 500 lots at 10 give 5000.
     */
    private Position createPositionByPos(Pos obj, String accountID) {
        Contract cont = Contract.valueOf(obj.getContractCode());
        Position pos = new Position(cont, obj.getDirection(), accountID);
        pos.setCurrentVol(obj.getTotalVol());
        pos.setYesterdayVol(obj.getYesterdayVol());
        pos.setTodayVol(obj.getTodayVol());
        pos.setEntryVol(obj.getTotalVol());
        pos.setPositionAvgPrice(obj.getPosAvgPrice());
        pos.setPositionAvgPriceSliding(obj.getPosAvgPrice());
        pos.setTotalEntryPrice(obj.getPosAvgPrice() * obj.getTotalVol());
        // 对于股票，只有昨持仓才能全部作为成交持仓
        if (cont.isStock()) {
            // Example: a stock with 500 total and 300 from yesterday records a deal entry of 300
            // at the average price; a future with the same numbers records 500.
            pos.addDealEntry(obj.getPosAvgPrice(), obj.getYesterdayVol());
        } else {
            pos.addDealEntry(obj.getPosAvgPrice(), obj.getTotalVol());
        }
        return pos;
    }

    /**
     * 获取账户该合约已经撤单的个数
     */
    public int getGlobalCancelNum(String accountID, String contractCode) {
        // The platform code comes from the live trader when there is one, otherwise from the
        // account's quota config. With neither, the count stays 0 and OrderCancelCounter is never
        // queried.
        int num = 0;
        Trader trader = getTrader(accountID);
        String platformCode;
        if (trader == null) {
            QuotaConfig config = getParam().getContractConfig().getQuotaConfigByAccountID(accountID);
            platformCode = (config == null) ? null : config.getPlatformCode();
        } else {
            platformCode = trader.getPlatformCode();
        }

        if (platformCode != null) {
            num = OrderCancelCounter.getGlobalCancelNum(platformCode, accountID, contractCode);
        }
        return num;
    }

    public HandChargeMargin getContMargin(String accountID, String contractCode) {
        return tm.getContMargin(accountID, contractCode);
    }

    /**
     * Lists the strategies of the same user from strategyManager and skips this one by id;
     * strategyManager must have been set first.
     */
    public List<IBaseStrategy> getOtherStrategies() {
        List<IBaseStrategy> strategies = new ArrayList<>();
        for (IBaseStrategy strategy : strategyManager.findByUser(getParam().getUserName())) {
            if (strategy.getStrategyId().equals(this.getStrategyId())) {
                continue;
            }
            strategies.add(strategy);
        }
        return strategies;
    }

    /**
     * Queries positions through tm's trader for the account and converts them, without touching
     * posManager; the empty first argument is passed through to queryPosition as is.
     */
    public List<Position> queryPosition(String accountID) {
        Trader trader = tm.getTrader(accountID);
        List<Pos> posList = trader.queryPosition("", accountID);

        List<Position> result = new ArrayList<>();
        if (posList != null) {
            for (Pos obj : posList) {
                // Contracts for which Contract.isEac is true are skipped here and in loadPosition
                // alike.
                if (Contract.isEac(obj.getContractCode())) {
                    continue;
                }
                Position pos = this.createPositionByPos(obj, accountID);
                result.add(pos);
            }
        }
        return result;
    }

    @Deprecated
    public void loadGlobalPosition(String accountID) {
    }

    /**
     * 加载初始仓位
     */
    public void loadPosition(String accountID) {
        // Replaces, rather than merges, the account's positions in posManager. The global
        // positions for the account are removed first, so calling this again reloads from the
        // broker.
        log.info("账号持仓加载:" + accountID);
        Trader trader = tm.getTrader(accountID);
        List<Pos> posList = trader.queryPosition("", accountID);
        // Clears only the global side. The strategy side is added through addPosition, which goes
        // to posManager.addPos and is not cleared here.
        posManager.removeGlobalPos(accountID);
        if (posList == null || posList.size() == 0) {
            log.warn("持仓加载为空:" + accountID);
        } else {
            for (Pos obj : posList) {
                if (Contract.isEac(obj.getContractCode())) {
                    continue;
                }
                // 加载全局仓位
                Position pos = this.createPositionByPos(obj, accountID);
                posManager.addGlobalPos(pos);
                // 加载悬挂量
                posManager.setGlobalHangingVol(accountID, pos.getContract().getContractCode(),
                        pos.getPositionDirection(), obj.getEntryHangingVol(), obj.getExitHangingVol());

                // A second Position is built from the same Pos, so the strategy copy and the
                // global copy are separate objects and changes to one do not show up in the other.
                Position pos_ = this.createPositionByPos(obj, accountID);
                // The acceptPosition filter applies only to the strategy's own positions; the
                // global position and its hanging volumes are always recorded.
                boolean accept = this.acceptPosition(pos_);
                if (accept) {
                    this.addPosition(pos_);
                    posManager.setHangingVol(accountID, pos_.getContract().getContractCode(),
                            pos_.getPositionDirection(), obj.getEntryHangingVol(), obj.getExitHangingVol());
                }
            }
        }
    }

    /**
     * 加载本地仓位
     */
    public void loadLocalPosition(String positionCode) {
        // Does nothing for a null or empty code. saveLocalPosition writes the same two files under
        // the code stored in position.sn.
        if (positionCode == null || positionCode.equals("")) {
            return;
        } else {
            StrategyPositionCache spc = new StrategyPositionCache();
            spc.loadPositionByFile("positions", positionCode, this.posManager);
            spc.loadPositionByFile("subPositions", positionCode, this.posManager);
        }
    }

    /**
     * @param pos
     * @return true - 接受当前仓位（默认），false - 丢弃当前仓位
     */
    public boolean acceptPosition(Position pos) {
        return true;
    }

    /**
     * Called first by onInit with the configured contracts; an exception here stops onInit before
     * bar cycles or indicators are set.
     */
    public abstract void initialize(String[] contractCodes);

    /**
     * Called by onInit right after initialize. Cycles are normally added here through
     * importBarCycle so they reach processBar.
     */
    public abstract void setBarCycles(String[] contractCodes);

    /**
     * @deprecated use {@link #setXCubeIndicators}
     */
    @Deprecated
    public void setRmcIndicator() {
    }

    /**
     * @deprecated use {@link #importXCubeIndicator(String)}
     */
    @Deprecated
    public void setXCubeIndicators(String[] contractCodes) {
    }

    /**
     * Called by onInit after setBarCycles; indicator imports here go through the import methods,
     * which add their cycles to barCycles.
     */
    public abstract void setIndicators(String[] contractCodes);

    /**
     * Returning false skips both processBar and postProcessBar for this bar.
     */
    public boolean preProcessBar(Bar bar, BarSeries barSeries) {
        return true;
    }

    /**
     * Runs for finished bars of cycles in processBarCycles, after the bar is added to the series
     * and the indicators are updated.
     */
    public abstract void processBar(Bar bar, BarSeries barSeries);

    public void postProcessBar(Bar bar, BarSeries barSeries) {
    }

    /**
     * The inside hooks run on every candle update of a processed cycle, finished or not, with the
     * inside series that includes partial bars.
     */
    public boolean preProcessBarInside(Bar bar, BarSeries barSeries) {
        return true;
    }

    public void processBarInside(Bar bar, BarSeries barSeries) {
    }

    public void postProcessBarInside(Bar bar, BarSeries barSeries) {
    }

    /**
     * Rejects a null indicator up front, so the lookup below never receives a null cycle.
     */
    public BarSeries getBarSeries(BarIndicator indicator) {
        if (indicator == null) {
            throw new NullPointerException();
        }
        return mdBook.getBarSeries(indicator.getBarCycle());
    }

    public BarSeries getBarSeries(BarCycle barCycle) {
        if (barCycle == null) {
            throw new NullPointerException();
        }
        return mdBook.getBarSeries(barCycle);
    }

    /**
     * 根据周期获取对应的K线序列
     */
    public BarSeries getBarSeries(String contractCode, Unit unit, int num) {
        // Null contract or unit fail fast; num is passed to the MDBook unchecked.
        if (contractCode == null || unit == null)
            throw new NullPointerException();
        else
            return mdBook.getBarSeries(contractCode, unit, num);
    }

    /**
     * Returns the live list, so changes made by the caller affect unsubscription and the indicator
     * cycles.
     */
    public List<BarCycle> getBarCycles() {
        return barCycles;
    }

    public List<String> getXCubeIndicators() {
        return xcubeIndicators;
    }

    /**
     * 依据索引位置获取BarCycle，索引始于0
     */
    public BarCycle getBarCycle(int index) {
        // Accepts indexes 0 to size-1. With two cycles, index 2 or -1 throws
        // IllegalArgumentException.
        if (barCycles.size() > index && index >= 0) {
            return barCycles.get(index);
        } else
            throw new IllegalArgumentException("未找到K线周期，索引:" + index);
    }

    /**
     * Cycle.valueOf parses the name; the overloads differ only in how the BarCycle is built.
     */
    public BarCycle importBarCycle(String contractCode, String cycleName) {
        return importBarCycle(new BarCycle(contractCode, Cycle.valueOf(cycleName)));
    }

    public BarCycle importBarCycle(String contractCode, Cycle cycle) {
        return importBarCycle(new BarCycle(contractCode, cycle));
    }

    public BarCycle importBarCycle(String contractCode, Unit unit, int num) {
        return importBarCycle(new BarCycle(contractCode, unit, num));
    }

    /**
     * Adds the cycle to barCycles and processBarCycles and returns the instance already stored
     * when an equal one exists, so callers share the object the framework keeps.
     */
    public BarCycle importBarCycle(BarCycle barCycle) {
        if (barCycle == null) {
            throw new NullPointerException();
        }
        importBarCycleInAll(barCycle);
        // processBarCycles is a LinkedHashSet, but an equal cycle is searched for by hand so that
        // the stored instance is returned, not the argument.
        for (BarCycle obj : processBarCycles) {
            if (obj.equals(barCycle)) {
                return obj;
            }
        }
        processBarCycles.add(barCycle);
        return barCycle;
    }

    /**
     * Touches only barCycles, which keeps indicator-only cycles subscribed without adding them to
     * processBarCycles.
     */
    private BarCycle importBarCycleInAll(BarCycle barCycle) {
        if (barCycle == null) {
            throw new NullPointerException();
        }
        for (BarCycle obj : barCycles) {
            if (obj.equals(barCycle)) {
                return obj;
            }
        }
        barCycles.add(barCycle);
        return barCycle;
    }

    /**
     * @param indicatorName RMC
     * @see #importXCubeIndicator(String)
     * @deprecated
     */
    @Deprecated
    public String importRmcIndicator(String indicatorName) {
        // Delegates to importXCubeIndicator, so names are stored upper-case.
        return importXCubeIndicator(indicatorName);
    }

    /**
     * Compares after upper-casing, so "rmc" and "RMC" give one entry, and the stored upper-case
     * name is returned either way.
     */
    public String importXCubeIndicator(String indicatorName) {
        if (indicatorName == null) {
            throw new NullPointerException();
        }
        String upperIndicator = indicatorName.toUpperCase();
        for (String obj : xcubeIndicators) {
            if (obj.equals(upperIndicator)) {
                return obj;
            }
        }
        xcubeIndicators.add(upperIndicator);
        return upperIndicator;
    }

    /**
     * Hands the strategy logger to the indicator before the IndicatorManager registers it for the
     * given contracts.
     */
    public MDIndicator importIndicator(MDIndicator indicator, String... contractCodes) {
        indicator.setLog(this.getLog());
        return this.indicatorManager.addIndicator(indicator, contractCodes);
    }

    public BarIndicator importIndicator(BarIndicator indicator, String contractCode, String cycleName) {
        return importIndicator(indicator, new BarCycle(contractCode, Cycle.valueOf(cycleName)));
    }

    public BarIndicator importIndicator(BarIndicator indicator, String contractCode, Cycle cycle) {
        return importIndicator(indicator, new BarCycle(contractCode, cycle));
    }

    public BarIndicator importIndicator(BarIndicator indicator, String contractCode, Unit unit, int num) {
        return importIndicator(indicator, new BarCycle(contractCode, unit, num));
    }

    /**
     * The indicator's cycle is added only to barCycles, so it is fed by candles but does not turn
     * on processBar. It is bound to the stored equal cycle instance.
     */
    public BarIndicator importIndicator(BarIndicator indicator, BarCycle barCycle) {
        BarCycle oldBarCycle = importBarCycleInAll(barCycle);
        indicator.setLog(this.getLog());
        return this.indicatorManager.addIndicator(indicator, oldBarCycle);
    }

    public BarIndicator importIndicator(BarIndicator indicator, String contractCode, String cycleName, boolean inside) {
        return importIndicator(indicator, new BarCycle(contractCode, Cycle.valueOf(cycleName)), inside);
    }

    public BarIndicator importIndicator(BarIndicator indicator, String contractCode, Cycle cycle, boolean inside) {
        return importIndicator(indicator, new BarCycle(contractCode, cycle), inside);
    }

    public BarIndicator importIndicator(BarIndicator indicator, String contractCode, Unit unit, int num, boolean inside) {
        return importIndicator(indicator, new BarCycle(contractCode, unit, num), inside);
    }

    /**
     * inside=true registers the indicator for per-update inside-bar updates; false gives the same
     * result as the non-inside overload.
     */
    public BarIndicator importIndicator(BarIndicator indicator, BarCycle barCycle, boolean inside) {
        BarCycle oldBarCycle = importBarCycleInAll(barCycle);
        indicator.setLog(this.getLog());
        if (inside) {
            return this.indicatorManager.addIndicatorInside(indicator, oldBarCycle);
        } else {
            return this.indicatorManager.addIndicator(indicator, oldBarCycle);
        }
    }

    /**
     * Read by preProcessEvent(Bar) to decide whether older or history bars reach processBar.
     */
    public boolean isProcessLatestBarOnly() {
        return processLatestBarOnly;
    }

    public void setProcessLatestBarOnly(boolean processLatestBarOnly) {
        this.processLatestBarOnly = processLatestBarOnly;
    }

    public boolean isProcessLatestMDOnly() {
        return processLatestMDOnly;
    }

    public void setProcessLatestMDOnly(boolean processLatestMDOnly) {
        this.processLatestMDOnly = processLatestMDOnly;
    }

    public void setProcessManualOrdersOnly(boolean processManualOrdersOnly) {
        this.processManualOrdersOnly = processManualOrdersOnly;
    }

    public boolean isProcessManualOrdersOnly() {
        return processManualOrdersOnly;
    }

    /**
     * Public entry used by preProcessEvent(MD) and by callers outside; it forwards straight to the
     * IndicatorManager.
     */
    public final void _updateIndicators(MD md) {
        indicatorManager.updateIndicators(md);
    }

    /**
     * 试探性地添加到K线序列，且该行情已走完时才更新指标
     */
    public void _tryAddBarIn2SeriesAndTryUpdateIndicators(Bar bar) {
        // An unfinished bar only replaces the partial entry in the inside series; once finished it
        // is also appended to the full series and fed to the bar indicators.
        mdBook.addBarInSeriesInside(bar);
        if (bar.isFinished()) {
            mdBook.addBarInSeries(bar);
            _updateIndicators(bar);
        }
    }

    /**
     * 添加到K线序列
     */
    public void _addBarInSeries(Bar bar) {
        // Same series handling without updating indicators. processEvent(EventObject) uses this
        // because preProcessEvent(Bar) updates the indicators later, and doing both would count
        // the bar twice.
        mdBook.addBarInSeriesInside(bar);
        if (bar.isFinished()) {
            mdBook.addBarInSeries(bar);
        }
    }

    /**
     * Fed only with finished bars through preProcessEvent(Bar); the inside variant gets every
     * candle update.
     */
    private final void _updateIndicators(Bar bar) {
        indicatorManager.updateIndicators(bar);
    }

    private final void _updateIndicatorsInside(Bar bar) {
        indicatorManager.updateIndicatorsInside(bar);
    }

    /**
     * Locks come from tm, so they are shared with every trading call made through this strategy's
     * TradeManager.
     */
    public Lock getDirLock(String contractCode, int direction) {
        return tm.getDirLock(contractCode, direction);
    }

    public Lock getCycleLock(Bar bar, int direction) {
        return tm.getCycleLock(bar, direction);
    }

    public Lock getGlobalTradeLock() {
        return tm.getGlobalTradeLock();
    }

    /**
     * Sends an enquiry for the account and contract through tm and returns the OrderRelevant that
     * tracks it.
     */
    public OrderRelevant enquiry(String accountID, String contractCode) {
        return tm._orderInsert(accountID, contractCode);
    }

    /**
     * Routes to the first bound account of the default contract. The trailing codes are fixed
     * defaults passed through to tm unchanged.
     */
    public OrderRelevant orderInsert(double price, int vol, int direction, int offset) {
        String accountID = getBindAccountID(getContractCode());
        return tm.orderInsert0(null, accountID, getContractCode(), price, vol, direction, offset, "1", "1", "0", 0, "1");
    }

    public OrderRelevant orderInsert(String contractCode, double price, int vol, int direction, int offset) {
        String accountID = getBindAccountID(contractCode);
        return tm.orderInsert0(null, accountID, contractCode, price, vol, direction, offset, "1", "1", "0", 0, "1");
    }

    /**
     * The overloads without a price send price 0 and a different order-type code than the priced
     * overloads.
     */
    public OrderRelevant orderInsert(String accountID, String contractCode, int vol, int direction, int offset) {
        return tm.orderInsert0(null, accountID, contractCode, 0, vol, direction, offset, "1", "2", "0", 0, "1");
    }

    public OrderRelevant orderInsert(String subStrategyID, String contractCode, double price, int vol, int direction, int offset) {
        String accountID = getBindAccountID(contractCode);
        return tm.orderInsert0(subStrategyID, accountID, contractCode, price, vol, direction, offset, "1", "1", "0", 0, "1");
    }

    public OrderRelevant orderInsert(String subStrategyID, String accountID, String contractCode, int vol, int direction, int offset) {
        return tm.orderInsert0(subStrategyID, accountID, contractCode, 0, vol, direction, offset, "1", "2", "0", 0, "1");
    }

    public OrderRelevant orderInsert(String subStrategyID, String accountID, String contractCode, double price, int vol, int direction, int offset) {
        return tm.orderInsert0(subStrategyID, accountID, contractCode, price, vol, direction, offset, "1", "1", "0", 0, "1");
    }

    public OrderRelevant orderInsert(String contractCode, double price, int vol, int direction, int offset, String hedgeFlag, String orderType,
                                     String orderAttr, double stopPrice, String declareFlag) {
        String accountID = getBindAccountID(contractCode);
        return tm.orderInsert0(null, accountID, contractCode, price, vol, direction, offset, hedgeFlag, orderType, orderAttr, stopPrice, declareFlag);
    }

    public OrderRelevant orderInsert(String accountID, String contractCode, double price, int vol, int direction, int offset, String hedgeFlag,
                                     String orderType, String orderAttr, double stopPrice, String declareFlag) {
        return tm.orderInsert0(null, accountID, contractCode, price, vol, direction, offset, hedgeFlag, orderType, orderAttr, stopPrice, declareFlag);
    }

    public OrderRelevant orderInsert(String subStrategyID, String accountID, String contractCode, double price, int vol, int direction, int offset, String hedgeFlag,
                                     String orderType, String orderAttr, double stopPrice, String declareFlag) {
        return tm.orderInsert0(subStrategyID, accountID, contractCode, price, vol, direction, offset, hedgeFlag, orderType, orderAttr, stopPrice, declareFlag);
    }

    /**
     * 委托做双边报价
     */
    public OrderRelevant orderInsert(String accountID, String enquirySysID, String contractCode, double buyPrice, double sellPrice, int buyVol, int sellVol,
                                     int buyOffset, int sellOffset) {
        // Sends one two-sided quote against the given enquiry id, with separate buy and sell
        // prices, volumes and offsets.
        return tm.orderInsert0(accountID, enquirySysID, contractCode, buyPrice, sellPrice, buyVol, sellVol, buyOffset, sellOffset);
    }

    /**
     * 买入限价单，异步报单，价格为1档委卖价
     */
    public int buy(String contractCode, int vol) {
        // Buy helpers pass direction 1 and sell helpers -1. A NaN price leaves price choice to tm,
        // a waitMillis of 0 marks the asynchronous form, and the account list covers every bound
        // account of the contract.
        return tm.buyOrSell(getBindAccountIDs(contractCode), contractCode, 1, vol, Double.NaN, 0, null);
    }

    /**
     * 买入限价单，异步报单，委托合约为策略绑定合约，价格为1档委卖价
     */
    public int buy(int vol) {
        String contractCode = getContractCode();
        return tm.buyOrSell(getBindAccountIDs(contractCode), contractCode, 1, vol, Double.NaN, 0, null);
    }

    /**
     * 买入限价单，同步报单，价格为1档委卖价
     */
    public int buy(String contractCode, int vol, long waitMillis) {
        return tm.buyOrSell(getBindAccountIDs(contractCode), contractCode, 1, vol, Double.NaN, waitMillis, null);
    }

    /**
     * 买入限价单，同步报单，价格为1档委卖价
     */
    public int buy(String accountID, String contractCode, int vol, long waitMillis) {
        // An explicit account becomes a one-element list, so only that account is used instead of
        // all bound accounts.
        return tm.buyOrSell(Arrays.asList(accountID), contractCode, 1, vol, Double.NaN, waitMillis, null);
    }

    /**
     * 子策略报单 买入限价单，同步报单，价格为1档委卖价
     */
    public int buy(String subStrategyID, String accountID, String contractCode, int vol, long waitMillis) {
        return tm.buyOrSell(Arrays.asList(accountID), contractCode, 1, vol, Double.NaN, waitMillis, subStrategyID);
    }

    /**
     * 买入限价单，同步报单，委托合约为策略绑定合约，价格为1档委卖价
     */
    public int buy(int vol, long waitMillis) {
        String contractCode = getContractCode();
        return tm.buyOrSell(getBindAccountIDs(contractCode), contractCode, 1, vol, Double.NaN, waitMillis, null);
    }

    /**
     * 买入限价单，同步报单，指定价格
     */
    public int buy(String contractCode, int vol, double price, long waitMillis) {
        return tm.buyOrSell(getBindAccountIDs(contractCode), contractCode, 1, vol, price, waitMillis, null);
    }

    /**
     * 买入限价单，同步报单，指定价格
     */
    public int buy(String accountID, String contractCode, int vol, double price, long waitMillis) {
        return tm.buyOrSell(Arrays.asList(accountID), contractCode, 1, vol, price, waitMillis, null);
    }

    /**
     * 子策略报单 买入限价单，同步报单，指定价格
     */
    public int buy(String subStrategyID, String accountID, String contractCode, int vol, double price, long waitMillis) {
        return tm.buyOrSell(Arrays.asList(accountID), contractCode, 1, vol, price, waitMillis, subStrategyID);
    }

    /**
     * 买入限价单，同步报单，委托合约为策略绑定合约，指定价格
     */
    public int buy(int vol, double price, long waitMillis) {
        String contractCode = getContractCode();
        return tm.buyOrSell(getBindAccountIDs(contractCode), contractCode, 1, vol, price, waitMillis, null);
    }

    /**
     * 卖出限价单，异步报单，价格为1档委买价
     */
    public int sell(String contractCode, int vol) {
        return tm.buyOrSell(getBindAccountIDs(contractCode), contractCode, -1, vol, Double.NaN, 0, null);
    }

    /**
     * 卖出限价单，异步报单，委托合约为策略绑定合约，价格为1档委买价
     */
    public int sell(int vol) {
        String contractCode = getContractCode();
        return tm.buyOrSell(getBindAccountIDs(contractCode), contractCode, -1, vol, Double.NaN, 0, null);
    }

    /**
     * 卖出限价单，同步报单，价格为1档委买价
     */
    public int sell(String contractCode, int vol, long waitMillis) {
        return tm.buyOrSell(getBindAccountIDs(contractCode), contractCode, -1, vol, Double.NaN, waitMillis, null);
    }

    /**
     * 卖出限价单，同步报单，价格为1档委买价
     */
    public int sell(String accountID, String contractCode, int vol, long waitMillis) {
        return tm.buyOrSell(Arrays.asList(accountID), contractCode, -1, vol, Double.NaN, waitMillis, null);
    }

    /**
     * 子策略报单 卖出限价单，同步报单，价格为1档委买价
     */
    public int sell(String subStrategyID, String accountID, String contractCode, int vol, long waitMillis) {
        return tm.buyOrSell(Arrays.asList(accountID), contractCode, -1, vol, Double.NaN, waitMillis, subStrategyID);
    }

    /**
     * 卖出限价单，同步报单，委托合约为策略绑定合约，价格为1档委买价
     */
    public int sell(int vol, long waitMillis) {
        String contractCode = getContractCode();
        return tm.buyOrSell(getBindAccountIDs(contractCode), contractCode, -1, vol, Double.NaN, waitMillis, null);
    }

    /**
     * 卖出限价单，同步报单，指定价格
     */
    public int sell(String contractCode, int vol, double price, long waitMillis) {
        return tm.buyOrSell(getBindAccountIDs(contractCode), contractCode, -1, vol, price, waitMillis, null);
    }

    /**
     * 卖出限价单，同步报单，指定价格
     */
    public int sell(String accountID, String contractCode, int vol, double price, long waitMillis) {
        return tm.buyOrSell(Arrays.asList(accountID), contractCode, -1, vol, price, waitMillis, null);
    }

    /**
     * 子策略报单 卖出限价单，同步报单，指定价格
     */
    public int sell(String subStrategyID, String accountID, String contractCode, int vol, double price, long waitMillis) {
        return tm.buyOrSell(Arrays.asList(accountID), contractCode, -1, vol, price, waitMillis, subStrategyID);
    }

    /**
     * 卖出限价单，同步报单，委托合约为策略绑定合约，指定价格
     */
    public int sell(int vol, double price, long waitMillis) {
        String contractCode = getContractCode();
        return tm.buyOrSell(getBindAccountIDs(contractCode), contractCode, -1, vol, price, waitMillis, null);
    }

    /**
     * Open-only helpers; they follow the same direction, NaN-price and waitMillis rules as buy and
     * sell, but go through buyOrSellToOpen.
     */
    public int sellToOpen(String contractCode, int vol) {
        return tm.buyOrSellToOpen(getBindAccountIDs(contractCode), contractCode, -1, vol, Double.NaN, 0, null);
    }

    public int sellToOpen(int vol) {
        String contractCode = getContractCode();
        return tm.buyOrSellToOpen(getBindAccountIDs(contractCode), contractCode, -1, vol, Double.NaN, 0, null);
    }

    public int sellToOpen(String contractCode, int vol, long waitMillis) {
        return tm.buyOrSellToOpen(getBindAccountIDs(contractCode), contractCode, -1, vol, Double.NaN, waitMillis, null);
    }

    public int sellToOpen(String accountID, String contractCode, int vol, long waitMillis) {
        return tm.buyOrSellToOpen(Arrays.asList(accountID), contractCode, -1, vol, Double.NaN, waitMillis, null);
    }

    public int sellToOpen(String subStrategyID, String accountID, String contractCode, int vol, long waitMillis) {
        return tm.buyOrSellToOpen(Arrays.asList(accountID), contractCode, -1, vol, Double.NaN, waitMillis, subStrategyID);
    }

    public int sellToOpen(int vol, long waitMillis) {
        String contractCode = getContractCode();
        return tm.buyOrSellToOpen(getBindAccountIDs(contractCode), contractCode, -1, vol, Double.NaN, waitMillis, null);
    }

    public int sellToOpen(String contractCode, int vol, double price, long waitMillis) {
        return tm.buyOrSellToOpen(getBindAccountIDs(contractCode), contractCode, -1, vol, price, waitMillis, null);
    }

    public int sellToOpen(String accountID, String contractCode, int vol, double price, long waitMillis) {
        return tm.buyOrSellToOpen(Arrays.asList(accountID), contractCode, -1, vol, price, waitMillis, null);
    }

    public int sellToOpen(String subStrategyID, String accountID, String contractCode, int vol, double price, long waitMillis) {
        return tm.buyOrSellToOpen(Arrays.asList(accountID), contractCode, -1, vol, price, waitMillis, subStrategyID);
    }

    public int sellToOpen(int vol, double price, long waitMillis) {
        String contractCode = getContractCode();
        return tm.buyOrSellToOpen(getBindAccountIDs(contractCode), contractCode, -1, vol, price, waitMillis, null);
    }

    /**
     * Buy-to-open counterparts of the sellToOpen helpers, direction 1.
     */
    public int buyToOpen(String contractCode, int vol) {
        return tm.buyOrSellToOpen(getBindAccountIDs(contractCode), contractCode, 1, vol, Double.NaN, 0, null);
    }

    public int buyToOpen(int vol) {
        String contractCode = getContractCode();
        return tm.buyOrSellToOpen(getBindAccountIDs(contractCode), contractCode, 1, vol, Double.NaN, 0, null);
    }

    public int buyToOpen(String contractCode, int vol, long waitMillis) {
        return tm.buyOrSellToOpen(getBindAccountIDs(contractCode), contractCode, 1, vol, Double.NaN, waitMillis, null);
    }

    public int buyToOpen(String accountID, String contractCode, int vol, long waitMillis) {
        return tm.buyOrSellToOpen(Arrays.asList(accountID), contractCode, 1, vol, Double.NaN, waitMillis, null);
    }

    public int buyToOpen(String subStrategyID, String accountID, String contractCode, int vol, long waitMillis) {
        return tm.buyOrSellToOpen(Arrays.asList(accountID), contractCode, 1, vol, Double.NaN, waitMillis, subStrategyID);
    }

    public int buyToOpen(int vol, long waitMillis) {
        String contractCode = getContractCode();
        return tm.buyOrSellToOpen(getBindAccountIDs(contractCode), contractCode, 1, vol, Double.NaN, waitMillis, null);
    }

    public int buyToOpen(String contractCode, int vol, double price, long waitMillis) {
        return tm.buyOrSellToOpen(getBindAccountIDs(contractCode), contractCode, 1, vol, price, waitMillis, null);
    }

    public int buyToOpen(String accountID, String contractCode, int vol, double price, long waitMillis) {
        return tm.buyOrSellToOpen(Arrays.asList(accountID), contractCode, 1, vol, price, waitMillis, null);
    }

    public int buyToOpen(String subStrategyID, String accountID, String contractCode, int vol, double price, long waitMillis) {
        return tm.buyOrSellToOpen(Arrays.asList(accountID), contractCode, 1, vol, price, waitMillis, subStrategyID);
    }

    public int buyToOpen(int vol, double price, long waitMillis) {
        String contractCode = getContractCode();
        return tm.buyOrSellToOpen(getBindAccountIDs(contractCode), contractCode, 1, vol, price, waitMillis, null);
    }

    /**
     * Close-only helpers through buyOrSellToClose; buyToClose sends direction 1 against a short
     * and sellToClose sends -1 against a long.
     */
    public int buyToClose(String contractCode, int vol) {
        return tm.buyOrSellToClose(getBindAccountIDs(contractCode), contractCode, 1, vol, Double.NaN, 0, null);
    }

    public int buyToClose(int vol) {
        String contractCode = getContractCode();
        return tm.buyOrSellToClose(getBindAccountIDs(contractCode), contractCode, 1, vol, Double.NaN, 0, null);
    }

    public int buyToClose(String contractCode, int vol, long waitMillis) {
        return tm.buyOrSellToClose(getBindAccountIDs(contractCode), contractCode, 1, vol, Double.NaN, waitMillis, null);
    }

    public int buyToClose(String accountID, String contractCode, int vol, long waitMillis) {
        return tm.buyOrSellToClose(Arrays.asList(accountID), contractCode, 1, vol, Double.NaN, waitMillis, null);
    }

    public int buyToClose(String subStrategyID, String accountID, String contractCode, int vol, long waitMillis) {
        return tm.buyOrSellToClose(Arrays.asList(accountID), contractCode, 1, vol, Double.NaN, waitMillis, subStrategyID);
    }

    public int buyToClose(int vol, long waitMillis) {
        String contractCode = getContractCode();
        return tm.buyOrSellToClose(getBindAccountIDs(contractCode), contractCode, 1, vol, Double.NaN, waitMillis, null);
    }

    public int buyToClose(String contractCode, int vol, double price, long waitMillis) {
        return tm.buyOrSellToClose(getBindAccountIDs(contractCode), contractCode, 1, vol, price, waitMillis, null);
    }

    public int buyToClose(String accountID, String contractCode, int vol, double price, long waitMillis) {
        return tm.buyOrSellToClose(Arrays.asList(accountID), contractCode, 1, vol, price, waitMillis, null);
    }

    public int buyToClose(String subStrategyID, String accountID, String contractCode, int vol, double price, long waitMillis) {
        return tm.buyOrSellToClose(Arrays.asList(accountID), contractCode, 1, vol, price, waitMillis, subStrategyID);
    }

    public int buyToClose(int vol, double price, long waitMillis) {
        String contractCode = getContractCode();
        return tm.buyOrSellToClose(getBindAccountIDs(contractCode), contractCode, 1, vol, price, waitMillis, null);
    }

    /**
     * Sell-to-close variants use direction -1; account choice follows the same bound-account and
     * explicit-account rules.
     */
    public int sellToClose(String contractCode, int vol) {
        return tm.buyOrSellToClose(getBindAccountIDs(contractCode), contractCode, -1, vol, Double.NaN, 0, null);
    }

    public int sellToClose(int vol) {
        String contractCode = getContractCode();
        return tm.buyOrSellToClose(getBindAccountIDs(contractCode), contractCode, -1, vol, Double.NaN, 0, null);
    }

    public int sellToClose(String contractCode, int vol, long waitMillis) {
        return tm.buyOrSellToClose(getBindAccountIDs(contractCode), contractCode, -1, vol, Double.NaN, waitMillis, null);
    }

    public int sellToClose(String accountID, String contractCode, int vol, long waitMillis) {
        return tm.buyOrSellToClose(Arrays.asList(accountID), contractCode, -1, vol, Double.NaN, waitMillis, null);
    }

    public int sellToClose(String subStrategyID, String accountID, String contractCode, int vol, long waitMillis) {
        return tm.buyOrSellToClose(Arrays.asList(accountID), contractCode, -1, vol, Double.NaN, waitMillis, subStrategyID);
    }

    public int sellToClose(int vol, long waitMillis) {
        String contractCode = getContractCode();
        return tm.buyOrSellToClose(getBindAccountIDs(contractCode), contractCode, -1, vol, Double.NaN, waitMillis, null);
    }

    public int sellToClose(String contractCode, int vol, double price, long waitMillis) {
        return tm.buyOrSellToClose(getBindAccountIDs(contractCode), contractCode, -1, vol, price, waitMillis, null);
    }

    public int sellToClose(String accountID, String contractCode, int vol, double price, long waitMillis) {
        return tm.buyOrSellToClose(Arrays.asList(accountID), contractCode, -1, vol, price, waitMillis, null);
    }

    public int sellToClose(String subStrategyID, String accountID, String contractCode, int vol, double price, long waitMillis) {
        return tm.buyOrSellToClose(Arrays.asList(accountID), contractCode, -1, vol, price, waitMillis, subStrategyID);
    }

    public int sellToClose(int vol, double price, long waitMillis) {
        String contractCode = getContractCode();
        return tm.buyOrSellToClose(getBindAccountIDs(contractCode), contractCode, -1, vol, price, waitMillis, null);
    }

    /**
     * 同步平仓所有仓位（不指定账户），内部先撤单所有未完成的委托，适用于简单场景
     */
    public int closeAllPositionSync() {
        // Every closeAll variant is a plain delegation to tm and must be called after onInit.
        return tm.closeAllPositionSync();
    }

    /**
     * 同步平仓所有仓位（不指定账户）
     */
    public int closeAllPositionSync(boolean cancelAllBeforeClose) {
        return tm.closeAllPositionSync(cancelAllBeforeClose);
    }

    /**
     * 同步平仓所有仓位（不指定账户）
     */
    public int closeAllPositionSync(String contractCode) {
        return tm.closeAllPositionSync(contractCode);
    }

    /**
     * 同步平仓所有仓位，内部先撤单所有未完成的委托，适用于简单场景
     */
    public int closeAllPositionSync(String accountID, String contractCode) {
        return tm.closeAllPositionSync(accountID, contractCode);
    }

    /**
     * 同步平仓所有子策略仓位，内部先撤单所有未完成的委托，适用于简单场景
     */
    public int closeAllSubPositionSync(String subStrategyID) {
        return tm.closeAllSubPositionSync(subStrategyID);
    }

    /**
     * Thin pass-throughs to tm for the framework's internal ordering and TWAP paths.
     */
    public int _orderDependOnEnabledLocks(String accountID, String contractCode, int vol, int direction, int offset, long waitMillis, boolean enabledLocks,
                                          String subStrategyID) {
        return tm._orderDependOnEnabledLocks(accountID, contractCode, vol, direction, offset, waitMillis, enabledLocks, subStrategyID);
    }

    public int _twapOrder(String contractCode, int vol, int direction, int offset, double price, long waitMillis, boolean activeFlag) {
        return tm._twapOrder(contractCode, vol, direction, offset, price, waitMillis, activeFlag);
    }

    /**
     * The TWAP overloads differ only in whether a price and order split values are given; tm
     * builds and runs the task.
     */
    public TwapTask twap(String contractCode, int vol, int direction, int offset, Date startTime, Cycle time, int tolerance) {
        return tm.twap(contractCode, vol, direction, offset, startTime, time, tolerance);
    }

    public TwapTask twap(String contractCode, int vol, double price, int direction, int offset, Date startTime, Cycle time, int tolerance) {
        return tm.twap(contractCode, vol, price, direction, offset, startTime, time, tolerance);
    }

    public TwapTask twap(String contractCode, int vol, int direction, int offset, Date startTime, Cycle time, int orderSplit, int subSplit, int tolerance) {
        return tm.twap(contractCode, vol, direction, offset, startTime, time, orderSplit, subSplit, tolerance);
    }

    public TwapTask twap(String contractCode, int vol, double price, int direction, int offset, Date startTime, Cycle time, int orderSplit, int subSplit,
                         int tolerance) {
        return tm.twap(contractCode, vol, price, direction, offset, startTime, time, orderSplit, subSplit, tolerance);
    }

    public void stopTwap(String twapID) {
        tm.stopTwap(twapID);
    }

    public void stopTwapAll() {
        tm.stopTwapAll();
    }

    /**
     * Only the first MD per contract is stored, which is enough to wake any caller waiting in
     * getDirMarketPrice.
     */
    private final void tryToPutMDInBlockingMap(MD md) {
        if (!blockingMDs.containsKey(md.getContractCode())) {
            blockingMDs.put(md.getContractCode(), md);
        }
    }

    /**
     * 获取当前合约的行情快照中买卖价格
     * 最多等待60秒，仍未获得时抛出RuntimeException
     */
    public double getDirMarketPrice(int direction) {
        return getDirMarketPrice(getContractCode(), direction);
    }

    /**
     * 获取合约的行情快照中买卖价格
     * 最多等待60秒，仍未获得时抛出RuntimeException
     */
    public double getDirMarketPrice(String contractCode, int direction) {
        // The MDBook snapshot is tried first; only when it is missing does the call block on
        // blockingMDs, for up to 60 seconds.
        MD md = getLatestMD(contractCode);
        if (md == null) {
            try {
                // A timeout gives null, which is turned into an exception and rethrown as a
                // RuntimeException by the generic catch below.
                md = blockingMDs.get(contractCode, 60, TimeUnit.SECONDS);
                if (md == null) {
                    throw new Exception("获取市价失败:" + contractCode + "(" + direction + ")");
                }
            } catch (InterruptedException e) {
                // An interrupt during the wait becomes a StrategyIllegalStateException if the
                // strategy is already stopped, so a stop ends the wait quickly.
                assertNotStopped();
            } catch (Throwable e) {
                throw new RuntimeException(e);
            }
        }
        double price;
        // Direction 1 (buy) takes the ask price and any other value the bid, the price a buyer or
        // seller would hit. Example: ask 10.2, bid 10.0, direction 1 gives 10.2.
        if (direction == 1)
            price = md.getAskPrice1();
        else
            price = md.getBidPrice1();
        log.info("获取市价:" + md + "，price=" + price);
        return price;
    }

    /**
     * Off unless the query.history property is set to true.
     */
    @Override
    public boolean isQueryHistory() {
        return props.getBoolean("query.history", false);
    }

    @Override
    public void onTradingStatusChange(String contractCode, TradingStatus status, Time time) {
    }

    /**
     * Returns tm's live series, not a copy.
     */
    @Override
    public Series<OrderRelevant> latestOrders() {
        return tm.latestOrders;
    }

    /**
     * @return 获得最后一个非特殊的行情快照
     */
    @Override
    public MD getLastMD() {
        return lastMD;
    }

    @Override
    public void sessionOpened() {
        // 由具体的策略进行处理
    }

    @Override
    public void sessionClosed() {
        // 由具体的策略进行处理
    }

    @Override
    public void sessionAborted() {
        // 由具体的策略进行处理
    }

    /**
     * Runs on the data source thread. The latest bar in MDBook is updated at once so readers see
     * it, while series, indicators and callbacks wait for the queued event on the strategy thread.
     */
    @Override
    public final void onCandle(CandleEvent event) {
        Bar bar = event.getData();
        // The inside slot always gets the bar; the finished slot only once the bar is complete, so
        // a partial bar never shows as the latest finished one.
        mdBook.addBarInLatestInside(bar);
        if (bar.isFinished()) {
            mdBook.addBarInLatest(event.getData());
        }
        addEvent(event);
    }

    /**
     * Level-2 data is only stored in the MDBook; no event is queued and no strategy hook is
     * called.
     */
    @Override
    public void onLevel2(Level2MDBestQuantity obj) {
        mdBook.addLevel2(obj);
    }

    @Override
    public void onLevel2(Level2MDSettlementPrice obj) {
        mdBook.addLevel2(obj);
    }

    @Override
    public void onLevel2(Level2MDOrderStat obj) {
        mdBook.addLevel2(obj);
    }

    @Override
    public void onLevel2(Level2MDDealStat obj) {
        mdBook.addLevel2(obj);
    }

    /**
     * 获取最近的开仓委托成交价
     */
    @Override
    public double getLatestEntryPrice() {
        return getLatestEntryPrice(getContractCode());
    }

    /**
     * 获取最近的开仓委托成交量
     */
    @Override
    public int getLatestEntryVol() {
        return getLatestEntryVol(getContractCode());
    }

    /**
     * 获取最近的平仓委托成交价
     */
    @Override
    public double getLatestExitPrice() {
        return getLatestExitPrice(getContractCode());
    }

    /**
     * 获取最近的平仓委托成交量
     */
    @Override
    public int getLatestExitVol() {
        return getLatestExitVol(getContractCode());
    }

    /**
     * 获取最近的开仓委托成交价
     */
    @Override
    public double getLatestEntryPrice(String contractCode) {
        // Reads tm.lastEntryMap, where each value holds price then volume.
        return getLatestPriceFromMap(tm.lastEntryMap, contractCode);
    }

    /**
     * 获取最近的开仓委托成交量
     */
    @Override
    public int getLatestEntryVol(String contractCode) {
        return getLatestVolFromMap(tm.lastEntryMap, contractCode);
    }

    /**
     * 获取最近的平仓委托成交价
     */
    @Override
    public double getLatestExitPrice(String contractCode) {
        return getLatestPriceFromMap(tm.lastExitMap, contractCode);
    }

    /**
     * 获取最近的平仓委托成交量
     */
    @Override
    public int getLatestExitVol(String contractCode) {
        return getLatestVolFromMap(tm.lastExitMap, contractCode);
    }

    /**
     * Index 0 holds the price as a Double; a contract with no entry yet gives 0.
     */
    private double getLatestPriceFromMap(Map<String, Object[]> map, String contractCode) {
        Object[] arr = map.get(contractCode);
        if (arr == null) {
            return 0;
        } else
            return (Double) arr[0];
    }

    /**
     * Index 1 holds the volume as an Integer; a missing contract gives 0.
     */
    private int getLatestVolFromMap(Map<String, Object[]> map, String contractCode) {
        Object[] arr = map.get(contractCode);
        if (arr == null) {
            return 0;
        } else
            return (Integer) arr[1];
    }

    /**
     * 获取总开仓价格（买入为正，卖出为负）
     */
    @Override
    public double getDirTotalEntryPrice(int direction) {
        // The contract-less getters here and below all use getContractCode(), the contract at
        // index 0 of the parameters.
        return getDirTotalEntryPrice(getContractCode(), direction);
    }

    /**
     * 获取开仓均价（直接成交均价，不加入平仓移动成交价程序指令后的价格）
     */
    @Override
    public double getDirTotalEntryAvgPrice(int direction) {
        return getDirTotalEntryAvgPrice(getContractCode(), direction);
    }

    /**
     * 获取总开仓量（买入为正，卖出为负）
     */
    @Override
    public int getDirTotalEntryVol(int direction) {
        return getDirTotalEntryVol(getContractCode(), direction);
    }

    /**
     * 获取总平仓价格（买入为正，卖出为负）
     */
    @Override
    public double getDirTotalExitPrice(int direction) {
        return getDirTotalExitPrice(getContractCode(), direction);
    }

    /**
     * 获取总平均成交价（买入为正，卖出为负）
     */
    @Override
    public double getDirTotalExitAvgPrice(int direction) {
        return getDirTotalExitAvgPrice(getContractCode(), direction);
    }

    /**
     * 获取总平仓量（买入为正，卖出为负）
     */
    @Override
    public int getDirTotalExitVol(int direction) {
        return getDirTotalExitVol(getContractCode(), direction);
    }

    /**
     * 获取净成本价
     */
    @Override
    public double getNetPositionAvgPrice() {
        return getNetPositionAvgPrice(getContractCode());
    }

    /**
     * 获取仓位均价
     */
    @Override
    public double getDirPositionAvgPrice(int direction) {
        return getDirPositionAvgPrice(getContractCode(), direction);
    }

    /**
     * 获取仓位的浮动盈亏
     */
    @Override
    public double getDirPositionProfit(int direction) {
        return getDirPositionProfit(getContractCode(), direction);
    }

    /**
     * 获取总仓位的浮动盈亏
     */
    @Override
    public double getTotalPositionProfit() {
        return getTotalPositionProfit(getContractCode());
    }

    /**
     * 获取仓位的部分平仓盈亏
     */
    @Override
    public double getDirExitProfit(int direction) {
        return getDirExitProfit(getContractCode(), direction);
    }

    /**
     * 获取总仓位的平仓盈亏
     */
    @Override
    public double getTotalExitProfit() {
        return getTotalExitProfit(getContractCode());
    }

    /**
     * 获取仓位量
     */
    @Override
    public int getDirPositionVol(int direction) {
        return getDirPositionVol(getContractCode(), direction);
    }

    @Override
    public int getNetPositionVol() {
        return getNetPositionVol(getContractCode());
    }

    /**
     * 获取最新一笔成交量
     */
    @Override
    public int getLatestDealVol() {
        return getLatestDealVol(getContractCode());
    }

    /**
     * 获取最新一笔成交均价
     */
    @Override
    public double getLatestDealAvgPrice() {
        return getLatestDealAvgPrice(getContractCode());
    }

    /**
     * 获取总开仓价格（买入为正，卖出为负）
     */
    @Override
    public double getDirTotalEntryPrice(String contractCode, int direction) {
        // The per-contract getters use the contract's first bound account and return 0 when no
        // DirPosition exists yet, rather than null or an exception.
        DirPosition p = getDirPositionObject(contractCode);
        if (p == null) {
            return 0;
        }
        return p.getDirTotalEntryPrice(direction);
    }

    /**
     * 获取开仓均价（直接成交均价，不加入平仓移动成交价程序指令后的价格）
     */
    @Override
    public double getDirTotalEntryAvgPrice(String contractCode, int direction) {
        DirPosition p = getDirPositionObject(contractCode);
        if (p == null) {
            return 0;
        }
        return p.getDirTotalEntryAvgPrice(direction);
    }

    /**
     * 获取总开仓量（买入为正，卖出为负）
     */
    @Override
    public int getDirTotalEntryVol(String contractCode, int direction) {
        DirPosition p = getDirPositionObject(contractCode);
        if (p == null) {
            return 0;
        }
        return p.getDirTotalEntryVol(direction);
    }

    /**
     * 获取总平仓价格（买入为正，卖出为负）
     */
    @Override
    public double getDirTotalExitPrice(String contractCode, int direction) {
        DirPosition p = getDirPositionObject(contractCode);
        if (p == null) {
            return 0;
        }
        return p.getDirTotalExitPrice(direction);
    }

    /**
     * 获取总平均成交价（买入为正，卖出为负）
     */
    @Override
    public double getDirTotalExitAvgPrice(String contractCode, int direction) {
        DirPosition p = getDirPositionObject(contractCode);
        if (p == null) {
            return 0;
        }
        return p.getDirTotalExitAvgPrice(direction);
    }

    /**
     * 获取总平仓量（买入为正，卖出为负）
     */
    @Override
    public int getDirTotalExitVol(String contractCode, int direction) {
        DirPosition p = getDirPositionObject(contractCode);
        if (p == null) {
            return 0;
        }
        return p.getDirTotalExitVol(direction);
    }

    /**
     * 获取净成本价
     */
    @Override
    public double getNetPositionAvgPrice(String contractCode) {
        DirPosition p = getDirPositionObject(contractCode);
        if (p == null) {
            return 0;
        }
        return p.getNetPositionAvgPrice();
    }

    /**
     * 获取仓位均价
     */
    @Override
    public double getDirPositionAvgPrice(String contractCode, int direction) {
        DirPosition p = getDirPositionObject(contractCode);
        if (p == null) {
            return 0;
        }
        return p.getDirPositionAvgPrice(direction);
    }

    /**
     * 获取仓位的浮动盈亏
     */
    @Override
    public double getDirPositionProfit(String contractCode, int direction) {
        DirPosition p = getDirPositionObject(contractCode);
        if (p == null) {
            return 0;
        }
        return p.getDirPositionProfit(direction);
    }

    /**
     * 获取仓位的浮动盈亏
     */
    @Override
    public double getDirPositionProfit(String contractCode, double price, int direction) {
        // Returns what updateByPrice gives for the given price and direction, not the profit at
        // the latest market price.
        DirPosition p = getDirPositionObject(contractCode);
        if (p == null) {
            return 0;
        }
        return p.updateByPrice(price, direction);
    }

    /**
     * 获取仓位的浮动盈亏
     */
    @Override
    public double getDirPositionProfit(String accountID, String contractCode, double price, int direction) {
        DirPosition p = getDirPositionObject(accountID, contractCode);
        if (p == null) {
            return 0;
        }
        return p.updateByPrice(price, direction);
    }

    /**
     * 获取总仓位的浮动盈亏
     */
    @Override
    public double getTotalPositionProfit(String contractCode) {
        DirPosition p = getDirPositionObject(contractCode);
        if (p == null) {
            return 0;
        }
        return p.getTotalPositionProfit();
    }

    /**
     * 获取仓位的部分平仓盈亏
     */
    @Override
    public double getDirExitProfit(String contractCode, int direction) {
        DirPosition p = getDirPositionObject(contractCode);
        if (p == null) {
            return 0;
        }
        return p.getDirExitProfit(direction);
    }

    /**
     * 获取总仓位的平仓盈亏
     */
    @Override
    public double getTotalExitProfit(String contractCode) {
        DirPosition p = getDirPositionObject(contractCode);
        if (p == null) {
            return 0;
        }
        return p.getTotalExitProfit();
    }

    /**
     * 获取仓位量
     */
    @Override
    public int getGlobalDirPositionVol(String contractCode, int direction) {
        // Same lookup as the strategy version, but on posManager's global positions loaded in
        // loadPosition.
        DirPosition p = getGlobalDirPositionObject(contractCode);
        if (p == null) {
            return 0;
        }
        return p.getDirPosition(direction);
    }

    /**
     * 获取昨天的持仓量
     */
    @Override
    public int getGlobalDirPositionYesterdayVol(String contractCode, int direction) {
        // Returns 0 both when the contract has no global position and when the requested side does
        // not.
        DirPosition p = getGlobalDirPositionObject(contractCode);
        if (p == null) {
            return 0;
        }
        Position pos = p.getDirPositionObject(direction);
        return (pos == null) ? 0 : pos.getYesterdayVol();
    }

    /**
     * 获取仓位量
     */
    @Override
    public int getDirPositionVol(String contractCode, int direction) {
        DirPosition p = getDirPositionObject(contractCode);
        if (p == null) {
            return 0;
        }
        return p.getDirPosition(direction);
    }

    /**
     * 获取仓位量
     */
    @Override
    public int[] getDirPositionVols(String contractCode, int direction) {
        // The array follows the order of getBindAccountIDs, so vols[i] belongs to the i-th bound
        // account, and accounts without a position give 0.
        List<String> accountIDs = getBindAccountIDs(contractCode);
        int[] vols = new int[accountIDs.size()];
        int i = 0;
        for (String accountID : accountIDs) {
            DirPosition p = getDirPositionObject(accountID, contractCode);
            vols[i++] = (p == null) ? 0 : p.getDirPosition(direction);
        }
        return vols;
    }

    /**
     * 全局仓位
     */
    @Override
    public int getGlobalDirPositionVolByAccountID(String accountID, String contractCode, int direction) {
        DirPosition p = getGlobalDirPositionObject(accountID, contractCode);
        return (p == null) ? 0 : p.getDirPosition(direction);
    }

    /**
     * 获取仓位量
     */
    @Override
    public int getDirPositionVolByAccountID(String accountID, String contractCode, int direction) {
        DirPosition p = getDirPositionObject(accountID, contractCode);
        return (p == null) ? 0 : p.getDirPosition(direction);
    }

    /**
     * 获取净仓位量
     */
    @Override
    public int getNetPositionVol(String contractCode) {
        DirPosition p = getDirPositionObject(contractCode);
        if (p == null) {
            return 0;
        }
        return p.getNetPosition();
    }

    /**
     * 获取最新一笔成交均价
     */
    @Override
    public double getLatestDealAvgPrice(String contractCode) {
        // Reads tm.lastDealAvgPriceMap; no deal yet for the contract gives 0.
        Double p = tm.lastDealAvgPriceMap.get(contractCode);
        if (p == null) {
            return 0;
        }
        return p;
    }

    /**
     * 获取最新一笔成交量
     */
    @Override
    public int getLatestDealVol(String contractCode) {
        Integer p = tm.lastDealVolMap.get(contractCode);
        if (p == null) {
            return 0;
        }
        return p;
    }

    /**
     * 获取总仓位的平仓盈亏
     */
    @Override
    public double getTotalExitProfitMoney() {
        // The money totals below come from posManager over all contracts and accounts, not only
        // the default contract.
        return posManager.getTotalExitProfitMoney();
    }

    /**
     * 获取总仓位的平仓滑点盈亏
     */
    @Override
    public double getTotalExitProfitMoneySliding() {
        return posManager.getTotalExitProfitMoneySliding();
    }

    /**
     * 获取市场仓位的浮动盈亏
     */
    @Override
    public double getTotalPositionProfitMoney() {
        return posManager.getTotalPositionProfitMoney();
    }

    /**
     * 获取市场仓位的浮动滑点盈亏
     */
    @Override
    public double getTotalPositionProfitMoneySliding() {
        return posManager.getTotalPositionProfitMoneySliding();
    }

    /**
     * Does nothing without a handler; exceptions from the handler are logged so a failed output
     * never breaks the caller.
     */
    public final void message(Object object) {
        if (outputHandler != null)
            try {
                outputHandler.output(object);
            } catch (Throwable e) {
                log.warn(null, e);
            }

    }

    public final void alert(String msg, String msgClass) {
        alert(msg, msgClass, 60);
    }

    /**
     * Checks for a stop both before the call and after the handler returns, so a strategy stopped
     * during a blocking alert does not continue as if nothing happened.
     */
    public final void alert(String msg, String msgClass, int timeoutSeconds) {
        assertNotStopped();
        if (outputHandler != null)
            try {
                outputHandler.alert(msg, msgClass, timeoutSeconds);
                assertNotStopped();
            } catch (StrategyIllegalStateException e) {
                throw e;
            } catch (Throwable e) {
                log.warn(null, e);
            }

    }

    public final boolean confirm(String msg, String msgClass) {
        return confirm(msg, msgClass, 60);
    }

    /**
     * Returns false when there is no handler or the handler throws, so callers treat failure as a
     * refusal.
     */
    public final boolean confirm(String msg, String msgClass, int timeoutSeconds) {
        assertNotStopped();
        if (outputHandler != null)
            try {
                return outputHandler.confirm(msg, msgClass, timeoutSeconds);
            } catch (Throwable e) {
                log.warn(null, e);
                return false;
            }
        else
            return false;
    }

    @Override
    public void output(OutputManager.OutputData outputData) {
        if (outputHandler != null)
            try {
                outputHandler.output(outputData);
            } catch (Throwable e) {
                log.warn(null, e);
            }
    }

    /**
     * 指定平昨(true)/平今(false)
     */
    public final void setCloseYesterdayPositionFlag(boolean closeYesterdayPositionFlag) {
        // Stores OC type 4 for close-yesterday and 3 for close-today, which getOCType and
        // getOCTypeName return for any offset other than 1.
        if (closeYesterdayPositionFlag) {
            getParam().setOCType(4);
        } else {
            getParam().setOCType(3);
        }
    }

    public final void setHedgeFlag(String contractCode, String hedgeFlag) {
        tm.setHedgeFlag(contractCode, hedgeFlag);
    }

    public final void setHedgeFlagAll(String hedgeFlag) {
        tm.setHedgeFlagAll(hedgeFlag);
    }

    /**
     * Takes effect for tasks created afterwards; runnables already built keep the mode they were
     * made with.
     */
    public void setTasksExecuteInParallel(boolean tasksExecuteInParallel) {
        this.tasksExecuteInParallel = tasksExecuteInParallel;
    }

    public boolean isTasksExecuteInParallel() {
        return tasksExecuteInParallel;
    }

    /**
     * @param taskId
     * @see #registerTask
     */
    @Override
    public void executeTask(String taskId) {
    }

    /**
     * Returns the default when no MessageManager was set, so lookups work before injection.
     */
    public final String getString(String key) {
        return getString(key, null);
    }

    public final String getString(String key, String defaultValue) {
        if (messageManager == null) {
            return defaultValue;
        }
        return messageManager.getString(key, defaultValue);
    }

    @Override
    public MessageManager getMessageManager() {
        return messageManager;
    }

    @Override
    public void setMessageManager(MessageManager messageManager) {
        this.messageManager = messageManager;
    }

    /**
     * Factories are injected after construction and are transient, so they must be set again after
     * deserialization.
     */
    @Override
    public void setTraderFactory(TraderFactory traderFactory) {
        this.traderFactory = traderFactory;
    }

    @Override
    public TraderFactory getTraderFactory() {
        return traderFactory;
    }

    @Override
    public void setMDSFactory(MDSFactory msFactory) {
        this.mdsFactory = msFactory;
    }

    @Override
    public MDSFactory getMDSFactory() {
        return mdsFactory;
    }

    public Trader getTrader(String accountID) {
        return tm.getTrader(accountID);
    }

    /**
     * Takes the first config the map's values iterate to, so with several accounts the choice
     * depends on that map's order.
     */
    private TradeConfig getNotNullTSourceByContractCode(String contractCode) {
        Collection<TradeConfig> config = getParam().getContractConfig().getTradeConfigsByContractCode(contractCode).values();
        if (config != null && config.size() > 0) {
            return config.iterator().next();
        } else {
            throw new IllegalArgumentException("未找到交易源:" + contractCode);
        }
    }

    /**
     * Fails with a RuntimeException when the factory is missing, naming the platform that was
     * asked for.
     */
    private MDS _getMDS(QuotaConfig config) {
        MDSFactory mf = getMDSFactory();
        if (mf == null) {
            throw new RuntimeException("未找到行情源工厂:" + config.getPlatformCode());
        }
        return mf.getMDS(config.getPlatformCode(), config.getBrokerName(), config.getAccountID());
    }

    @Override
    public boolean isInit() {
        return init;
    }

    @Deprecated
    @Override
    public String getRuntimeDesc() {
        return runtimeDesc;
    }

    @Deprecated
    @Override
    public void setRuntimeDesc(String runtimeDesc) {
        this.runtimeDesc = runtimeDesc;
    }

    /**
     * Records the position under the fixed sub-strategy id "#D" through the same path as
     * addSubPosition.
     */
    public void addPosition(Position newPos) {
        addSubPosition(newPos, "#D");
    }

    public void addSubPosition(Position newPos, String subStrategyID) {
        posManager.addPos(newPos, subStrategyID);
    }

    /**
     * 尽可能使用此方法创建OrderRelevant
     */
    public final OrderRelevant createNewOrderRelevant(String accountID, String contractCode, double price, int vol, int direction, int offset, String remark,
                                                      String subStrategyID) {
        // Delegates to tm so the order is built the same way as the framework's own orders.
        return tm.createNewOrderRelevant(accountID, contractCode, price, vol, direction, offset, remark, subStrategyID);
    }

    @Override
    public Map<String, CancelOrderStats> getCancelStats() {
        return tm.cancelStats;
    }

    /**
     * These position and hanging map getters return posManager's live maps.
     */
    @Override
    public Map<PosKey, DirPosition> getGlobalPositionsMap() {
        return this.posManager.getGlobalPositions();
    }

    @Override
    public Map<PosKey, DirPosition> getPositionsMap() {
        return this.posManager.getPositions();
    }

    @Override
    public Map<SubPosKey, DirPosition> getSubPositionsMap() {
        return this.posManager.getSubPositions();
    }

    @Override
    public Map<PosKey, DirHanging> getGlobalHangingsMap() {
        return this.posManager.getGlobalHangings();
    }

    @Override
    public Map<PosKey, DirHanging> getHangingsMap() {
        return this.posManager.getHangings();
    }

    /**
     * Resolves the contract's first bound account, then reads the global map.
     */
    public DirPosition getGlobalDirPositionObject(String contractCode) {
        String accountID = getBindAccountID(contractCode);
        return getGlobalDirPositionObject(accountID, contractCode);
    }

    public DirPosition getGlobalDirPositionObject(String accountID, String contractCode) {
        return this.posManager.getGlobalDirPositionObject(accountID, contractCode);
    }

    /**
     * 获取仓位对象
     */
    public DirPosition getDirPositionObject(String contractCode) {
        String accountID = getBindAccountID(contractCode);
        return getDirPositionObject(accountID, contractCode);
    }

    public DirPosition getDirPositionObject(String accountID, String contractCode) {
        return this.posManager.getDirPositionObject(accountID, contractCode);
    }

    public DirPosition getDirPositionObject(String subStrategyID, String accountID, String contractCode) {
        return this.posManager.getDirPositionObject(subStrategyID, accountID, contractCode);
    }

    public void removeDirPositionObject(String subStrategyID) {
        this.posManager.removeDirPositionObject(subStrategyID);
    }

    public void updateSubPosRemark(String subStrategyID, String remark) {
        this.posManager.updateSubPosRemark(subStrategyID, remark);
    }

    /**
     * 生成ID全局方法
     */
    public String nextID(String prefix) {
        // The counter is per instance and %04d pads to at least four digits: the first call with
        // "t-" gives "t-0001" and the 12345th gives "t-12345".
        long num = ID_SEED.incrementAndGet();
        String postfix = String.format("%04d", num);
        return prefix + postfix;
    }

    public DirPosition getDirPositionObject() {
        return getDirPositionObject(getContractCode());
    }

    @Override
    public StrategyStatus getStrategyStatus() {
        return status;
    }

    /**
     * 获取未完成委托单映射:LocalID-OrderRelevant
     */
    @Override
    public Map<String, OrderRelevant> getUnfinishedOrders() {
        return tm.unfinishedOrders;
    }

    /**
     * 获取最近的成交回报序列
     */
    @Override
    public Series<OrderDealResult> getLatestDealSeries() {
        return tm.latestDealSeries;
    }

    /**
     * Each status check compares against the current value once; the value can change right after
     * on another thread.
     */
    @Override
    public boolean isStrategyCreated() {
        return (getStrategyStatus() == StrategyStatus.CREATED);
    }

    @Override
    public boolean isStrategyPaused() {
        return (getStrategyStatus() == StrategyStatus.PAUSED);
    }

    @Override
    public boolean isStrategyPausing() {
        return (getStrategyStatus() == StrategyStatus.PAUSING);
    }

    @Override
    public boolean isStrategyStarted() {
        return (getStrategyStatus() == StrategyStatus.STARTED);
    }

    @Override
    public boolean isStrategyStopped() {
        return (getStrategyStatus() == StrategyStatus.STOPPED);
    }

    /**
     * Default hook returning true; pauseStrategy calls it before setting PAUSED.
     */
    public boolean prePauseStrategy() {
        return true;
    }

    /**
     * A stopped strategy never pauses. When canPauseImmediately is true the status goes straight
     * to PAUSED. Otherwise it becomes PAUSING, and processEvent(OrderResult) calls this again when
     * the next order result is handled. Repeated calls in the same state return early, so the
     * hooks run once per transition.
     */
    @Override
    public void pauseStrategy() {
        if (isStrategyStopped()) {
            return;
        }
        // The same check runs again when the pause is retried from processEvent(OrderResult), so
        // an override must return true at some point for PAUSING to reach PAUSED.
        if (canPauseImmediately()) {
            if (isStrategyPaused()) {
                return;
            }
            prePauseStrategy();
            setStatus(StrategyStatus.PAUSED);
            postPauseStrategy();
        } else {
            if (isStrategyPausing()) {
                return;
            }
            // Runs when the pause has to wait; the status becomes PAUSING between this hook and
            // postPausingStrategy.
            prePausingStrategy();
            setStatus(StrategyStatus.PAUSING);
            postPausingStrategy();
        }
    }

    public void postPauseStrategy() {
    }

    public boolean preResumeStrategy() {
        return true;
    }

    /**
     * Acts only from PAUSED; from any other state, including PAUSING, it does nothing. The runtime
     * description is cleared so listeners see an empty reason.
     */
    @Override
    public final void resumeStrategy() {
        if (isStrategyPaused()) {
            setRuntimeDesc("");
            preResumeStrategy();
            setStatus(StrategyStatus.STARTED);
            postResumeStrategy();
        }
    }

    public void postResumeStrategy() {
    }

    public boolean preStartStrategy() {
        return true;
    }

    /**
     * Starts from any state except STARTED, so a STOPPED or CREATED strategy goes straight to
     * STARTED.
     */
    @Override
    public final void startStrategy() {
        if (isStrategyStarted()) {
            return;
        }
        setRuntimeDesc("");
        preStartStrategy();
        setStatus(StrategyStatus.STARTED);
        // The start time is recorded only on the first start; later restarts keep the first value.
        if (this.startTime == null) {
            this.startTime = new Date();
        }
        // After this hook the close-time cancel tasks are scheduled, with permission to run while
        // paused.
        postStartStrategy();

        // 加载定时取消任务
        this.cancelAllBeforeClose(true);
    }

    /**
     * 加载收盘前取消所有报单的定时任务
     */
    private void cancelAllBeforeClose(boolean runInPaused) {
        // Seconds before each trading-session end; the default -1 turns the feature off.
        int num = props.getInt("cancel.order.before.close", -1);
        if (num < 0) {
            return;
        }

        for (String cont : getContractCodes()) {
            Contract contract = Contract.valueOf(cont);
            LinkedList<TimeRange> tradingTimes = contract.getTradingTimes();
            for (TimeRange tr : tradingTimes) {
                String nextID = nextID("cancel-before-close-");
                if (taskExists(nextID)) {
                    continue;
                }
                // Example: a session ending at 15:00:00 with num 30 gives 14:59:30 on today's
                // date, then shifted by the exchange time difference in
                // computeIntervalMillisByExpectTime.
                Time time = tr.getEnd().clone();
                time.add(Calendar.SECOND, -num);
                Date toDate = TimeUtil.covertToDate(time, new Date());

                // delay：当前时间与设置时间的差值
                long initialDelayMillis = computeIntervalMillisByExpectTime(cont, toDate);
                // Sessions whose cancel time has already passed are logged and skipped; the rest
                // are scheduled and linked to their contract in the AutoCancelTask.
                if (initialDelayMillis < 0) {
                    log.warn("任务已过期:" +
                            Arrays.toString(new Object[] { nextID, cont, StringUtil.date2HHmmss(toDate), runInPaused }));
                } else {
                    scheduleTask(nextID, task.createTaskInstance(nextID, runInPaused), initialDelayMillis);
                    task.addContractCode(nextID, cont);
                }
            }
        }
    }

    public void postStartStrategy() {
    }

    public boolean preStopStrategy() {
        return true;
    }

    /**
     * Sets STOPPED before postStopStrategy and release, so addEvent and the run loop stop taking
     * work early. Every exception is logged, never thrown.
     */
    @Override
    public final void stopStrategy() {
        try {
            if (isStrategyStopped()) {
                return;
            }
            preStopStrategy();
            // Listeners see the new status and the current runtimeDesc, which stopWhenErrorCaught
            // sets first when the stop comes from an error.
            setStatus(StrategyStatus.STOPPED);
            this.stopTime = new Date();
            postStopStrategy();
            release();
        } catch (Throwable e) {
            log.error(e);
        }
    }

    /**
     * Writes positions and sub-positions under the position.sn property; with no code set, nothing
     * is saved.
     */
    private void saveLocalPosition() {
        String positionCode = props.getString("position.sn", "");
        if (positionCode.equals("")) {
            return;
        } else {
            StrategyPositionCache spc = new StrategyPositionCache();
            spc.saveLocalPosition(positionCode, this.posManager.getPositions());
            spc.saveLocalSubPosition(positionCode, this.posManager.getSubPositions());
        }
    }

    /**
     * Values go to the per-class cache and reach disk only when release calls saveLocalParams.
     */
    public void saveData(String key, Object value) {
        ipc.saveParamValue(key, value);
    }

    public Map<String, Object> getDatas() {
        return ipc.getParams();
    }

    public void removeData(String key) {
        ipc.remove(key);
    }

    /**
     * Runs after STOPPED is set and before release, so subclasses can still trade here.
     */
    public void postStopStrategy() {
        // 交由subclass实现优雅平仓等定制操作
    }

    /**
     * 加入事件队列，等待处理
     */
    public void addEvent(EventObject event) {
        // Events that arrive after stop or deletion are dropped.
        if (this.isStrategyStopped()) {
            return;
        }
        if (this.getStrategyStatus() == StrategyStatus.DELETED) {
            return;
        }
        // Above 2000 queued events, each further add logs a warning; from 10000 on the event is
        // logged and dropped. Example: at size 2500 the event is queued with a warning, and at
        // 10000 it is discarded.
        if (events.size() > 2000) {
            log.warn("有过多事件未被处理，可能会内存溢出:events.size=" + events.size());
            if (events.size() >= 10000) {
                log.warn("(Thread:" + Thread.currentThread().getId() + ")event:" + event);
                return;
            }
        }
        events.add(event);
    }

    /**
     * Drops every queued event without processing it.
     */
    public final void _clearEvents() {
        events.clear();
    }

    /**
     * 马上处理该事件
     */
    public final void _processImmediately(EventObject event) {
        // Dispatches on the calling thread. processEvent is synchronized, so this waits for any
        // event the run loop is handling.
        this.processEvent(event);
    }

    /**
     * Looks the order up by local id in tm; returns whatever tm holds, possibly null.
     */
    public OrderRelevant getOrderRelevant(String localID) {
        return tm.getOrderRelevant(localID);
    }

    /**
     * 回调函数运行结束后，尝试释放占用的资源并移除OrderRelevant
     */
    public void tryReleaseAfterProcess(String localID) {
        // The property release.finished.order defaults to true; when false, finished orders stay
        // in tm.
        try {
            boolean b = this.props.getBoolean("release.finished.order", true);
            if (!b) {
                return;
            }

            OrderRelevant order = getOrderRelevant(localID);
            if (order == null) {
                return;
            }

            // Orders for which isAnswerOrder is true are never released here.
            if (order.isAnswerOrder()) {
                return;
            }

            // 只要是用户的回调函数已经执行，就增加计数，以便后续释放
            order.processCountIncrement();

            // The count grows on every callback, but removal waits until all results for the order
            // have come back.
            if (!order.allResultReturned()) {
                return;
            }

            // Example: an order with 3 results is removed after the third callback, when the
            // process count reaches 3.
            if (order.getProcessCount() >= order.getResultCount()) {
                removeOrderRelevant(localID);
            }
        } catch (Throwable e) {
            // 忽略释放过程中的异常
        }
    }

    public void removeOrderRelevant(String localID) {
        tm.removeOrderRelevant(localID);
    }

    /**
     * On interruption, a stopped strategy throws StrategyIllegalStateException; otherwise the
     * sleep just ends early.
     */
    public void sleep(long millis) {
        try {
            if (millis > 0) {
                Thread.sleep(millis);
            }

        } catch (Throwable e) {
            assertNotStopped();
        }
    }

    /**
     * 异步不等待撤单，可用于在processOrderStatus()等回调函数中进行撤单，以免占用太多的时间
     */
    public void orderCancelAsyn(OrderRelevant orderRelevant) {
        // Returns without waiting for the cancel result, so the callback thread is not held up.
        tm.orderCancelAsyn(orderRelevant);
    }

    /**
     * 异步不等待撤单，可用于在processOrderStatus()等回调函数中进行撤单，以免占用太多的时间
     *
     * @param delayMillis 延迟多少毫秒后发送撤单委托
     */
    public void orderCancelAsyn(OrderRelevant orderRelevant, long delayMillis) {
        tm.orderCancelAsyn(orderRelevant, delayMillis);
    }

    public void orderCancelAllAsyn() {
        tm.orderCancelAllAsyn();
    }

    /**
     * 异步不等待只撤销指定合约的所有未完成委托
     */
    public void orderCancelAllAsyn(String contractCode) {
        tm.orderCancelAllAsyn(contractCode);
    }

    /**
     * 同步撤单
     */
    public void orderCancelSync(OrderRelevant orderRelevant) {
        tm.orderCancelSync(orderRelevant);
    }

    /**
     * 同步撤单所有委托
     */
    public void orderCancelAllSync() {
        tm.orderCancelAllSync();
    }

    /**
     * 同步只撤销指定合约的所有未完成委托
     */
    public void orderCancelAllSync(String contractCode) {
        tm.orderCancelAllSync(contractCode);
    }

    /**
     * Cancels every future registered by id, including the cancel-before-close tasks.
     */
    public final void cancelAllTask() {
        _cancelTaskAll();
    }

    public final boolean cancelTask(String taskId) {
        return _cancelTask(taskId);
    }

    /**
     * Registers the future under its id. put replaces any earlier future with the same id, so
     * callers check taskExists first when duplicates matter.
     */
    private final ScheduledFuture<?> scheduleTask(String taskId, Runnable command, long delayMillis) {
        ScheduledFuture<?> future = Scheduler.schedule(command, delayMillis);
        scheduledFutures.put(taskId, future);
        return future;
    }

    private final ScheduledFuture<?> scheduleTask(String taskId, Runnable command, long initialDelayMillis, long periodMillis) {
        ScheduledFuture<?> future = Scheduler.scheduleWithFixedDelay(command, initialDelayMillis, periodMillis);
        scheduledFutures.put(taskId, future);
        return future;
    }

    private final ScheduledFuture<?> scheduleTask(String taskId, Runnable command, long initialDelay, long period, TimeUnit unit) {
        ScheduledFuture<?> future = Scheduler.scheduleWithFixedDelay(command, initialDelay, period, unit);
        scheduledFutures.put(taskId, future);
        return future;
    }

    /**
     * 转化成对应的TimeUnit
     */
    private static TimeUnit convertToTimeUnit(Unit unit) {
        // Only the five units handled here are accepted; any other Unit throws
        // IllegalArgumentException.
        if (unit == Unit.MILLISECOND) {
            return TimeUnit.MILLISECONDS;
        } else if (unit == Unit.SECOND) {
            return TimeUnit.SECONDS;
        } else if (unit == Unit.MINUTE) {
            return TimeUnit.MINUTES;
        } else if (unit == Unit.HOUR) {
            return TimeUnit.HOURS;
        } else if (unit == Unit.DAY) {
            return TimeUnit.DAYS;
        } else {
            throw new IllegalArgumentException();
        }
    }

    /**
     * 时间格式:yyyy/MM/dd HH:mm:ss.SSS或HH:mm:ss.SSS
     */
    private static Date convertToDate(String time, Date dafaultDate) {
        // A time without a space gets the default date in front. Example: "09:30:00" becomes
        // today's date followed by " 09:30:00".
        if (!time.contains(" ")) {
            time = StringUtil.date2string(dafaultDate, "yyyy/MM/dd") + " " + time;
        }
        // A string of 19 characters or fewer has no milliseconds, so ".000" is added;
        // "09:30:00.500" with a date is 23 characters and stays as it is.
        if (time.length() <= "yyyy/MM/dd HH:mm:ss".length()) {
            time = time + ".000";
        }
        return StringUtil.string2date(time, "yyyy/MM/dd HH:mm:ss.SSS");
    }

    /**
     * 创建定时任务实例
     */
    private Runnable createTaskInstance(String taskId, boolean runInPaused) {

        // The runnable checks the status on every run, so a periodic task skips runs while stopped
        // and, unless runInPaused, while paused, but stays scheduled.
        if (isTasksExecuteInParallel()) {
            return new Runnable() {
                public void run() {
                    if (BaseStrategy.this.isStrategyStarted() || (BaseStrategy.this.isStrategyPaused() && runInPaused)) {
                        try {
                            executeTask(taskId);
                        } catch (Throwable e) {
                            stopWhenErrorCaught(e, null);
                        }
                    }
                }
            };
        } else {

            return new Runnable() {
                public void run() {
                    if (BaseStrategy.this.isStrategyStarted() || (BaseStrategy.this.isStrategyPaused() && runInPaused)) {
                        // Locks the same monitor as the synchronized processEvent, so a serial
                        // task never overlaps an event callback or another serial task.
                        synchronized (BaseStrategy.this) {
                            try {
                                executeTask(taskId);
                            } catch (Throwable e) {
                                stopWhenErrorCaught(e, null);
                            }
                        }
                    }
                }
            };
        }
    }

    /**
     * 检查taskID是否已存在，如果存在返回true
     */
    private final boolean taskExists(String taskId) {
        // Logs and reports true for an id already in use, which makes every registration path
        // return false instead of replacing the task.
        if (scheduledFutures.containsKey(taskId)) {
            log.warn("注册失败，任务ID重复:" + taskId);
            return true;
        }
        return false;
    }

    /**
     * 框架定时任务注册方法
     *
     * @param taskId 任务ID
     * @return {@code true} - 成功，{@code false} - 失败
     * @see #executeTask(String)
     */
    public final boolean registerTask(String taskId) {
        // Runs executeTask once, right away, on the scheduler; no status check is made before it
        // runs.
        return _addTaskNowOneOff(taskId);
    }

    /**
     * 注册定时任务接口
     *
     * @param taskId            任务ID
     * @param num               时间间隔
     * @param unit              时间单位
     * @param runInPausedStatus 在暂停状态下，是否运行该任务（{@code true} - 运行，{@code false} - 不运行）
     * @return {@code true} - 任务注册成功
     * {@code false} - 任务注册失败
     * @see #executeTask(String)
     */
    public final boolean registerTask(String taskId, long num, Unit unit, boolean runInPausedStatus) {
        // Repeats with a fixed delay from now on; num is read in the given unit.
        return _addTaskNowPeriod(taskId, num, unit, runInPausedStatus);
    }

    /**
     * 注册一次性定时任务接口
     *
     * @param taskId            任务ID
     * @param contractCode      合约代码
     * @param time              时间（格式：yyyy/MM/dd HH:mm:ss.SSS或HH:mm:ss.SSS）
     * @param runInPausedStatus 在暂停状态下，是否运行该任务（{@code true} - 运行，{@code false} - 不运行）
     * @return {@code true} - 成功，{@code false} - 失败
     * @see #executeTask(String)
     */
    public final boolean registerTask(String taskId, String contractCode, String time, boolean runInPausedStatus) {
        // Parses the time against today's date; a time already past makes registration fail.
        Date expectTime = convertToDate(time, new Date());
        return _addTaskAtSpecialTimeOneOff(taskId, contractCode, expectTime, runInPausedStatus);
    }

    /**
     * 注册一次性定时任务接口
     *
     * @param taskId            任务ID
     * @param contractCode      合约代码
     * @param time              时间
     * @param runInPausedStatus 在暂停状态下，是否运行该任务（{@code true} - 运行，{@code false} - 不运行）
     * @return {@code true} - 成功，{@code false} - 失败
     * @see #executeTask(String)
     */
    public final boolean registerTask(String taskId, String contractCode, Date time, boolean runInPausedStatus) {
        return _addTaskAtSpecialTimeOneOff(taskId, contractCode, time, runInPausedStatus);
    }

    /**
     * 注册一次性定时任务接口
     *
     * @param taskId            任务ID
     * @param contractCode      合约代码
     * @param time              时间
     * @param runInPausedStatus 在暂停状态下，是否运行该任务（{@code true} - 运行，{@code false} - 不运行）
     * @return {@code true} - 成功，{@code false} - 失败
     * @see #executeTask(String)
     */
    public final boolean registerTask(String taskId, String contractCode, Time time, boolean runInPausedStatus) {
        // Only the time of day is kept from the Time value; the date is always today.
        String timeStr = StringUtil.date2string(time, "HH:mm:ss.SSS");
        Date expectTime = convertToDate(timeStr, new Date());
        return _addTaskAtSpecialTimeOneOff(taskId, contractCode, expectTime, runInPausedStatus);
    }

    /**
     * 注册定时任务接口
     *
     * @param taskId            任务ID
     * @param contractCode      合约代码
     * @param time              时间（格式：yyyy/MM/dd HH:mm:ss.SSS或HH:mm:ss.SSS）
     * @param num               时间间隔
     * @param unit              时间间隔单位
     * @param runInPausedStatus 同上
     * @return {@code true} - 成功，{@code false} - 失败
     * @see #executeTask(String)
     */
    public final boolean registerTask(String taskId, String contractCode, String time, long num, Unit unit,
                                      boolean runInPausedStatus) {
        Date expectTime = convertToDate(time, new Date());
        return _addTaskAtSpecialTimePeriod(taskId, contractCode, expectTime, num, unit, runInPausedStatus);
    }

    /**
     * 注册定时任务接口
     *
     * @param taskId            任务ID
     * @param contractCode      合约代码
     * @param time              时间
     * @param num               时间间隔
     * @param unit              时间间隔单位
     * @param runInPausedStatus 同上
     * @return {@code true} - 成功，{@code false} - 失败
     * @see #executeTask(String)
     */
    public final boolean registerTask(String taskId, String contractCode, Date time, long num, Unit unit, boolean runInPausedStatus) {
        return _addTaskAtSpecialTimePeriod(taskId, contractCode, time, num, unit, runInPausedStatus);
    }

    /**
     * 注册定时任务接口
     *
     * @param taskId            任务ID
     * @param contractCode      合约代码
     * @param time              时间
     * @param num               时间间隔
     * @param unit              时间间隔单位
     * @param runInPausedStatus 同上
     * @return {@code true} - 成功，{@code false} - 失败
     * @see #executeTask(String)
     */
    public final boolean registerTask(String taskId, String contractCode, Time time, long num, Unit unit, boolean runInPausedStatus) {
        String timeStr = StringUtil.date2string(time, "HH:mm:ss.SSS");
        Date expectTime = convertToDate(timeStr, new Date());
        return _addTaskAtSpecialTimePeriod(taskId, contractCode, expectTime, num, unit, runInPausedStatus);
    }

    /**
     * 立刻执行一次，非阻塞，该方法会通过executeTask回调
     *
     * @param taskId - 任务ID
     */
    protected boolean _addTaskNowOneOff(final String taskId) {
        // Unlike createTaskInstance, these runnables call executeTask whatever the status, and
        // errors still stop the strategy.
        if (taskExists(taskId)) {
            return false;
        }

        Runnable command;
        if (isTasksExecuteInParallel()) {
            command = new Runnable() {
                public void run() {
                    try {
                        executeTask(taskId);
                    } catch (Throwable e) {
                        stopWhenErrorCaught(e, null);
                    }
                }
            };
        } else {
            command = new Runnable() {
                public void run() {
                    synchronized (BaseStrategy.this) {
                        try {
                            executeTask(taskId);
                        } catch (Throwable e) {
                            stopWhenErrorCaught(e, null);
                        }
                    }
                }
            };

        }
        // A delay of 0 runs the task as soon as the scheduler can.
        scheduleTask(taskId, command, 0);
        return true;
    }

    /**
     * 周期任务，立刻开始，可阻塞，该方法会通过executeTask回调
     *
     * @param period - 周期
     * @param unit   周期单位
     */
    protected boolean _addTaskNowPeriod(final String taskId, long period, Unit unit, boolean runInPaused) {
        // Duplicate ids are refused before the unit is converted, so a bad unit is only noticed
        // for new ids.
        if (taskExists(taskId)) {
            return false;
        }

        // The period is converted through convertToTimeUnit, so units other than the five
        // supported throw here.
        TimeUnit timeUnit = convertToTimeUnit(unit);
        scheduleTask(taskId, createTaskInstance(taskId, runInPaused), 0, period, timeUnit);
        return true;
    }

    /**
     * 一次性任务，在设定的时间执行，非阻塞，该方法会通过executeTask回调
     *
     * @return {@code false}表示任务已过期或任务ID重复
     */
    protected boolean _addTaskAtSpecialTimeOneOff(final String taskId, String contractCode, Date expectTime,
                                                  boolean runInPausedStatus) {
        // Expiry is checked before duplication, so an expired time with a reused id logs as
        // expired.
        long initialDelayMillis = computeIntervalMillisByExpectTime(contractCode, expectTime);
        if (initialDelayMillis < 0) {
            log.warn("任务已过期:" +
                    Arrays.toString(
                            new Object[] { taskId, contractCode, StringUtil.date2HHmmss(expectTime), runInPausedStatus }));
            return false;
        }
        if (taskExists(taskId)) {
            return false;
        }
        scheduleTask(taskId, createTaskInstance(taskId, runInPausedStatus), initialDelayMillis);
        return true;
    }

    /**
     * 周期性任务，在设定的时间执行，可阻塞，该方法会通过executeTask回调
     *
     * @return {@code false}表示任务已过期或任务ID重复
     */
    protected boolean _addTaskAtSpecialTimePeriod(final String taskId, String contractCode, final Date expectTime,
                                                  long period, Unit unit,
                                                  boolean runInPausedStatus) {
        // Same checks as the one-off form; the first run happens at the requested time.
        long initialDelayMillis = computeIntervalMillisByExpectTime(contractCode, expectTime);
        if (initialDelayMillis < 0) {
            log.warn("任务已过期:" +
                    Arrays.toString(new Object[] { taskId, contractCode, StringUtil.date2HHmmss(expectTime), period, unit,
                            runInPausedStatus }));
            return false;
        }
        if (taskExists(taskId)) {
            return false;
        }
        // The period becomes milliseconds by multiplying the unit's millis by the count; a period
        // of 5 with a unit worth 60000 ms gives 300000 ms.
        long periodMillis = unit.getMillis() * period;
        scheduleTask(taskId, createTaskInstance(taskId, runInPausedStatus), initialDelayMillis, periodMillis);
        return true;
    }

    /**
     * 异步运行Runnable
     *
     * @param taskId       任务ID
     * @param runner       任务线程
     * @param initialDelay 首次执行的延时时间
     */
    protected boolean _addTaskByRunnable(String taskId, Runnable runner, long initialDelay) {
        // Makes no duplicate check and no status check, and the runnable runs as given; a reused
        // id replaces the earlier future in the map.
        scheduleTask(taskId, runner, initialDelay);
        return true;
    }

    /**
     * 取消所有异步任务
     */
    protected void _cancelTaskAll() {
        // Returns early for an empty map so nothing is logged.
        if (scheduledFutures.isEmpty()) {
            return;
        }
        log.info("取消所有异步任务【开始】，size=" + scheduledFutures.size());
        for (String taskId : scheduledFutures.keySet()) {
            ScheduledFuture<?> future = scheduledFutures.get(taskId);
            if (future != null) {
                try {
                    // cancel(true) also interrupts a task that is running; a failure for one task
                    // is logged and the loop goes on.
                    future.cancel(true);
                } catch (Throwable e) {
                    log.warn("取消异步任务失败", e);
                }
            }
        }
        log.info("取消所有异步任务【结束】，size=" + scheduledFutures.size());
        // The map is cleared after the loop, so even futures whose cancel failed are dropped.
        scheduledFutures.clear();
    }

    /**
     * 清除策略资源，子类以super方式调用
     */
    @Override
    public void release() {
        // Unsubscribes, cancels open orders without waiting, cancels tasks, saves positions and
        // params, then closes the log. Any exception is logged, and the steps after it are
        // skipped.
        try {
            unsubAllMD();
            orderCancelAllAsyn();
            cancelAllTask();
            this.saveLocalPosition(); // 本地化持仓数据
            this.ipc.saveLocalParams(); // 本地化参数数据
            log.closeAll();
        } catch (Throwable e) {
            log.error(null, e);
        }

    }

    @Override
    public void releaseTraderManager() {
        tm.release();
    }

    /**
     * Removes only futures that are done; pending or periodic tasks stay in the map.
     */
    @Override
    public void releaseTasks() {
        for (String taskId : scheduledFutures.keySet()) {
            ScheduledFuture<?> future = scheduledFutures.get(taskId);
            // ConcurrentHashMap allows removal while its key set is iterated, so this loop does
            // not throw ConcurrentModificationException.
            if (future.isDone()) {
                scheduledFutures.remove(taskId);
                log.info("删除已完成的异步任务:" + taskId);
            }
        }
    }

    /**
     * 取消指定任务
     */
    protected boolean _cancelTask(String taskId) {
        // Returns false for an unknown id; a known id is removed from the map whether or not
        // cancel succeeds.
        if (!scheduledFutures.containsKey(taskId)) {
            return false;
        }
        ScheduledFuture<?> future = scheduledFutures.get(taskId);
        boolean success = future.cancel(true);
        scheduledFutures.remove(taskId);
        log.info("取消异步任务:" + taskId + "=" + success);
        return success;
    }

    /**
     * @return 已过期时返回负数
     */
    private long computeIntervalMillisByExpectTime(String contractCode, Date expectTime) {
        // Returns the milliseconds until the expected time, negative when it has passed, after
        // shifting it by the contract exchange's offset from local time.
        Date now = new Date();
        if (contractCode != null && contractCode.length() > 0) {
            int timeDiff =
                    Contract.valueOf(contractCode).getExchange().getTimeDiffBetweenLocalAndExchange();
            // A zero offset, or no contract code, leaves the time as is. Example: an offset of
            // 3600000 ms turns an expected 14:00 into 15:00 local before the difference is taken.
            if (timeDiff != 0) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(expectTime);
                calendar.add(Calendar.MILLISECOND, timeDiff);
                expectTime = calendar.getTime();
                log.warn(contractCode + ".timeDiff=" + timeDiff + "ms");
            }
        }
        long millis = expectTime.getTime() - now.getTime();
        return millis;
    }

    /**
     * 基于事件驱动模型
     */
    @Override
    public final void run() {
        // Blocks on the queue and processes one event at a time. An interrupt ends the loop, and a
        // stopped status seen after take ends it without processing.
        while (true) {
            EventObject event = null;
            try {
                event = events.take();
            } catch (InterruptedException e) {
                log.info("Interrupted");
                return;
            }
            if (isStrategyStopped()) {
                return;
            }
            // The business exceptions listed first are logged and the loop goes on. An
            // OrderErrorException stops the strategy unless its id is ignored, a
            // StrategyIllegalStateException ends the loop, and any other Throwable stops the
            // strategy.
            try {
                processEvent(event);
            } catch (SeriesNotEnoughException e) {
                log.warn(e);
            } catch (UpperLimitException e) {
                log.warn(e.getMessage());
            } catch (OrderAfterForceExitException e) {
                log.warn(e.getMessage());
            } catch (OrderSelfDealException e) {
                log.warn(e.getMessage());
            } catch (OrderResultMissingException e) {
                log.warn(e.getMessage());
            } catch (OrderErrorException e) {
                OrderErrorResult result = e.getErrorResult();
                log.warn("委托发生错误:" + result);

                // Ignored error ids are only logged; continue still runs the finally block below.
                if (ignoreErrorID(result.getErrorID())) {
                    log.warn("回报被忽略:" + result);
                    continue;
                }
                this.occuredException = e;
                stopWhenErrorCaught(e, event);
                return;
            } catch (OrderInIllegalStateException e) {
                log.warn(e.getMessage());
            } catch (StrategyIllegalStateException e) {
                log.error(e);
                return;
            } catch (Throwable e) {
                this.occuredException = e;
                this.stopWhenErrorCaught(e, event);
                return;
            } finally {
                this.tm.resetTradeProps();
            }
        }
    }

    /**
     * Sets the runtime description before notifying, so both error listeners and the status
     * listeners called from stopStrategy see the message. A failing listener is logged and does
     * not block the stop.
     */
    public void stopWhenErrorCaught(Throwable e, EventObject event) {
        log.error("异常停止", e);
        setRuntimeDesc(e.getMessage());
        for (ErrorListener listener : errorListeners) {
            try {
                listener.onErrorCaught(this, event, e);
            } catch (Throwable e2) {
                log.warn(null, e2);
            }
        }
        stopStrategy();
    }

    /**
     * The method is synchronized, so event callbacks, serial tasks and update never run at the
     * same time. processingEvent and processingBar are cleared at the start and the end, so hooks
     * only see values for the event in progress.
     */
    public synchronized void processEvent(EventObject event) {
        RuntimeException exc = null;
        this.processingEvent = null;
        this.processingBar = null;
        if (event instanceof CandleEvent) {
            CandleEvent candleEvent = (CandleEvent) event;
            Bar bar = candleEvent.getData();
            // The series are updated first, so inside hooks and listeners read a series that
            // already contains this update.
            _addBarInSeries(bar);
            this.processingEvent = EventType.BARINSIDE;
            this.processingBar = bar;
            notifyBarInsideChangeListeners(bar);
            _updateIndicatorsInside(bar);
            // An exception from the inside stage is held, so a finished bar still updates
            // indicators and reaches processBar before the exception is rethrown.
            try {
                processEventInside(bar);
            } catch (RuntimeException e) {
                exc = e;
            }
            // processingBar is cleared for the finished stage; hooks read the bar from their
            // parameters.
            if (bar.isFinished()) {
                this.processingEvent = EventType.BAR;
                this.processingBar = null;
                boolean callback = preProcessEvent(bar);
                // Listeners are told about the finished bar even when preProcessEvent declined the
                // callback, for example while paused.
                notifyBarChangeListeners(bar);
                if (callback) {
                    processEvent(bar);
                    postProcessEvent(bar);
                }
            }
            if (exc != null) {
                throw exc;
            }
        } else if (event instanceof MDEvent) {
            // MD events run through preProcessEvent, processEvent and postProcessEvent, the same
            // three steps as finished bars.
            this.processingEvent = EventType.SECTION;
            MDEvent mdEvent = (MDEvent) event;
            MD md = mdEvent.getData();
            boolean process = preProcessEvent(md);
            if (process) {
                processEvent(md);
                postProcessEvent(md);
            }
        } else if (event instanceof OrderEvent) {
            // An order event is released after its hooks even when preProcessEvent refused it, so
            // filtered results still count toward releasing the order.
            OrderEvent orderEvent = (OrderEvent) event;
            OrderResult result = orderEvent.getData();
            boolean process = preProcessEvent(result);
            if (process) {
                processEvent(result);
                postProcessEvent(result);
            }
            tryReleaseAfterProcess(result.getLocalID());
        } else if (event instanceof EnquiryEvent) {
            // Enquiry results go straight to processEnquiryResult, with no status filter.
            EnquiryEvent enquiryEvent = (EnquiryEvent) event;
            EnquiryResult result = enquiryEvent.getData();
            log.info("回报事件:" + result);
            processEnquiryResult(result);
        }
        this.processingEvent = null;
        this.processingBar = null;
    }

    /**
     * Stopped always blocks callbacks, paused follows invokeProcessInPaused, and every other
     * status allows them.
     */
    private boolean callbackMD() {
        if (isStrategyStopped()) {
            return false;
        }
        if (isStrategyPaused()) {
            return invokeProcessInPaused;
        }
        return true;
    }

    private final boolean preProcessEvent(Bar bar) {

        // Indicators are updated before the status checks, so they keep up with bars while the
        // strategy is paused or the cycle is not processed.
        _updateIndicators(bar);
        BarCycle barCycle = bar.getBarCycle();
        if (!callbackMD()) {
            return false;
        }
        // Bars of cycles imported only for indicators stop here.
        if (!processBarCycles.contains(bar.getBarCycle())) {
            return false;
        }
        // With the flag on, a bar that is not the latest for its cycle, or is history, is not
        // passed on; with it off, every finished bar of a processed cycle is.
        if (isProcessLatestBarOnly()) {
            if (!mdBook.isLatestBar(bar) || bar.isHistory()) {
                return false;
            }
        }
        return true;
    }

    /**
     * A SeriesNotEnoughException from the bar hooks is logged here, so it never reaches the run
     * loop.
     */
    private final void processEvent(Bar bar) {

        try {
            BarCycle barCycle = bar.getBarCycle();
            BarSeries barSeries = mdBook.getBarSeries(barCycle);
            boolean process = preProcessBar(bar, barSeries);
            if (process) {
                processBar(bar, barSeries);
                postProcessBar(bar, barSeries);
            }
        } catch (SeriesNotEnoughException e) {
            log.warn("processEvent(Bar)", e);
        }
    }

    private final void postProcessEvent(Bar bar) {
        outputManager.notifyOutputData();
    }

    private final void processEventInside(Bar bar) {

        if (!callbackMD()) {
            return;
        }

        try {
            BarCycle barCycle = bar.getBarCycle();
            if (!processBarCycles.contains(barCycle)) {
                return;
            }
            // History bars always skip the inside hooks, whatever processLatestBarOnly says.
            if (bar.isHistory()) {
                log.info("历史K线" + bar);
                return;
            }
            BarSeries barSeries = mdBook.getBarSeriesInside(barCycle);
            boolean process = preProcessBarInside(bar, barSeries);
            if (process) {
                processBarInside(bar, barSeries);
                postProcessBarInside(bar, barSeries);
            }
        } catch (SeriesNotEnoughException e) {
            log.warn("processEventInside(Bar)", e);
        }
    }

    public boolean preProcessEvent(MD md) {
        // Indicators are fed only once every configured contract has an MD, so multi-contract
        // indicators never see a partial set.
        if (isMDFilled()) {
            _updateIndicators(md);
        }

        if (!callbackMD()) {
            return false;
        }

        // With the flag on, only the MDBook's latest MD for a contract reaches processMD; an older
        // MD dequeued late is dropped.
        if (isProcessLatestMDOnly()) {
            if (!mdBook.isLatestMD(md)) {
                return false;
            }
        }
        return true;
    }

    public void processEvent(MD md) {

        try {
            // Only valid MDs reach the trigger, and its errors are logged so MD processing goes
            // on.
            if (md.isValid()) {
                trigger.process(md.getContractCode(), md.getTimeStamp());
            }
        } catch (Throwable e) {
            log.warn(null, e);
        }

        boolean process = preProcessMD(md);
        if (process) {
            // tm.tryForceExit uses the MD timestamp and only runs for valid MDs, while TWAP
            // processing below gets every MD.
            if (md.isValid()) {
                this.tm.tryForceExit(md.getTimeStamp());
            }
            this.tm.tryProcessTwap(md);
            processMD(md);
            postProcessMD(md);
        }
    }

    public void postProcessEvent(MD md) {
        outputManager.notifyOutputData();
    }

    public boolean preProcessEvent(OrderResult result) {
        // 暂停或停止后，不接收回报
        if (this.isStrategyPaused() || this.isStrategyStopped()) {
            return false;
        }
        // With processManualOrdersOnly on, results for which _fromSTP is true pass only when their
        // local id is in tm.manualOrders, the map that _orderInsert fills.
        if (result._fromSTP()) {
            if (this.isProcessManualOrdersOnly()) {
                if (!tm.manualOrders.containsKey(result.getLocalID())) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 此方法供框架内部使用，不建议外部调用
     */
    public void processEvent(OrderResult result) {
        // Order and MD lookups happen only for results for which _fromSTP is true; for others both
        // stay null in every hook.
        OrderRelevant order = null;
        MD md = null;
        if (result._fromSTP()) {
            order = getOrderRelevant(result.getLocalID());
            md = getLatestMD(order.getContractCode());
        }
        boolean process = preProcessResult(result, order, md);
        if (process) {
            if (result instanceof OrderStatusResult) {
                OrderStatusResult orderStatusResult = (OrderStatusResult) result;
                processOrderStatus(orderStatusResult, order, md);
            } else if (result instanceof OrderCancelResult) {
                // A cancel result for a rejected order throws OrderRejectiveException before
                // processOrderCancel runs.
                assertOrderNotRejective(order);
                OrderCancelResult orderCancelResult = (OrderCancelResult) result;
                processOrderCancel(orderCancelResult, order, md);
            } else if (result instanceof OrderDealResult) {
                OrderDealResult orderDealResult = (OrderDealResult) result;
                processOrderDeal(orderDealResult, order, md);
            } else if (result instanceof OrderErrorResult) {
                processOrderError((OrderErrorResult) result, order, md);
            }
            postProcessResult(result, order, md);
            // A pending pause is retried after each handled result. If it completes and an update
            // was held back, the update is applied and the strategy resumes.
            if (this.isStrategyPausing()) {
                this.pauseStrategy();
                if (this.isStrategyPaused() && newTempStrategy != null) {
                    log.info("暂停后发现需要修改策略信息:" + newTempStrategy.getId());
                    this.update(newTempStrategy);
                    newTempStrategy = null;
                    this.resumeStrategy();
                }
            }
        }
    }

    public void postProcessEvent(OrderResult result) {

    }

    /**
     * Logs each snapshot with its latest volume; nothing in this class calls it.
     */
    public void displayLatestMDs(Map<String, MD> latestMDs) {
        for (MD md : latestMDs.values()) {
            log.info("行情(" + md.getLatestVol() + "):" + md);
        }
    }

    /**
     * Returning false skips the force-exit check, TWAP processing, processMD and postProcessMD for
     * this MD.
     */
    public boolean preProcessMD(MD md) {
        return true;
    }

    public void processMD(MD md) {

    }

    public void postProcessMD(MD md) {

    }

    public boolean preProcessResult(OrderResult result, OrderRelevant order, MD md) {
        return true;
    }

    public void postProcessResult(OrderResult result, OrderRelevant order, MD md) {

    }

    public void processOrderStatus(OrderStatusResult result, OrderRelevant order, MD md) {

    }

    public void processOrderDeal(OrderDealResult result, OrderRelevant order, MD md) {

    }

    public void processOrderCancel(OrderCancelResult result, OrderRelevant order, MD md) {

    }

    /**
     * 策略类可重写此方法，以忽略个别错误
     */
    public void processOrderError(OrderErrorResult result, OrderRelevant order, MD md) {
        // The default throws, and the run loop then stops the strategy unless the error id was
        // added through addIgnoreError.
        throwOrderErrorException(result);
    }

    public void processEnquiryResult(EnquiryResult result) {

    }

    /**
     * 策略停止前,是否忽略该错误
     */
    public boolean ignoreErrorID(String errorID) {
        // Exact match on the id string; null ids are never added by addIgnoreError unless passed
        // in explicitly.
        return ignoreErrors.contains(errorID);
    }

    /**
     * Logs the message, then throws STPRuntimeException. The run loop treats it as a generic
     * Throwable and stops the strategy.
     */
    protected void throwException(String msg) {
        log.error(msg);
        throw new STPRuntimeException(msg);
    }

    private void throwOrderErrorException(OrderErrorResult errorResult) {
        throw new OrderErrorException(errorResult);
    }

    public MD getLatestMD(String contractCode) {
        // Logs a warning for every miss, so callers polling before the first MD will log
        // repeatedly.
        MD md = this.mdBook.getLatestMD(contractCode);
        if (md == null) {
            log.warn("获取最新行情快照失败:" + contractCode);
        }
        return md;
    }

    public MD getLatestHistoryMD(String accountID, String contractCode) {
        // Returns null when the account has no quota config; otherwise asks that account's MDS.
        MD md = null;
        QuotaConfig config = getParam().getContractConfig().getQuotaConfigByAccountID(accountID);
        if (config != null) {
            MDS mds = _getMDS(config);
            md = mds.getLatestHistoryMD(contractCode);
        }
        return md;
    }

    public MDBook getMDBook() {
        return mdBook;
    }

    public IndicatorManager getIndicatorManager() {
        return indicatorManager;
    }

    /**
     * @return 当前时间，时间戳，毫秒为单位
     */
    public long getCurrentTimeMillis() {
        // Wall-clock time from the JVM, not the MD timestamp.
        return System.currentTimeMillis();
    }

    public Capital queryCapital(String accountID) {
        return tm.queryCapital(accountID);
    }

    public Cycle getSerializableCycle() {
        return this.serializableCycle;
    }

    public void setSerializableCycle(Cycle serializableCycle) {
        this.serializableCycle = serializableCycle;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public Date getStartTime() {
        return startTime;
    }

    public Date getStopTime() {
        return stopTime;
    }

    /**
     * Returns tm's live orders map.
     */
    public Map<String, OrderRelevant> getOrdersMap() {
        return tm.orders;
    }

    /**
     * @param price     当前报单价
     * @param minMove   最小变动价
     * @param delta     价格档位数
     * @param direction 方向
     * @return price + minMove * delta * direction
     */
    public static double getAdjBetterPrice(double price, double minMove, int delta, int direction) {
        // Example: price 100, minMove 0.2, delta 2 and direction 1 give 100.4; direction -1 gives
        // 99.6. The sum is passed through MathUtil.round.
        return MathUtil.round(price + minMove * delta * direction);
    }

    @Override
    public boolean isAutoPauseByLimit() {
        return autoPauseByLimit;
    }

    @Override
    public void setAutoPauseByLimit(boolean autoPauseByLimit) {
        this.autoPauseByLimit = autoPauseByLimit;
    }

    /**
     * The auto pause and resume flags live in strategyParam, so they follow parameter replacement
     * in updateStrategy.
     */
    @Override
    public boolean isAutoPauseBySystem() {
        return strategyParam.isAutoPauseBySystem();
    }

    @Override
    public void setAutoPauseBySystem(boolean autoPauseBySystem) {
        strategyParam.setAutoPauseBySystem(autoPauseBySystem);
    }

    @Override
    public boolean isAutoResumeBySystem() {
        return strategyParam.isAutoResumeBySystem();
    }

    @Override
    public void setAutoResumeBySystem(boolean autoResumeBySystem) {
        strategyParam.setAutoResumeBySystem(autoResumeBySystem);
    }

    /**
     * Returns the live listener sets, so callers can change registrations directly.
     */
    public Set<MDChangeListener> getMdChangeListeners() {
        return mdChangeListeners;
    }

    public Set<StatusListener> getStatusListeners() {
        return statusListeners;
    }

    public Set<ParamListener> getParamListeners() {
        return paramListeners;
    }

    public Set<DeltaListener> getDeltaListeners() {
        return deltaListeners;
    }

    @Override
    public void addMDChangeListener(MDChangeListener listener) {
        mdChangeListeners.add(listener);
    }

    @Override
    public void removeMDChangeListener(MDChangeListener listener) {
        mdChangeListeners.remove(listener);
    }

    /**
     * Order listeners are held by tm; after deserialization afterDeserialize gives tm a new empty
     * set.
     */
    @Override
    public void addOrderChangeListener(OrderChangeListener listener) {
        tm.addOrderChangeListener(listener);
    }

    @Override
    public void removeOrderChangeListener(OrderChangeListener listener) {
        tm.removeOrderChangeListener(listener);
    }

    @Override
    public void setTradeRouter(TradeRouter tradeRouter) {
        tm.setTradeRouter(tradeRouter);
    }

    @Override
    public void addStatusListener(StatusListener listener) {
        statusListeners.add(listener);
    }

    @Override
    public void removeStatusListener(StatusListener listener) {
        statusListeners.remove(listener);
    }

    @Override
    public void addParamListener(ParamListener listener) {
        paramListeners.add(listener);
    }

    @Override
    public void removeParamListener(ParamListener listener) {
        paramListeners.remove(listener);
    }

    @Override
    public void setOutputHandler(OutputHandler outputHandler) {
        this.outputHandler = outputHandler;
    }

    @Override
    public OutputHandler getOutputHandler() {
        return outputHandler;
    }

    @Override
    public void addDeltaListener(DeltaListener listener) {
        deltaListeners.add(listener);
    }

    @Override
    public void removeDeltaListener(DeltaListener listener) {
        deltaListeners.remove(listener);
    }

    @Override
    public void addErrorListener(ErrorListener listener) {
        errorListeners.add(listener);
    }

    @Override
    public void removeErrorListener(ErrorListener listener) {
        errorListeners.remove(listener);
    }

    /**
     * 不建议外部调用此方法
     */
    @Override
    public void setStatus(StrategyStatus status) {
        // Logs every call, even when the status does not change, but notifies only on a real
        // change.
        boolean notify = false;
        if (this.getStrategyStatus() != status) {
            notify = true;
        }
        log.info("状态被更改:" + this.getStrategyStatus().getName() + "->" + status.getName());

        StrategyStatus oldStatus = this.getStrategyStatus();
        // The new status is stored before listeners run, so a listener that reads
        // getStrategyStatus sees the new value.
        this.status = status;

        if (notify) {
            this.notifyStatusListeners(oldStatus, this.getStrategyStatus());
        }

    }

    /**
     * Each listener is called inside its own try, so one failing listener does not keep the others
     * from being notified.
     */
    private void notifyStatusListeners(StrategyStatus oldStatus, StrategyStatus newStatus) {
        for (StatusListener listener : statusListeners) {
            try {
                listener.onStatusChange(this, oldStatus, newStatus, this.getRuntimeDesc());
            } catch (Throwable e) {
                log.warn(null, e);
            }
        }
    }

    /**
     * Called from onMD on the data source thread, before the event is processed on the strategy
     * thread.
     */
    private void notifyMDChangeListeners(MD md) {
        for (MDChangeListener listener : mdChangeListeners) {
            try {
                listener.onMDChange(this, md);
            } catch (Throwable e) {
                log.warn(null, e);
            }
        }
    }

    private void notifyBarChangeListeners(Bar bar) {
        for (MDChangeListener listener : mdChangeListeners) {
            try {
                listener.onBarChange(this, bar);
            } catch (Throwable e) {
                log.warn(null, e);
            }
        }
    }

    private void notifyBarInsideChangeListeners(Bar bar) {
        for (MDChangeListener listener : mdChangeListeners) {
            try {
                listener.onBarInsideChange(this, bar);
            } catch (Throwable e) {
                log.warn(null, e);
            }
        }
    }

    /**
     * Does nothing when the account has no quota config. Each successful subscription is recorded,
     * including repeats for the same contract.
     */
    public final void subMD(String accountID, String contractCode) {
        QuotaConfig config = getParam().getContractConfig().getQuotaConfigByAccountID(accountID);
        if (config != null) {
            MDS mds = _getMDS(config);
            mds.addMDListener(this, contractCode);
            subMDRecords.add(new SubMDRecord(config, contractCode));
        }
    }

    /**
     * 返回指定合约最近若干交易日的日线行情
     */
    public final Map<String, Series<Bar>> getDayBars(int days, StringSeries contractCodes) {
        // Null or empty contract lists and negative days give an empty map.
        if (contractCodes == null || contractCodes.isEmpty() || days < 0) {
            return new HashMap<>();
        }
        Map<String, Series<Bar>> results = new HashMap<>(contractCodes.size());
        List<String> conts = new ArrayList<>();
        for (String cont : contractCodes) {
            // Contracts with cached day bars in the MDBook are answered from the cache; only the
            // others are queried.
            Series<Bar> bars = this.getMDBook().getDayBars(cont);
            if (bars == null || bars.isEmpty()) {
                conts.add(cont);
            } else {
                results.put(cont, bars);
            }
        }
        // The query uses the quota config of the first bound account. Without one, only cached
        // contracts are returned.
        if (!conts.isEmpty()) {
            QuotaConfig config = this.getParam().getContractConfig().getQuotaConfigByAccountID(this.getBindAccountID(0));
            if (config != null) {
                ITop top = _getMDS(config).getITop();
                // Steps back the given number of trading days from today to find the start date,
                // so the query covers that many trading days up to today.
                int ymd = QDM.subTradingDay(StringUtil.date2yyyyMMddInt(new Date()), days);
                DateTimeFormatter df = DateTimeFormat.forPattern("yyyyMMdd");
                Date start = df.parseDateTime(ymd + "").toDate();
                for (String cont : conts) {
                    try {
                        BarCycle barCycle = new BarCycle(cont, Cycle.valueOf("1d"));
                        Series<Bar> series = top.queryBar(barCycle, start);
                        results.put(cont, series);
                        this.getMDBook().addDayBars(cont, series);
                    } catch (Throwable e) {
                        // A failed contract is logged and left out of the result, while the other
                        // contracts are still queried.
                        log.error(e);
                    }
                }
            }
        }
        return results;
    }

    @Deprecated
    private final void unsubAllMD() {
        // Removes only the listeners recorded by subMD, one call per record, then clears the
        // records.
        for (SubMDRecord record : subMDRecords) {
            try {
                MDS mds = _getMDS(record.config);
                mds.removeMDListener(this, record.contractCode);
            } catch (Throwable e) {
                log.warn(e, null);
            }
        }
        subMDRecords.clear();
    }

    /**
     * Pairs a quota config with a contract so unsubAllMD can reach the same MDS; the class is
     * Serializable so the records survive strategy serialization.
     */
    private static class SubMDRecord implements Serializable {
        QuotaConfig config;
        String contractCode;

        private SubMDRecord(QuotaConfig config, String contractCode) {
            this.config = config;
            this.contractCode = contractCode;
        }
    }

    /**
     * Subscription helpers forward to tm for the given account.
     */
    public final void subOrder(String accountID) {
        tm.subOrder(accountID);
    }

    public final void unsubOrder(String accountID) {
        tm.unsubOrder(accountID);
    }

    public final void subEnquiry(String accountID) {
        tm.subEnquiry(accountID);
    }

    public final void unsubEnquiry(String accountID) {
        tm.unsubEnquiry(accountID);
    }

    /**
     * The order is marked as user-entered before being sent, so its results pass the manual-orders
     * filter in preProcessEvent(OrderResult).
     */
    public OrderRelevant _orderInsert(OrderRelevant newOrderRelevant) {
        tm.manualOrders.put(newOrderRelevant.getLocalID(), newOrderRelevant); // 标识此委托属于用户报单
        tm.trySetActualContractCode(newOrderRelevant);
        return tm._orderInsert(newOrderRelevant);
    }

    /**
     * 委托报单
     */
    public final OrderRelevant _putNewOrder(OrderRelevant newOrderRelevant) {
        // Forwards to tm without adding the order to manualOrders.
        return tm._putNewOrder(newOrderRelevant);
    }

    /**
     * 异步不等待只撤销指定合约的所有未完成委托
     */
    public void _orderCancelAllAsyn(String contractCode, int offset) {
        tm._orderCancelAllAsyn(contractCode, offset);
    }

    /**
     * With validate.md off, every MD is accepted, including those for which isValid is false.
     */
    public boolean acceptMD(MD md) {
        boolean validateMD = props.getBoolean("validate.md", true);
        if (validateMD) {
            return md.isValid();
        } else {
            return true;
        }

    }

    @Override
    public void onMD(MDEvent event) {
        MD md = event.getData();
        if (lastMD == null && !md.isSpecial()) {
            ReportBuffer.add("5005|" + this.getStrategyId() + "|" + md.getContractCode() + "|"
                    + StringUtil.date2yyyyMMddHHmmssSSSNoSep(md.getTimeStamp()));
        }
        // lastMD is updated before validation, so an MD that fails acceptMD can still become
        // lastMD.
        if (!md.isSpecial()) {
            this.lastMD = md;
        }
        // Only accepted MDs update the book and positions and are queued; rejected ones are
        // logged.
        if (acceptMD(md)) {
            mdBook.addMD(md);
            posManager.updatePosByMD(md);
            addEvent(event);
        } else {
            log.warn("行情信息不合法:" + md);
        }

        // The steps from here on run for every MD, accepted or not: local-id cancels, listener
        // notices, the blocking map and stop-loss checks.
        String contractCode = md.getContractCode();
        tm._cancelAllLocalIDFromMap(contractCode);

        notifyMDChangeListeners(md);
        // Fills the blocking map even with an MD acceptMD rejected, which can wake a waiting
        // getDirMarketPrice.
        tryToPutMDInBlockingMap(event.getData());
        tm.tryStopLossAll();
    }

    /**
     * The no-argument and index forms resolve to a contract code and read minMove from
     * Contract.valueOf.
     */
    public double getMinMove() {
        return getMinMove(0);
    }

    public double getMinMove(int index) {
        return getMinMove(getContractCode(index));
    }

    public double getMinMove(String contractCode) {
        return getContractObject(contractCode).getMinMove();
    }

    /**
     * The default contract is the one at index 0 of the parameters.
     */
    @Override
    public String getContractCode() {
        return getContractCode(0);
    }

    @Override
    public String getContractCode(int index) {
        return getParam().getContractCode(index);
    }

    public Contract getContractObject() {
        return getContractObject(0);
    }

    public Contract getContractObject(int index) {
        return getContractObject(getContractCode(index));
    }

    public Contract getContractObject(String contractCode) {
        return Contract.valueOf(contractCode);
    }

    @Override
    public List<String> getContractCodes() {
        return getParam().getContractCodes();
    }

    /**
     * Builds the distinct category codes in the order the contracts appear.
     */
    private List<String> getCategoryCode() {
        List<String> categoryList = new ArrayList<>();
        for (String contract : this.getContractCodes()) {
            String category = Contract.valueOf(contract).getCategoryCode();
            if (!categoryList.contains(category)) {
                categoryList.add(category);
            }
        }
        return categoryList;
    }

    public int getMarketPosition() {
        return getMarketPosition(getContractCode());
    }

    /**
     * Returns the sign of the net position: -7 gives -1, 3 gives 1, and 0 returns 0 before the
     * division that would otherwise divide by zero.
     */
    public int getMarketPosition(String contractCode) {
        int pos = getNetPositionVol(contractCode);
        if (pos == 0) {
            return 0;
        }
        return pos / Math.abs(pos);
    }

    /**
     * 判断策略是否已进行初始化操作，默认返回false
     */
    @Override
    public boolean isCompleted() {
        // The base always reports false; subclasses override it to report their own state.
        return false;
    }

    /**
     * 初始化仓位，由子类重写
     *
     * @param strategy - 策略参数
     * @param hExist   - 策略仓位
     */
    public void initPositions(StrategyParam strategy, Map<PosKey, DirPosition> hExist) {
    }

    /**
     * Throws IllegalArgumentException when the contract has no trade config; unlike
     * getBindAccountIDs, there is no fallback by contract type.
     */
    public String getBindAccountID(String contractCode) {
        TradeConfig config = getNotNullTSourceByContractCode(contractCode);
        return config.getAccountID();
    }

    /**
     * Collects every account configured for the contract. When there is none, it falls back to
     * configs for the contract's type.
     */
    public List<String> getBindAccountIDs(String contractCode) {
        List<String> accountIDs = new ArrayList<>();
        for (TradeConfig config : getParam().getContractConfig().getTradeConfigsByContractCode(contractCode).values()) {
            accountIDs.add(config.getAccountID());
        }
        // Only an empty result after both lookups throws.
        if (accountIDs.size() <= 0) {
            Contract contract = Contract.valueOf(contractCode);
            for (TradeConfig config : getParam().getContractConfig().getTradeConfigsByContractType(contract.getContractType()).values()) {
                accountIDs.add(config.getAccountID());
            }
            if (accountIDs.size() <= 0) {
                throw new IllegalArgumentException("未找到交易源:" + contractCode);
            }
        }
        return accountIDs;
    }

    /**
     * 获取绑定的账户ID
     *
     * @param index - 索引位置
     */
    public String getBindAccountID(int index) {
        // Walks the configs in map order and returns the index-th one; with two configs, index 0
        // or 1 succeeds.
        Map<String, TradeConfig> configs = getParam().getContractConfig().getAllTradeConfigs();
        for (TradeConfig config : configs.values()) {
            if (index == 0) {
                return config.getAccountID();
            } else
                index--;
        }
        // Reached when the index is negative or not below the number of configs.
        throw new ArrayIndexOutOfBoundsException(index);
    }

    /**
     * Offset 1 gives 0. Any other offset gives 4 or 3, set by setCloseYesterdayPositionFlag.
     */
    protected int getOCType(int offset) {
        if (1 == offset)
            return 0;
        else if (strategyParam.getOCType() == 4)
            return 4;
        else
            return 3;
    }

    /**
     * Gives the display name for the same three cases as getOCType.
     */
    protected String getOCTypeName(int offset) {
        if (1 == offset)
            return "开";
        else if (strategyParam.getOCType() == 4)
            return "平昨";
        else
            return "平今";
    }

    /**
     * Logs and stops at the first contract without an MD; an empty contract list counts as filled.
     */
    public boolean isMDFilled() {
        for (String code : getContractCodes()) {
            if (!mdBook.containsMD(code)) {
                log.info("缺少行情:" + code);
                return false;
            }
        }
        return true;
    }

    public Map<String, MD> getLatestMDMap() {
        return mdBook.getLatestMDMap();
    }

    /**
     * Builds a new map on each call; contracts without an MD are left out.
     */
    public Map<String, MD> getLatestMDSnapshotMap() {
        Map<String, MD> latestMDs = new HashMap<>();
        for (String code : this.getContractCodes()) {
            MD md = this.getLatestMD(code);
            if (md != null) {
                latestMDs.put(code, md);
            }
        }
        return latestMDs;
    }

    @Override
    public String getStrategyId() {
        return this.getParam().getId();
    }

    @Override
    public String getStrategyName() {
        return this.getParam().getName();
    }

    @Override
    public StrategyParam getParam() {
        return strategyParam;
    }

    @Override
    public Object getParamByContract(String contractCode, String key) {
        Object tmp = null;
        if (strategyParam instanceof CustomStrategyParam) {
            CustomStrategyParam csp = (CustomStrategyParam) strategyParam;
            Map<String, CustomStrategyParam.ContractEntry> contractMap = csp.getContractParams().get(contractCode);
            if (contractMap != null) {
                CustomStrategyParam.ContractEntry contractEntry = contractMap.get(key);
                if (contractEntry == null) {
                    try {
                        // getDeclaredField sees only the concrete class. A missing field, a
                        // missing annotation or a failed read ends in the catch, is logged, and
                        // gives null.
                        Field f = getClass().getDeclaredField(key);
                        In in = f.getAnnotation(In.class);
                        if (!in.each()) {
                            f.setAccessible(true);
                            tmp = f.get(this);
                        }
                    } catch (Throwable e) {
                        log.warn(null, e);
                    }
                } else {
                    tmp = contractEntry.getFieldValue();
                }
            }
        }
        // Every null result is logged with the contract and key, including contracts with no entry
        // at all.
        if (tmp == null) {
            log.warn("contractCode=" + contractCode + ", key=" + key);
        }
        return tmp;
    }

    @Override
    public void setParam(StrategyParam strategyParam) {
        this.strategyParam = strategyParam;
    }

    /**
     * 立即暂停还是暂停等待报单成交后暂停
     */
    protected boolean canPauseImmediately() {
        // The base pauses at once; returning false makes pauseStrategy wait in PAUSING until an
        // order result is handled.
        return true;
    }

    public boolean prePausingStrategy() {
        return true;
    }

    public void postPausingStrategy() {
    }

    /**
     * Uses the edit listener currently stored, which notifyEditListener clears after one use.
     */
    @Override
    public synchronized void update(StrategyParam newStrategy) {
        update(newStrategy, strategyEditListener);
    }

    @Override
    public synchronized void update(StrategyParam newStrategy, StrategyEditListener listener) {
        // Editing during PAUSING is refused with StrategyModifyException, since one pending update
        // is already waiting for the pause to finish.
        if (this.isStrategyPausing()) {
            throw new StrategyModifyException("策略正在暂停中，不允许编辑:" + newStrategy.getId());
        }
        this.strategyEditListener = listener;
        // A running strategy is paused first. If the pause completes at once the update is applied
        // and the strategy resumed; otherwise it is stored in newTempStrategy until
        // processEvent(OrderResult) finishes the pause.
        if (this.isStrategyStarted()) {
            this.pauseStrategy();
            if (this.isStrategyPausing()) {
                newTempStrategy = newStrategy;
            } else {
                this.updateNow(newStrategy);
                this.resumeStrategy();
            }
        } else {
            // A strategy that is not running is updated in place and keeps its status.
            this.updateNow(newStrategy);
        }
    }

    private void updateNow(StrategyParam newStrategyParam) {
        this.preUpdateStrategy(newStrategyParam);
        updateStrategy(newStrategyParam);
        // Param listeners get null as the old parameters and the new parameters as current; an
        // exception from a listener stops the steps after this loop.
        for (ParamListener listener : paramListeners) {
            listener.onParamChange(this, null, this.getParam());
        }
        this.notifyEditListener(true);
        this.postUpdateStrategy(newStrategyParam);
    }

    private void notifyEditListener(boolean editSuccess) {
        if (strategyEditListener == null) {
            return;
        }
        try {
            strategyEditListener.onEditFinished(this, editSuccess, null);
        } catch (Throwable e) {
            log.warn("策略编辑后通知监听器出错", e);
        } finally {
            // Cleared even when the listener throws, so one edit never notifies twice.
            strategyEditListener = null;
        }
    }

    /**
     * 用户不应该重写此方法
     */
    public void updateStrategy(StrategyParam newStrategyParam) {
        try {
            log.info("Strategy被更改(更改前):" + strategyParam);
            // Template values are written into the strategy's fields before the parameter object
            // is replaced.
            if (newStrategyParam instanceof CustomStrategyParam) { // 模板参数值写入策略字段
                StrategyTemplateUtil.setProperties(this, (CustomStrategyParam) newStrategyParam, false, strategyManager);
            }
            // The field is set directly and then through setParam, so an overridden setParam still
            // sees the new value.
            strategyParam = newStrategyParam;
            this.setParam(newStrategyParam);
            log.info("Strategy被更改(更改后):" + newStrategyParam);
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public StpLog getLog() {
        return log;
    }

    public boolean preUpdateStrategy(StrategyParam newParam) {
        return true;
    }

    public void postUpdateStrategy(StrategyParam newParam) {

    }

    /**
     * A null order passes, which covers results for which _fromSTP is false, where no order was
     * looked up.
     */
    protected void assertOrderNotRejective(OrderRelevant order) {
        if (order == null) {
            return;
        }

        if (order.isRejective()) {
            throw new OrderRejectiveException("报单被交易所拒绝:" + order.getLocalID());
        }
    }

    /**
     * Used before and after blocking calls so a stop during the wait is raised as
     * StrategyIllegalStateException.
     */
    protected void assertNotStopped() {
        if (isStrategyStopped()) {
            throw new StrategyIllegalStateException("策略被停止");
        }
    }

    /**
     * The aborted-source maps are exposed live and can be replaced as a whole through the setters.
     */
    public Map<String, TradeConfig> getAbortedTs() {
        return abortedTs;
    }

    public void setAbortedTs(Map<String, TradeConfig> abortedTs) {
        this.abortedTs = abortedTs;
    }

    public Map<String, QuotaConfig> getAbortedMs() {
        return abortedMs;
    }

    public void setAbortedMs(Map<String, QuotaConfig> abortedMs) {
        this.abortedMs = abortedMs;
    }

    /**
     * Used as the logger name in onInit and afterDeserialize, so strategyParam must be set before
     * either runs.
     */
    @Override
    public String toString() {
        return "策略@" + getStrategyId() + "[" + getParam().getName() + "]";
    }

    /**
     * Each auxiliary feed below only stores its data in the MDBook; nothing is queued and no hook
     * is called.
     */
    @Override
    public void onIMPV(IMPVEvent event) {
        IMPV impv = event.getData();
        mdBook.addImpv(impv);
    }

    @Override
    public void onHSV(HSVEvent event) {
        HSV hsv = event.getData();
        mdBook.addHsv(hsv);
    }

    @Override
    public void onMMIMPV(MMIMPVEvent event) {
        MMIMPV mmimpv = event.getData();
        mdBook.addMMImpv(mmimpv);
    }

    @Override
    public void onIMPVGreeks(IMPVGreeksEvent event) {
        IMPVGreeks greeks = event.getData();
        mdBook.addGreeks(greeks);
    }

    @Override
    public void onOTV(OTVEvent event) {
        OTV otv = event.getData();
        mdBook.addOtv(otv);
    }

    @Override
    public void onVIX(VIXEvent event) {
        VIX vix = event.getData();
        mdBook.addVix(vix);
    }

    @Override
    public void onVSML(VSMLEvent event) {
        VSML vsml = event.getData();
        this.mdBook.addVSML(vsml);
    }

    @Override
    public void onStockIndex(StockIndexEvent event) {
        StockIndex stockIndex = event.getData();
        this.mdBook.addStockIndex(stockIndex);
    }

    @Override
    public void onXCubePrimitiveIndicator(XCubeValueEvent event) {
        XCubeValue customIndicator = event.getData();
        this.mdBook.addPrimitiveIndicator(customIndicator);
    }

    /**
     * The base ignores XCube and subscription results; subclasses override these to react to them.
     */
    @Override
    public void onXCubeResult(String err) {
    }

    @Override
    public void onSubResult(String platformCode, String contractID, boolean success, String msg) {

    }

    @Override
    public void onUnsubResult(String platformCode, String contractID, boolean success, String msg) {

    }

    /**
     * Returns tm's live map.
     */
    @Override
    public Map<TradeConfig, Set<String>> getUnArbTradeConfigs() {
        return this.tm.unArbTradeConfigs;
    }

    /**
     * The controller is built on first use for the strategy's user and reused after that.
     */
    public Object getSystemProperty(String type) {
        if (null == spc) {
            String userName = this.getParam().getUserName();
            spc = new SystemPropertiesController(userName);
        }
        return spc.get(type);
    }

    @Override
    public Object invoke(String methodName, Object... params) throws Exception {
        log.info("invoke start:" + methodName + "(" + Arrays.toString(params) + ")");
        // Looks up by name only the method declared on the runtime class with no parameter types,
        // not inherited ones; reflection exceptions reach the caller unchanged.
        Method m = this.getClass().getDeclaredMethod(methodName);
        m.setAccessible(true);
        Object o = m.invoke(this, params);
        log.info("invoke end:" + methodName + "(" + Arrays.toString(params) + ")");
        return o;
    }
}
