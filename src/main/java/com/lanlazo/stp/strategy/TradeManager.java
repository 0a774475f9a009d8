/*
 * Places, tracks and cancels orders for one strategy and turns trader callbacks into order,
 * position and listener updates. Strategy-facing calls such as buyOrSell, closeAllPositionSync and
 * _orderDependOnEnabledLocks build an OrderRelevant, register it in orders, unfinishedOrders and
 * the static globalUnfinishedOrders, and send it through a Trader or the TradeRouter. They then
 * block in _waitUntilOrderFinished until a callback hands the order over through blockingOrders.
 * The OrderListener methods update PosManager hanging and position volumes, record deal
 * statistics, append the event to the strategy and notify OrderChangeListeners while holding the
 * order's monitor. Per-call props keys such as order.remark are cleared by resetTradeProps at the
 * end of most trading calls, so they must be set just before the call they should affect.
 */
package com.lanlazo.stp.strategy;

import com.lanlazo.stp.entity.CancelOrderStats;
import com.lanlazo.stp.entity.Contract;
import com.lanlazo.stp.entity.DirPosition;
import com.lanlazo.stp.entity.FixedVolOrder;
import com.lanlazo.stp.entity.MarginKey;
import com.lanlazo.stp.entity.Position;
import com.lanlazo.stp.entity.SubPosKey;
import com.lanlazo.stp.entity.Time;
import com.lanlazo.stp.entity.TimeRange;
import com.lanlazo.stp.events.OrderChangeListener;
import com.lanlazo.stp.exception.OrderAfterForceExitException;
import com.lanlazo.stp.exception.OrderErrorException;
import com.lanlazo.stp.exception.OrderInIllegalStateException;
import com.lanlazo.stp.exception.OrderRejectiveException;
import com.lanlazo.stp.exception.OrderResultMissingException;
import com.lanlazo.stp.exception.OrderSelfDealException;
import com.lanlazo.stp.exception.STPRuntimeException;
import com.lanlazo.stp.exception.UpperLimitException;
import com.lanlazo.stp.market.Bar;
import com.lanlazo.stp.market.Cycle;
import com.lanlazo.stp.market.MD;
import com.lanlazo.stp.strategy.twap.Twap;
import com.lanlazo.stp.trader.Capital;
import com.lanlazo.stp.trader.EnquiryEvent;
import com.lanlazo.stp.trader.EnquiryListener;
import com.lanlazo.stp.trader.HandChargeMargin;
import com.lanlazo.stp.trader.Order;
import com.lanlazo.stp.trader.OrderCancelResult;
import com.lanlazo.stp.trader.OrderDealResult;
import com.lanlazo.stp.trader.OrderErrorResult;
import com.lanlazo.stp.trader.OrderEvent;
import com.lanlazo.stp.trader.OrderListener;
import com.lanlazo.stp.trader.OrderRelevant;
import com.lanlazo.stp.trader.OrderResult;
import com.lanlazo.stp.trader.OrderStatus;
import com.lanlazo.stp.trader.OrderStatusResult;
import com.lanlazo.stp.trader.Pos;
import com.lanlazo.stp.trader.TradeRouter;
import com.lanlazo.stp.trader.Trader;
import com.lanlazo.stp.trader.TraderFactory;
import com.lanlazo.stp.util.FixedSeries;
import com.lanlazo.stp.util.LinkedBlockingMap;
import com.lanlazo.stp.util.MathUtil;
import com.lanlazo.stp.util.Series;
import com.lanlazo.stp.util.StpLog;
import com.lanlazo.stp.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * 交易管理器
 * 
 */
public class TradeManager implements OrderListener, EnquiryListener,
		Serializable {

	private static final long serialVersionUID = 7940657649242122630L;

	/**
	 * Transient, so deserialization does not restore it; the constructor copies it from the
	 * strategy.
	 */
	protected transient StpLog log;

	/**
	 * Starting minimum gap in milliseconds between two cancel requests for one order; orderCancel
	 * doubles the stored gap on each repeat, giving 250, 500, 1000 ms and so on.
	 */
	private static final int ORDER_CANCEL_MIN_INTERVAL = 250;

	/**
	 * needCancel refuses to send another cancel once an order's CancelContext has counted this
	 * many requests.
	 */
	private static final int ORDER_CANCEL_MAX_COUNT = 10;

	/**
	 * 所有订单集合
	 */
	Map<String, OrderRelevant> orders = new ConcurrentHashMap<String, OrderRelevant>();

	/**
	 * 全局策略订单集合(用于Order自成交判断)
	 */
	public static final Map<String, OrderRelevant> globalUnfinishedOrders = new ConcurrentHashMap<String, OrderRelevant>();

	/**
	 * 该策略未完成订单
	 */
	Map<String, OrderRelevant> unfinishedOrders = new ConcurrentHashMap<String, OrderRelevant>();

	/**
	 * 手工委托单列表
	 */
	Map<String, OrderRelevant> manualOrders = new ConcurrentHashMap<String, OrderRelevant>();

	/**
	 * 为实现止损设立的委托集合,需要实时查看行情变化
	 */
	private Map<String, OrderRelevant> stopLossOrders = new ConcurrentHashMap<String, OrderRelevant>();

	/**
	 * Maps each trade config used by an order whose hedge flag is not "2" to the actual contract
	 * codes sent through it; filled in _orderInsert.
	 */
	Map<TradeConfig, Set<String>> unArbTradeConfigs = new ConcurrentHashMap<TradeConfig, Set<String>>();

	/**
	 * 委托结果回调监听器
	 */
	transient Set<OrderChangeListener> orderChangeListeners = new LinkedHashSet<OrderChangeListener>();

	/**
	 * 合约的最新一笔成交均价
	 */
	Map<String, Double> lastDealAvgPriceMap = new ConcurrentHashMap<String, Double>();

	/**
	 * 合约的最新一笔成交量
	 */
	Map<String, Integer> lastDealVolMap = new ConcurrentHashMap<String, Integer>();

	/**
	 * Latest deal results appended by onOrderDeal, bounded at 100 entries by FixedSeries.
	 */
	Series<OrderDealResult> latestDealSeries = new FixedSeries<OrderDealResult>(
			100);

	/**
	 * 最近一次的成功建仓合约及数量
	 */
	Map<String, Object[]> lastEntryMap = new ConcurrentHashMap<String, Object[]>();

	/**
	 * 最近一次的成功平仓合约及数量
	 */
	Map<String, Object[]> lastExitMap = new ConcurrentHashMap<String, Object[]>();

	/**
	 * Cancel delay per localID given by the placing call; _waitUntilOrderFinished adds it to its
	 * timeout and tryAutoCancelInOrderStatusResult uses it to delay the automatic cancel.
	 */
	private Map<String, Long> orderWaitMillis = new ConcurrentHashMap<String, Long>();

	/**
	 * Contract code to localIDs of orders placed with cancelFlag; tryAutoCancelInOrderStatusResult
	 * skips automatic cancels for these, and _cancelAllLocalIDFromMap cancels them on demand.
	 */
	private Map<String, List<String>> orderMapLocalID = new ConcurrentHashMap<String, List<String>>();

	/**
	 * 投保类型 key=合约,value=投保类型
	 */
	private final Map<String, String> customHedgeFlags = new ConcurrentHashMap<String, String>();

	/**
	 * Hand-off between callback threads and the thread blocked in _waitUntilOrderFinished:
	 * tryReleaseOrderByResult puts an order here once all its results are in, and the waiter takes
	 * it by localID with a timeout.
	 */
	private LinkedBlockingMap<String, OrderRelevant> blockingOrders = new LinkedBlockingMap<String, OrderRelevant>();

	/**
	 * Cancel throttling state per localID, created by the first orderCancel for an order and read
	 * by needCancel; cleared in removeOrderRelevant.
	 */
	private Map<String, CancelContext> cancelRequestOrders = new ConcurrentHashMap<String, CancelContext>();

	/**
	 * 缓存保证金率
	 */
	private static Map<MarginKey, HandChargeMargin> handChargeMargins = new ConcurrentHashMap<MarginKey, HandChargeMargin>();

	/**
	 * Last 20 orders that received a first status result, added in onOrderStatus while holding a
	 * lock on this series.
	 */
	Series<OrderRelevant> latestOrders = new FixedSeries<OrderRelevant>(20);

	/**
	 * Cancel counts per contract, looked up case-insensitively by addCancelNumber; unlike the
	 * order maps this is a plain LinkedHashMap.
	 */
	Map<String, CancelOrderStats> cancelStats = new LinkedHashMap<String, CancelOrderStats>(
			4);

	/**
	 * 每天强平时间
	 */
	private Time exitTime;

	/**
	 * Trading session that contains exitTime, found in setExitTime; tryForceExit acts only inside
	 * it.
	 */
	private TimeRange timeRange4ExitTime;

	/**
	 * 记录已完成强平的日期(yyyyMMdd)
	 */
	private Set<Integer> exitFinishYmds = new HashSet<Integer>();

	/**
	 * The three lock managers are bracketed around each locked order call with updateBeforeOrder
	 * and updateAfterOrder, the latter receiving the dealt volume.
	 */
	private final DirectionLockManager dlm = new DirectionLockManager();

	private final CycleLockManager clm = new CycleLockManager();

	private final GlobalTradeLockManager gtlm = new GlobalTradeLockManager();

	/**
	 * Accounts passed to subEnquiry, kept so unsubAllEnquiry can remove this listener from each;
	 * unsubEnquiry leaves its entry in place.
	 */
	private final Set<String> subEnquiryAccountIDs = new LinkedHashSet<String>();

	/**
	 * Marked deprecated, yet it still supplies configuration, market data, the trader factory and
	 * the processing event to almost every method here.
	 */
	@Deprecated
	private BaseStrategy strategy;

	private PosManager posManager;

	/**
	 * Transient and assigned only through setTradeRouter; used when order.matcher.deal is true and
	 * the order carries an empty enquiry ID.
	 */
	private transient TradeRouter tradeRouter;

	/**
	 * Shared strategy properties; per-order keys are read while an order is built and sent, then
	 * removed by resetTradeProps.
	 */
	private Props props;

	transient Twap twap;

	/**
	 * Copies log, posManager and props from the strategy, so those must already be set on the
	 * strategy when the manager is built.
	 */
	public TradeManager(BaseStrategy strategy) {
		this.strategy = strategy;
		this.log = strategy.log;
		this.posManager = strategy.posManager;
		this.props = strategy.props;
		this.twap = new Twap(strategy);
	}

	/** 从所有Trader中释放本管理器 */
	public void release() {
		// Detaches this manager from each Trader of the factory; a failure is logged and not
		// rethrown, and it ends the loop for the remaining traders.
		try {
			TraderFactory tf = strategy.getTraderFactory();
			for (Trader t : tf.getAll().values()) {
				t.release(this);
			}
		} catch (Throwable e) {
			log.error(null, e);
		}
	}

	private void assertPosNotOverLimit(OrderRelevant order) {
		// Offset 1 is an entry and is checked against pos.upper.limit; any other offset is treated
		// as an exit and checked against the held position unless close.over.limit is true.
		int offset = order.getOffset();
		if (offset == 1) {
			// The default Integer.MAX_VALUE turns the entry check off; a negative configured limit
			// is clamped to 0, which rejects every entry with positive volume.
			int limit = props.getInt("pos.upper.limit", Integer.MAX_VALUE);
			if (limit == Integer.MAX_VALUE) {
				return;
			}
			limit = Math.max(limit, 0);
			assertPosNotOverLimitEntry(order, limit);
		} else {
			boolean b = props.getBoolean("close.over.limit", false);
			if (b) {
				return;
			}
			assertPosNotOverLimitExit(order);
		}
	}

	private void assertPosNotOverLimitEntry(OrderRelevant order, int limit) {
		DirPosition p = posManager.getDirPositionObject(
				order.getAccountID(), order.getContractCode());
		int positionDirection = order.getDirection();
		int currentPos = p == null ? 0 : p
				.getDirPosition(positionDirection);
		int hangingVol = posManager.getHangingVol(order.getAccountID(),
				order.getContractCode(), positionDirection, 1);
		// Sums the held position in the order's direction, resting entry volume in that direction
		// and the new volume: limit 10, position 6, hanging 3 and new 2 gives 11 > 10 and throws
		// UpperLimitException.
		if (hangingVol + order.getInputVol() + currentPos > limit) {
			throw new UpperLimitException("开仓超过上限" + limit + ":当前仓="
					+ currentPos + ",挂单量=" + hangingVol + ",新报单="
					+ order.getInputVol());
		}
	}

	private void assertPosNotOverLimitExit(OrderRelevant order) {
		Contract contract = Contract.valueOf(order.getContractCode());
		DirPosition p = posManager.getDirPositionObject(
				order.getAccountID(), order.getContractCode());
		// An exit closes the opposite side, so the position checked is the one in -direction.
		int positionDirection = -order.getDirection();
		int currentPos = p == null ? 0 : p
				.getDirPosition(positionDirection);
		// For stocks the global yesterday volume replaces the per-strategy position as the
		// closable amount when a global record exists.
		if (contract.isStock()){
			DirPosition pos = posManager.getGlobalDirPositionObject(order.getAccountID(), order.getContractCode());
			if (pos != null){
				Position position = pos.getDirPositionObject(positionDirection);
				if (position != null){
					currentPos = position.getYesterdayVol();
				}
			}
 		}
		int hangingVol = posManager.getHangingVol(order.getAccountID(),
				order.getContractCode(), positionDirection, -1);
		// Example: closable 5, resting exit volume 3 and new exit 3 gives 6 > 5 and throws.
		if (hangingVol + order.getInputVol() > currentPos) {
			throw new UpperLimitException("平仓超过持仓:当前仓=" + currentPos
					+ ",挂单量=" + hangingVol + ",新报单=" + order.getInputVol());
		}
	}

	private void assertOrderSelfDeal(OrderRelevant order) {
		// Orders whose order type is "2" skip the self-deal check.
		if (order.getOrderType().equals("2")){
			return;
		}
		// The check runs only when order.self.deal is false; with the default true no search is
		// made.
		boolean selfDeal = props.getBoolean("order.self.deal", true);
		if (!selfDeal) {
			// Searches resting orders on the opposite side for the same account and contract,
			// across every strategy through the static map.
			boolean deal = checkGlobalHangingVolByPrice(order.getAccountID(),
					order.getContractCode(), order.getInputPrice(),
					-order.getDirection());
			if (deal) {
				throw new OrderSelfDealException("自成交:localID="
						+ order.getLocalID() + ", contractCode="
						+ order.getContractCode() + ", direction="
						+ order.getDirection() + ", offset=" + order.getOffset()
						+ ", price=" + order.getInputPrice() + ", vol="
						+ order.getInputVol());
			}
		}
	}

	private boolean checkGlobalHangingVolByPrice(String accountID,
			String contractCode, double price, int direction) {
		for (OrderRelevant orderRelevant : globalUnfinishedOrders.values()) {
			boolean account = orderRelevant.getAccountID().equals(accountID);
			boolean cont = orderRelevant.getContractCode().equals(contractCode);
			boolean d = orderRelevant.getDirection() == direction;
			if (account && cont && d) {
				// A resting order crosses when its price is equal or better for the new order: for
				// a new buy at 100 the scan looks at sells (direction -1), and -1 * p > -1 * 100
				// holds for p < 100, while p == 100 is caught by the equality test.
				if (direction * orderRelevant.getInputPrice() > direction
						* price || orderRelevant.getInputPrice() == price) {
					return true;
				}
			}
		}
		return false;
	}

	public final Capital queryCapital(String accountID) {
		return getTrader(accountID).queryCapital(accountID);
	}

	public final HandChargeMargin getContMargin(String accountID,
			String contractCode) {
		// The key carries today's yyyyMMdd date, so a margin is queried at most once per account,
		// contract and day while the entry exists.
		int ymd = StringUtil.date2yyyyMMddInt(new Date());
		MarginKey key = TradeManager.buildMarginKey(accountID, contractCode,
				ymd);
		HandChargeMargin margin = TradeManager.handChargeMargins.get(key);
		if (null == margin) {
			// Before querying, drops the first cached key for which key.isSame is true, then asks
			// the trader and stores the answer under today's key.
			for (MarginKey k : TradeManager.handChargeMargins.keySet()) {
				if (key.isSame(k)) {
					TradeManager.handChargeMargins.remove(k);
					break;
				}
			}
			// 当日尚未查询,重新查询并缓存

			Trader trader = getTrader(accountID);
			margin = trader.queryContractMessage(accountID, contractCode);
			TradeManager.handChargeMargins.put(key, margin);
			return margin;
		}
		return margin;
	}

	public final void subOrder(String accountID) {
		// Does nothing when no trade config is bound to the account.
		TradeConfig config = strategy.getParam().getContractConfig()
				.getTradeConfigByAccountID(accountID);
		if (config != null) {
			Trader trader = _getTrader(config);
			trader.subOrder(this, accountID);
		}
	}

	public final void unsubOrder(String accountID) {
		TradeConfig config = strategy.getParam().getContractConfig()
				.getTradeConfigByAccountID(accountID);
		if (config != null) {
			Trader trader = _getTrader(config);
			trader.unsubOrder(this, accountID);
		}
	}
	
	public final void subEnquiry(String accountID) {
		log.info("订阅询价:"+accountID);
		TradeConfig config = strategy.getParam().getContractConfig()
				.getTradeConfigByAccountID(accountID);
		if (config != null) {
			Trader trader = _getTrader(config);
			// The account is recorded before the listener is added so unsubAllEnquiry can later
			// remove it.
			subEnquiryAccountIDs.add(accountID);
			trader.addEnquiryListener(accountID, this);
		}
	}
	
	public final void unsubEnquiry(String accountID) {
		log.info("取消订阅询价:"+accountID);
		TradeConfig config = strategy.getParam().getContractConfig()
				.getTradeConfigByAccountID(accountID);
		if (config != null) {
			Trader trader = _getTrader(config);
			trader.removeEnquiryListener(accountID, this);
		}
	}
	
	public final void unsubAllEnquiry() {
		// Removes this listener for every account ever passed to subEnquiry; the set itself is not
		// cleared.
		for (String accountID : subEnquiryAccountIDs) {
			log.info("取消订阅询价:"+accountID);
			TradeConfig config = strategy.getParam().getContractConfig()
					.getTradeConfigByAccountID(accountID);
			if (config != null) {
				Trader trader = _getTrader(config);
				trader.removeEnquiryListener(accountID, this);
			}
		}
	}

	public Lock getDirLock(String contractCode, int direction) {
		// The lock depends on the strategy's currently processing event as well as contract and
		// direction.
		return dlm.getLock(strategy.processingEvent, contractCode, direction);
	}
	
	public Lock getCycleLock(Bar bar, int direction) {
		return clm.getLock(strategy.processingEvent, bar, direction);
	}
	
	public Lock getGlobalTradeLock(){
		return gtlm.getLock();
	}

	/**
	 * 设置合约的投保(交易)类型(1=投机,2=套利,3=套保)
	 * 
	 * @param contractCode
	 *            合约
	 * @param hedgeFlag
	 *            投保类型
	 */
	final void setHedgeFlag(String contractCode, String hedgeFlag) {
		// A blank contract or flag is ignored silently, while a non-blank flag other than 1, 2 or
		// 3 throws IllegalArgumentException.
		if (!StringUtil.isBlank(contractCode) && !StringUtil.isBlank(hedgeFlag)) {
			if ("1".equals(hedgeFlag) || "2".equals(hedgeFlag)
					|| "3".equals(hedgeFlag)) {
				Map<String, TradeConfig> configs = strategy.getParam()
						.getContractConfig()
						.getTradeConfigsByContractCode(contractCode);
				// With no trade config for the contract, the flag waits in customHedgeFlags, where
				// getHedgeFlagByContractCode reads it.
				if (configs.isEmpty()) {
					// 无对应交易配置时暂存
					customHedgeFlags.put(contractCode, hedgeFlag);
				} else {
					for (TradeConfig config : configs.values()) {
						config.setHedgeFlag(hedgeFlag);
					}
				}
				log.info("设置投保类型:" + contractCode + "=" + hedgeFlag);
			} else {
				throw new IllegalArgumentException("无效投保类型:" + hedgeFlag);
			}
		}
	}

	final void setHedgeFlagAll(String hedgeFlag) {
		// When the "*" entry lands in customHedgeFlags it takes priority over every per-contract
		// flag in getHedgeFlagByContractCode.
		setHedgeFlag("*", hedgeFlag);
		for (String contractCode : strategy.getContractCodes()) {
			setHedgeFlag(contractCode, hedgeFlag);
		}
	}

	void tryProcessTwap(MD md){
		// Skips the tick unless a TWAP run has started and its order status check passes; errors
		// from processing are logged and not rethrown.
		if (!isTwapStarted()){
			return;
		}
		if (!twap.checkOrderStatus()){
			return;
		}
		try {
			twap.process(md);
		} catch (Throwable e) {
			log.error(null, e);
		}
	}

	private boolean isTwapStarted(){
		return twap.isStarted();
	}

	TwapTask twap(String contractCode, int vol,
					  int direction, int offset,
					  Date startTime, Cycle time,
					  int tolerance){
		// Overloads without split counts default both orderSplit and subSplit to 10.
		return twap.initialize(contractCode, vol, direction,
				offset, startTime, time, 10,
				10, tolerance);
	}

	TwapTask twap(String contractCode, int vol, double price,
					  int direction, int offset,
					  Date startTime, Cycle time,
					  int tolerance){
		return twap.initialize(contractCode, vol, direction,
				offset, startTime, time, 10,
				10, tolerance, price);
	}

	TwapTask twap(String contractCode, int vol,
					  int direction, int offset,
					  Date startTime, Cycle time,
					  int orderSplit, int subSplit, int tolerance){
		return twap.initialize(contractCode, vol, direction,
				offset, startTime, time, orderSplit, subSplit, tolerance);
	}

	TwapTask twap(String contractCode, int vol, double price,
					  int direction, int offset,
					  Date startTime, Cycle time,
					  int orderSplit, int subSplit, int tolerance){
		return twap.initialize(contractCode, vol, direction,
				offset, startTime, time, orderSplit, subSplit, tolerance, price);
	}

    void stopTwap(String twapID){
		twap.stopOrder(twapID);
	}

	void stopTwapAll(){
		twap.stopAll();
	}

	int _twapOrder(String contractCode, int vol, int direction, int offset,
					   double price, long waitMillis, boolean activeFlag){
		// Non-positive volume sends nothing and reports 0 dealt.
		if (vol <= 0){
			return 0;
		}
		String accountID = strategy.getBindAccountID(contractCode);
		// Waits with waitMillis 0; activeFlag becomes cancelFlag, which registers the localID and
		// so blocks the automatic cancel, and the registration is removed once the wait returns.
		OrderRelevant newOrderRelevant = _orderInsertSync(accountID, contractCode, price, vol, direction, offset, 0, price, activeFlag, null);
		_removeLocalIDFromMap(contractCode, newOrderRelevant.getLocalID());
		OrderRelevant.DealInfo dealInfo = newOrderRelevant.getDealInfo();
		if (dealInfo.getTotalDealVol() > 0) {
			setLastDealInfo(contractCode, dealInfo.getDealAvgPrice(),
					dealInfo.getTotalDealVol());
		}
		return newOrderRelevant.getDealVol();
	}

	/**
	 * 所有合约自动选择账户平仓(平仓前撤销对应委托)
	 * 
	 * @return 平仓数量
	 */
	public int closeAllPositionSync() {
		// Takes a snapshot of the sub-position keys so the loop walks a fixed array while closing
		// orders run.
		SubPosKey[] keys = posManager.getSubPositions().keySet()
				.toArray(new SubPosKey[0]);
		// Adds up the closed volume over every sub-strategy, account and contract key.
		int v = 0;
		for (SubPosKey key : keys) {
			v += closeAllPositionSync0(key.getSubStrategyID(), key.getAccountID(), key.getContractCode(),
					true);
		}
		return v;
	}

	/**
	 * 所有合约自动选择账户平仓
	 * 
	 * @param cancelAllBeforeClose
	 *            平仓前是否撤销所有对应委托单 true-是
	 * @return 平仓数量
	 */
	public int closeAllPositionSync(boolean cancelAllBeforeClose) {
		SubPosKey[] keys = posManager.getSubPositions().keySet()
				.toArray(new SubPosKey[0]);
		int v = 0;
		for (SubPosKey key : keys) {
			v += closeAllPositionSync0(key.getSubStrategyID(), key.getAccountID(), key.getContractCode(),
					cancelAllBeforeClose);
		}
		return v;
	}

	/**
	 * 指定合约自动选择账户平仓(平仓前撤销对应委托)
	 * 
	 * @param contractCode
	 *            合约
	 * @return 平仓数量
	 */
	public int closeAllPositionSync(String contractCode) {
		SubPosKey[] keys = posManager.getSubPositions().keySet()
				.toArray(new SubPosKey[0]);
		int v = 0;
		for (SubPosKey key : keys) {
			if (key.getContractCode().equals(contractCode)) {
				v += closeAllPositionSync0(key.getSubStrategyID(), key.getAccountID(), key.getContractCode(),
						true);
			}
		}
		return v;
	}

	/**
	 * 指定合约指定账户平仓(平仓前撤销对应委托)
	 * 
	 * @param accountID
	 * @param contractCode
	 * @return
	 */
	public int closeAllPositionSync(String accountID, String contractCode) {
		SubPosKey[] keys = posManager.getSubPositions().keySet()
				.toArray(new SubPosKey[0]);
		int v = 0;
		for (SubPosKey key : keys) {
			if (key.getAccountID().equals(accountID)
					&& key.getContractCode().equals(contractCode)) {
				v += closeAllPositionSync0(key.getSubStrategyID(), key.getAccountID(), key.getContractCode(),
						true);
			}
		}
		return v;
	}

	public int closeAllSubPositionSync(String subStrategyID){
		SubPosKey[] keys = posManager.getSubPositions().keySet()
				.toArray(new SubPosKey[0]);
		int v = 0;
		for (SubPosKey key : keys) {
			if (key.getSubStrategyID().equals(subStrategyID)) {
				v += closeAllPositionSync0(key.getSubStrategyID(), key.getAccountID(), key.getContractCode(),
						true);
			}
		}
		return v;
	}

	private int closeAllPositionSync0(String subStrategyID, String accountID,
			String contractCode, boolean cancelAllBeforeClose) {
		if (cancelAllBeforeClose) {
			// Cancels and waits for every unfinished order of the contract held by this manager,
			// in any account, so resting exits no longer count as hanging volume in the exit limit
			// check.
			orderCancelAllSync(contractCode);
		}

		int v = 0;
		DirPosition dirPos = posManager.getDirPositionObject(subStrategyID,
				accountID, contractCode);
		if (dirPos != null) {
			// Each direction's current volume is closed at market with the direction reversed,
			// waitMillis 0 and locks enabled.
			for (Position pos : dirPos.getPositionMap().values()) {
				int vol = pos.getCurrentVol();
				if (vol > 0) {
					v += _order(accountID, contractCode, vol,
							-pos.getPositionDirection(), -1, 0,subStrategyID);
				}
			}
		}
		resetTradeProps();
		return v;
	}

	/**
	 * 创建新报单并返回OrderRelevant<br/>
	 * orderType="1"<br/>
	 * orderAttr="0"<br/>
	 * stopPrice=0D<br/>
	 * declareFlag="1"<br/>
	 * hedgeFlag=合约对应的投保类型,未设置时为"1"<br/>
	 * 
	 * @param accountID
	 *            交易源ID,通过配置文件获得
	 * @param contractCode
	 *            合约代码
	 * @param price
	 *            价格
	 * @param vol
	 *            数量
	 * @param direction
	 *            方向
	 * @param offset
	 *            开平
	 * @param remark
	 *            备注
	 * @return
	 */
	public final OrderRelevant createNewOrderRelevant(String accountID,
			String contractCode, double price, int vol, int direction,
			int offset, String remark,String subStrategyID) {

		// Uses the contract's hedge flag and falls back to "1" when none is found.
		String hedgeFlag = getHedgeFlagByContractCode(contractCode);
		hedgeFlag = StringUtil.filterEmpty(hedgeFlag, "1");

		return createNewOrderRelevant(accountID, contractCode, price, vol,
				direction, offset, hedgeFlag, "1",
				"0", 0.0D, "1",
				remark,subStrategyID);
	}

	/**
	 * 创建新报单并返回OrderRelevant<br/>
	 * 
	 * @param accountID
	 *            交易源ID,通过配置文件获得
	 * @param contractCode
	 *            合约代码
	 * @param price
	 *            价格
	 * @param vol
	 *            数量
	 * @param direction
	 *            方向
	 * @param offset
	 *            开平(1=建仓,-1=平仓)
	 * @param hedgeFlag
	 *            投保类型
	 * @param orderType
	 *            委托类型
	 * @param orderAttr
	 *            委托属性
	 * @param stopPrice
	 *            止损价格
	 * @param declareFlag
	 *            报单类型
	 * @param remark
	 *            报单备注
	 * @param subStrategyID 子策略ID
	 * 
	 * @return
	 */
	public final OrderRelevant createNewOrderRelevant(String accountID,
			String contractCode, double price, int vol, int direction,
			int offset, String hedgeFlag, String orderType, String orderAttr,
			double stopPrice, String declareFlag, String remark,String subStrategyID) {
		// The signed offset is turned into an open/close type by the strategy before the order is
		// built.
		return createNewOrderRelevantByOctype(accountID, contractCode, price,
				vol, direction, strategy.getOCType(offset), hedgeFlag,
				orderType, orderAttr, stopPrice, declareFlag, remark,subStrategyID);
	}

	private final OrderRelevant createNewOrderRelevantByOctype(
			String accountID, String contractCode, double price, int vol,
			int direction, int ocType, String hedgeFlag, String orderType,
			String orderAttr, double stopPrice, String declareFlag,String remark, String subStrategyID) {
		Trader trader = getTrader(accountID);
		// The localID is drawn from the account's trader before any other field is set.
		OrderRelevant newOrderRelevant = new OrderRelevant(trader.nextLocalID(),
				contractCode, price, vol, direction, ocType, hedgeFlag,
				orderType, orderAttr, stopPrice, declareFlag);
		newOrderRelevant.setRemark(remark);

		// A null or empty sub-strategy ID becomes "#D", so every order built here carries a
		// non-empty ID.
		if (subStrategyID == null || "".equals(subStrategyID)) {
			subStrategyID =  "#D";
		}
		newOrderRelevant.setSubStrategyID(subStrategyID);

		// Stamps the order with the latest market data time when available; _orderInsert compares
		// that date with the days of completed forced exits.
		MD md = strategy.getLatestMD(contractCode);
		if (md != null) {
			newOrderRelevant.setMdDate(md.getTimeStamp());
		}
		newOrderRelevant.setAccountID(accountID);
		return newOrderRelevant;
	}

	private final OrderRelevant createNewOrderRelevantByOctype(
			String accountID, String enquirySysID, String localID,
			String contractCode, double price, int vol, int direction,
			int ocType, String remark) {
		// Builds one leg of an enquiry answer, with the remaining volume equal to the input volume
		// and no hedge flag, order type or stop price set.
		OrderRelevant newOrderRelevant = new OrderRelevant();
		newOrderRelevant.setLocalID(localID);
		newOrderRelevant.setAccountID(accountID);
		newOrderRelevant.setEnquirySysID(enquirySysID);
		newOrderRelevant.setContractCode(contractCode);
		newOrderRelevant.setInputPrice(price);
		newOrderRelevant.setInputVol(vol);
		newOrderRelevant.setRemainderVol(vol);
		newOrderRelevant.setDirection(direction);
		newOrderRelevant.setOCType(ocType);
		newOrderRelevant.setRemark(remark);
		MD md = strategy.getLatestMD(contractCode);
		if (md != null) {
			newOrderRelevant.setMdDate(md.getTimeStamp());
		}
		return newOrderRelevant;
	}

	private static MarginKey buildMarginKey(String accountID,
			String contractCode, int queryYmd) {
		return new MarginKey(accountID, contractCode, queryYmd);
	}

	OrderRelevant orderInsert0(String accountID, String enquirySysID,
			String contractCode, double buyPrice, double sellPrice,
			int buyVol, int sellVol, int buyOffset, int sellOffset) {
		Trader trader = getTrader(accountID);
		// One localID is shared by the buy and sell legs; the sell leg is attached at index 1 and
		// reached with get(1).
		String localID = trader.nextLocalID();
		String remark = getRemarkOfProps();
		OrderRelevant newOrderRelevant = createNewOrderRelevantByOctype(
				accountID, enquirySysID, localID, contractCode, buyPrice,
				buyVol, 1, strategy.getOCType(buyOffset), remark);
		OrderRelevant newOrderRelevant2 = createNewOrderRelevantByOctype(
				accountID, enquirySysID, localID, contractCode, sellPrice,
				sellVol, -1, strategy.getOCType(sellOffset), remark);
		// Both legs get the same preparation as ordinary orders: actual contract resolution,
		// offset rewriting and tick rounding.
		trySetActualContractCode(newOrderRelevant);
		trySetActualContractCode(newOrderRelevant2);

		tryChangeOffset(newOrderRelevant);
		tryChangeOffset(newOrderRelevant2);

		rectify2minMove(newOrderRelevant);
		rectify2minMove(newOrderRelevant2);
		newOrderRelevant.set(1, newOrderRelevant2);
		// Hanging volume is added for both legs, but only the first leg goes into the order maps;
		// callbacks find the pair by the shared localID and route direction -1 results to the
		// second leg.
		posManager.updateHangingByNewOrder(newOrderRelevant);
		posManager.updateHangingByNewOrder(newOrderRelevant.get(1));
		newOrderRelevant.setCustomCategory(props.getString(
				"order.custom.category", ""));
		newOrderRelevant2.setCustomCategory(props.getString(
				"order.custom.category", ""));
		// Stored as a manual order, so tryAutoCancelInOrderStatusResult does not schedule a cancel
		// for it.
		manualOrders.put(newOrderRelevant.getLocalID(), newOrderRelevant);
		orders.put(newOrderRelevant.getLocalID(), newOrderRelevant);
		unfinishedOrders.put(newOrderRelevant.getLocalID(), newOrderRelevant);
		synchronized (globalUnfinishedOrders) {
			globalUnfinishedOrders.put(newOrderRelevant.getLocalID(),
					newOrderRelevant);
		}
		// Sends the answer and notifies listeners while holding the order's monitor; a callback on
		// another thread reaches its own listener loop only after this block ends, since it locks
		// the same object.
		synchronized (newOrderRelevant) {
			trader.answer(newOrderRelevant, this);
			for (OrderChangeListener listener : orderChangeListeners) {
				try {
					listener.onNewOrder(strategy, newOrderRelevant);
				} catch (Throwable e) {
					log.warn(null, e);
				}
			}
		}
		resetTradeProps();
		return newOrderRelevant;
	}

	/**
	 * 委托下单<br/>
	 * 
	 * @param subStrategyID 子策略ID
	 * @param accountID 交易源
	 * @param contractCode 合约代码
	 * @param price  价格
	 * @param vol  数量
	 * @param direction 方向
	 * @param offset 开平(建仓,平仓)
	 * @param hedgeFlag 投保类型
	 * @param orderType  委托类型
	 * @param orderAttr  委托属性
	 * @param stopPrice  止损价格
	 * @param declareFlag 报单类型
	 * @return
	 */
	OrderRelevant orderInsert0(String subStrategyID, String accountID,
			String contractCode, double price, int vol, int direction,
			int offset, String hedgeFlag, String orderType, String orderAttr,
			double stopPrice, String declareFlag) {
		// Virtual contracts cannot be ordered before their first market data arrives.
		if (Contract.valueOf(contractCode).isVirtual()
				&& strategy.getLatestMD(contractCode) == null) {
			throw new IllegalArgumentException("行情未到达，不支持报单:"
					+ contractCode);
		}
		// Only the global trade lock is updated on this path; direction and cycle locks are not
		// touched.
		gtlm.updateBeforeOrder();
		OrderRelevant newOrderRelevant = createNewOrderRelevant(accountID,
				contractCode, price, vol, direction, offset, hedgeFlag,
				orderType, orderAttr, stopPrice, declareFlag,
				getRemarkOfProps(),subStrategyID);
		// Registering in manualOrders before sending keeps the automatic cancel away; this path
		// returns without waiting for results.
		manualOrders.put(newOrderRelevant.getLocalID(), newOrderRelevant);
		trySetActualContractCode(newOrderRelevant);
		tryChangeOffset(newOrderRelevant);
		_orderInsert(newOrderRelevant);
		gtlm.updateAfterOrder();
		resetTradeProps();
		return newOrderRelevant;

	}

	/**
	 * 对accountIDs账户相应品种进行买入或卖出
	 * 
	 * @param accountIDs 交易源
	 * @param contractCode 品种
	 * @param direction 方向
	 * @param vol 数量
	 * @param price 报单价
	 * @param waitMillis 等待撤单时间
	 * @param subStrategyID 子策略标识
	 * @return 实际买入或卖出的数量
	 */
	int buyOrSell(List<String> accountIDs, final String contractCode,
			final int direction, int vol, double price, long waitMillis,String subStrategyID) {
		// One dealt total per account; the method returns the largest.
		int[] dealVols = new int[accountIDs.size()];
		int i = 0;
		for (String accountID : accountIDs) {
			DirPosition p = posManager.getDirPositionObject(subStrategyID,
					accountID, contractCode);
			int currentPos;
			if (p != null) {
				currentPos = p.getDirPosition(-direction);
			} else {
				currentPos = 0;
			}
			// Closes the opposite position first, up to vol: with vol 5 and an opposite position
			// of 3 it closes 3, then opens 2.
			int closeVol = Math.min(currentPos, vol);
			int deal1;
			// A NaN price selects the market path that reprices until filled; any other price
			// sends a single limit order.
			if (Double.isNaN(price)) {
				deal1 = _order(accountID, contractCode, closeVol,
						direction, -1, waitMillis,subStrategyID);
			} else {
				deal1 = _order(accountID, contractCode, closeVol,
						direction, -1, price, waitMillis,subStrategyID);
			}
			// If the close deals less than requested, the method returns that volume at once and
			// skips the opening step and the remaining accounts.
			if (deal1 < closeVol) {
				return deal1;
			}
			int openVol = vol - deal1;
			int deal2;
			if (Double.isNaN(price)) {
				deal2 = _order(accountID, contractCode, openVol, direction,
						1, waitMillis,subStrategyID);
			} else {
				deal2 = _order(accountID, contractCode, openVol, direction,
						1, price, waitMillis,subStrategyID);
			}
			dealVols[i++] = deal1 + deal2;
		}
		int r = MathUtil.max(dealVols);
		resetTradeProps();
		return r;
	}

	/**
	 * 对accountIDs账户相应品种进行买入或卖出开仓(不判断是否平仓)
	 * 
	 * @param accountIDs
	 * @param contractCode
	 * @param direction
	 * @param vol
	 * @param price
	 * @param waitMillis
	 * @param subStrategyID
	 * @return
	 */
	int buyOrSellToOpen(List<String> accountIDs, String contractCode,
			final int direction, int vol, double price, long waitMillis,String subStrategyID) {
		int[] dealVols = new int[accountIDs.size()];
		int i = 0;
		for (String accountID : accountIDs) {
			// Opens the full volume in each account without looking at opposite positions.
			if (Double.isNaN(price)) {
				dealVols[i++] = _order(accountID, contractCode, vol, direction,
						1, waitMillis,subStrategyID);
			} else {
				dealVols[i++] = _order(accountID, contractCode, vol, direction,
						1, price, waitMillis,subStrategyID);
			}
		}
		int r = MathUtil.max(dealVols);
		resetTradeProps();
		return r;
	}

	/**
	 * 对accountIDs账户相应品种进行买入或卖出平仓(不判断是否开仓)
	 * 
	 * @param accountIDs
	 * @param contractCode
	 * @param direction
	 * @param vol
	 * @param price
	 * @param waitMillis
	 * @param subStrategyID
	 * @return
	 */
	int buyOrSellToClose(List<String> accountIDs, String contractCode,
			final int direction, int vol, double price, long waitMillis,String subStrategyID) {
		int[] dealVols = new int[accountIDs.size()];
		int i = 0;
		for (String accountID : accountIDs) {
			DirPosition p = posManager.getDirPositionObject(subStrategyID,
					accountID, contractCode);
			int currentPos;
			if (p != null) {
				currentPos = p.getDirPosition(-direction);
			} else {
				currentPos = 0;
			}
			// An oversized close is only logged; the full vol is still sent, and
			// assertPosNotOverLimitExit decides whether it passes.
			if (currentPos < vol) {
				log.warn("平仓量超过持仓量，持仓方向:" + (-direction) + "，当前仓:" + currentPos
						+ "，希望平:" + vol);
			}
			if (Double.isNaN(price)) {
				dealVols[i++] = _order(accountID, contractCode, vol, direction,
						-1, waitMillis,subStrategyID);
			} else {
				dealVols[i++] = _order(accountID, contractCode, vol, direction,
						-1, price, waitMillis,subStrategyID);
			}
		}
		int r = MathUtil.max(dealVols);
		resetTradeProps();
		return r;
	}

	private int _order(String accountID, String contractCode, int vol,
			int direction, int offset, long waitMillis,String subStrategyID) {
		// These helpers always take the locked market path.
		return _orderDependOnEnabledLocks(accountID, contractCode, vol,
				direction, offset, waitMillis, true,subStrategyID);
	}

	/**
	 * 报限价单
	 * 
	 * @param accountID
	 *            交易源
	 * @param contractCode
	 *            合约
	 * @param vol
	 *            欲成交数量
	 * @param direction
	 *            方向
	 * @param offset
	 *            开平
	 * @param price
	 *            价格
	 * @param waitMillis
	 *            委托有效时间
	 * @return 成交数量
	 */
	private int _order(String accountID, String contractCode, int vol,
			int direction, int offset, double price, long waitMillis,String subStrategyID) {
		if (vol <= 0) {
			return 0;
		}
		// Captures the processing event and bar once, so the lock updates before and after the
		// order refer to the same values.
		EventType processingEvent0 = strategy.processingEvent;
		Bar processingBar0 = strategy.processingBar;
		log.info("报限价单@" + contractCode + ":量=" + vol + "，方向=" + direction
				+ "，开平=" + offset + "，价格=" + price + "，撤单延迟=" + waitMillis
				+ "ms");
		gtlm.updateBeforeOrder();
		dlm.updateBeforeOrder(processingEvent0, contractCode, direction, offset);
		clm.updateBeforeOrder(processingEvent0, processingBar0, contractCode, direction, offset);
		// Sends one limit order and waits; with cancelFlag false the status callback schedules a
		// cancel after waitMillis, or at once when it is 0, so unfilled volume is cancelled rather
		// than resent.
		OrderRelevant newOrderRelevant = _orderInsertSync(accountID,
				contractCode, price, vol, direction, offset, waitMillis, price, false,subStrategyID);
		OrderRelevant.DealInfo dealInfo = newOrderRelevant.getDealInfo();
		if (dealInfo.getTotalDealVol() > 0) {
			setLastDealInfo(contractCode, dealInfo.getDealAvgPrice(),
					dealInfo.getTotalDealVol());
		}
		gtlm.updateAfterOrder();
		dlm.updateAfterOrder(processingEvent0, contractCode, direction,
				newOrderRelevant.getDealVol(), offset);
		clm.updateAfterOrder(processingEvent0, processingBar0, contractCode, direction,
				newOrderRelevant.getDealVol(), offset);
		return newOrderRelevant.getDealVol();
	}

	/**
	 * 报市价单直到成交完毕
	 * 
	 * @param accountID
	 *            委托源
	 * @param contractCode
	 *            合约代码
	 * @param vol
	 *            数量
	 * @param direction
	 *            方向
	 * @param offset
	 *            开平
	 * @param waitMillis
	 *            防老化撤单时间
	 * @param enabledLocks
	 *            是否启用锁定-决定委托是否更新同向，跨周期状态
	 * @param subStrategyID 子策略ID
	 * 
	 * @return 成交数量
	 */
	public int _orderDependOnEnabledLocks(String accountID,
			String contractCode, int vol, int direction, int offset,
			long waitMillis, boolean enabledLocks,String subStrategyID) {
		if (vol <= 0) {
			return 0;
		}

		// order.fast.deal.factor is capped at 10 ticks per step and is one of the keys removed by
		// resetTradeProps.
		int fastDealFactor = props.getInt("order.fast.deal.factor", 0);
		fastDealFactor = Math.min(10, fastDealFactor);

		boolean cancelFlag = false;
		// cancelFlag is true only for a zero wait with no fast-deal factor; such children are not
		// auto-cancelled and rest until they finish or the wait times out.
		if (0 == waitMillis && fastDealFactor == 0) {
			cancelFlag = true;
		}

		EventType processingEvent0 = strategy.processingEvent;
		Bar processingBar0 = strategy.processingBar;
		log.info("报市价单(enabledLocks=" + enabledLocks + ")@" + contractCode + ":量="
				+ vol + "，方向=" + direction + "，开平=" + offset + "，撤单延迟="
				+ waitMillis + "ms");
		if (enabledLocks) {
			gtlm.updateBeforeOrder();
			dlm.updateBeforeOrder(processingEvent0, contractCode, direction,
					offset);
			clm.updateBeforeOrder(processingEvent0, processingBar0, contractCode, direction, offset);
		}

		FixedVolOrder o = new FixedVolOrder(vol);
		double firstOrderPrice = Double.NaN;
		int dealVol = 0;
		int makeOrderCount = 0;
		MD marketFirst = strategy.getLatestMD(contractCode);
		// Market data is needed to price the first child; without it the call throws before any
		// lock is released or order sent.
		if (marketFirst == null) {
			throw new IllegalArgumentException("行情未到达，不支持报单:" + contractCode);
		}
		// Starts at the opposite best price: ask 1 for a buy, bid 1 for a sell.
		double priceFinal = direction == 1 ? marketFirst.getAskPrice1()
				: marketFirst.getBidPrice1();
		// Keeps sending child orders for the volume still undealt until o.getDealVol() equals vol.
		while ((dealVol = o.getDealVol()) != vol) {
			int undealVol = o.getVol() - dealVol;
			MD maketCurrent = strategy.getLatestMD(contractCode);
			// New market data reprices from getDirMarketPrice and restarts the fast-deal step
			// count; with the same data object the previous price is reused.
			if (marketFirst != maketCurrent) {
				double ap = strategy
						.getDirMarketPrice(contractCode, direction);
				marketFirst = maketCurrent;
				priceFinal = ap;
				makeOrderCount = 0;
			}
			log.info("报市价单(enabledLocks=" + enabledLocks + ")@"
					+ contractCode + "(子单):量=" + undealVol + "，价格=" + priceFinal);
			// The first child's price is the base from which every child's stop-loss price is
			// computed.
			if (Double.isNaN(firstOrderPrice)) {
				firstOrderPrice = priceFinal;
			}

			// Each resend on the same market data moves the price factor ticks further, for steps
			// 1 to 10: a buy with factor 2 and minMove 0.2 starting at 100 sends 100, 100.4,
			// 100.8.
			if (fastDealFactor != 0 && makeOrderCount > 0 && makeOrderCount <= 10) {
				priceFinal += direction * fastDealFactor * strategy.getMinMove(contractCode);
			}

			OrderRelevant newOrderRelevant = _orderInsertSync(accountID,
					contractCode, priceFinal, undealVol, direction, offset,
					waitMillis, firstOrderPrice, cancelFlag, subStrategyID);
			// Each child is registered in o, whose dealt volume drives the loop condition.
			o.getOrders().put(newOrderRelevant.getLocalID(), newOrderRelevant);
			// 等待成交不需要缓存委托单
			if (cancelFlag) {
				_removeLocalIDFromMap(contractCode,
						newOrderRelevant.getLocalID());
			}

			makeOrderCount++;
		}
		// Records the average dealt price across children as the contract's last deal.
		if (dealVol > 0) {
			setLastDealInfo(contractCode, o.getDealAvgPrice(), dealVol);
		}
		if (enabledLocks) {
			gtlm.updateAfterOrder();
			dlm.updateAfterOrder(processingEvent0, contractCode, direction,
					dealVol, offset);
			clm.updateAfterOrder(processingEvent0, processingBar0,  contractCode, direction,
					dealVol, offset);
		}
		return dealVol;
	}

	private OrderRelevant _orderInsertSync(String accountID,
			String contractCode, double price, int vol, int direction,
			int offset, long waitMillis, double firstOrderPrice,
			boolean cancelFlag,String subStrategyID) {
		OrderRelevant newOrderRelevant = createNewOrderRelevant(accountID,
				contractCode, price, vol, direction, offset,
				getRemarkOfProps(),subStrategyID);
		// The wait is stored before sending so both the auto-cancel callback and the blocking wait
		// can read it.
		orderWaitMillis.put(newOrderRelevant.getLocalID(), waitMillis);
		if (cancelFlag) {
			_addLocalIDToMap(contractCode, newOrderRelevant.getLocalID());
		}
		// Stop-loss registration precedes sending so the first status callback can already test
		// it.
		tryAddOrderInStopLossOrders(newOrderRelevant, firstOrderPrice);
		trySetActualContractCode(newOrderRelevant);
		tryChangeOffset(newOrderRelevant);
        _orderInsert(newOrderRelevant);
        // Blocks the caller until a callback releases the order or the timeout passes; exceptions
        // from the wait reach the caller.
        _waitUntilOrderFinished(newOrderRelevant);
		return newOrderRelevant;
	}

	/**
	 * 发起询价
	 * 
	 * @param accountID
	 * @param contractCode
	 * @return OrderRelevant
	 */
	OrderRelevant _orderInsert(String accountID, String contractCode) {
		// Sends an enquiry, not an order: volume 1, buy, open, price 0, default flags and
		// sub-strategy "#D", with no order map updated.
		OrderRelevant newOrderRelevant = createNewOrderRelevant(accountID,
				contractCode, 0, 1, 1, 1,
				"1", "1",
				"0", 0.0D, "1",
				getRemarkOfProps(), "#D");
		Trader trader = getTrader(newOrderRelevant.getAccountID());
		trader.enquiry(newOrderRelevant, this);
		return newOrderRelevant;
	}

	/**
	 * 报单
	 * 
	 * @param newOrderRelevant
	 *            订单
	 */
	OrderRelevant _orderInsert(OrderRelevant newOrderRelevant) {
		// Volume must be positive; the self-deal and limit checks run before hanging volume is
		// added, so the new order is not counted against itself.
		if (newOrderRelevant.getInputVol() <= 0) {
			throw new IllegalArgumentException("报单数量错误:"
					+ newOrderRelevant.getInputVol());
		}
		assertOrderSelfDeal(newOrderRelevant);
		assertPosNotOverLimit(newOrderRelevant);
		posManager.updateHangingByNewOrder(newOrderRelevant);
		if (!"2".equals(newOrderRelevant.getHedgeFlag())) {
			// 记录非套利委托所用的交易源及合约
			TradeConfig config = getNotNullTSourceByAccountID(newOrderRelevant
					.getAccountID());
			Set<String> conts = unArbTradeConfigs.get(config);
			if (conts == null) {
				conts = new HashSet<String>();
				unArbTradeConfigs.put(config, conts);
			}
			conts.add(newOrderRelevant.getActualContractCode());
		}
		Trader trader = getTrader(newOrderRelevant.getAccountID());
		// orderInsert可直接调用,故需要检测localID
		if (newOrderRelevant.getLocalID() == null
				|| newOrderRelevant.getLocalID().length() == 0) {
			newOrderRelevant.setLocalID(trader.nextLocalID());
		}
		// A paused or stopped strategy refuses the order after removing its localID from the
		// manual, stop-loss and cancelFlag registries.
		if (strategy.isStrategyPaused() || strategy.isStrategyStopped()) {
			manualOrders.remove(newOrderRelevant.getLocalID());
			stopLossOrders.remove(newOrderRelevant.getLocalID());
			_removeLocalIDFromMap(newOrderRelevant.getContractCode(),
					newOrderRelevant.getLocalID());
			throw new OrderInIllegalStateException("报单时策略处于非法状态("
					+ strategy.getStrategyStatus().name() + "):"
					+ newOrderRelevant);
		}

		// Once the day's forced exit has run, orders stamped with the same market date are
		// refused.
		if (containsForceExit(newOrderRelevant.getMdDate())) {
			manualOrders.remove(newOrderRelevant.getLocalID());
			stopLossOrders.remove(newOrderRelevant.getLocalID());
			_removeLocalIDFromMap(newOrderRelevant.getContractCode(),
					newOrderRelevant.getLocalID());
			throw new OrderAfterForceExitException("报单时处于策略强平时间后("
					+ exitTime + "):" + newOrderRelevant);
		}

		// Prices are snapped to the tick grid only after the state checks, before the order is
		// stored and sent.
		rectify2minMove(newOrderRelevant);
		newOrderRelevant.setCustomCategory(props.getString("order.custom.category", ""));
		// The enquiry ID from props decides routing below: an empty ID with order.matcher.deal
		// true goes to the TradeRouter, otherwise straight to the trader.
		newOrderRelevant.setEnquirySysID(props.getString("order.enquiry.id", ""));
		orders.put(newOrderRelevant.getLocalID(), newOrderRelevant);
		unfinishedOrders.put(newOrderRelevant.getLocalID(), newOrderRelevant);
		synchronized (globalUnfinishedOrders) {
			globalUnfinishedOrders.put(newOrderRelevant.getLocalID(),
					newOrderRelevant);
		}
		// Sending and listener notification share the order's monitor, so callbacks notify their
		// listeners only after onNewOrder has run.
		synchronized (newOrderRelevant) {
			if (props.getBoolean("order.matcher.deal",
					false) && newOrderRelevant.getEnquirySysID().equals("")) {
				TradeConfig config = getNotNullTSourceByAccountID(newOrderRelevant
						.getAccountID());
				tradeRouter.order(newOrderRelevant, this, trader, config,
						strategy.getMDBook());
			} else {
				trader.order(newOrderRelevant, this);
			}
			for (OrderChangeListener listener : orderChangeListeners) {
				try {
					listener.onNewOrder(strategy, newOrderRelevant);
				} catch (Throwable e) {
					log.warn(null, e);
				}
			}
		}
		return newOrderRelevant;
	}

	/**
	 * 仅将OrderRelevant放入订单集合进行管理，不进行实际委托报单
	 * 
	 * @param newOrderRelevant
	 * @return
	 */
	public final OrderRelevant _putNewOrder(OrderRelevant newOrderRelevant) {
		// Tracks an order without sending it and without hanging volume or pre-send checks; status
		// is then supplied through _putNewStatusResult.
		Trader trader = getTrader(newOrderRelevant.getAccountID());
		// orderInsert可直接调用,故需要检测localID
		if (newOrderRelevant.getLocalID() == null
				|| newOrderRelevant.getLocalID().length() == 0) {
			newOrderRelevant.setLocalID(trader.nextLocalID());
		}
		orders.put(newOrderRelevant.getLocalID(), newOrderRelevant);
		unfinishedOrders.put(newOrderRelevant.getLocalID(), newOrderRelevant);
		synchronized (globalUnfinishedOrders) {
			globalUnfinishedOrders.put(newOrderRelevant.getLocalID(),
					newOrderRelevant);
		}
		synchronized (newOrderRelevant) {
			// 报单推送监听器
			for (OrderChangeListener listener : orderChangeListeners) {
				try {
					listener.onNewOrder(strategy, newOrderRelevant);
				} catch (Throwable e) {
					log.warn(null, e);
				}
			}
		}
		return newOrderRelevant;
	}

	/**
	 * 将委托状态结果写入对应订单并通知监听器(配合_putNewOrder使用)
	 * 
	 * @param result
	 */
	public final void _putNewStatusResult(OrderStatusResult result) {
		// The localID must already be tracked, for example by _putNewOrder, because
		// getOrderRelevant returns null otherwise.
		OrderRelevant orderRelevant = getOrderRelevant(result.getLocalID());
		orderRelevant.setOrderStatus(result.getOrderStatus());
		orderRelevant.addStatusResult(result);
		synchronized (orderRelevant) {
			for (OrderChangeListener listener : orderChangeListeners) {
				try {
					listener.onStatus(strategy, orderRelevant, result);
				} catch (Throwable e) {
					log.warn(null, e);
				}
			}
		}
	}

	/**
	 * 阻塞等待委托所有回报返回
	 * 
	 * @param orderRelevant
	 *            OrderRelevant
	 */
	@Deprecated
	void _waitUntilOrderFinished(OrderRelevant orderRelevant) {
		try {
			// The timeout is the order's own wait plus 60 s once a cancel was requested, or 120 s
			// otherwise: waitMillis 3000 without a cancel request waits up to 123000 ms.
			Long millis = orderWaitMillis.get(orderRelevant.getLocalID());
			if (millis == null) {
				millis = 0L;
			}
			if (orderRelevant.isWantToCancel()) {
				millis = millis + 60000L;
			} else {
				millis = millis + 120000L;
			}
			OrderRelevant o = blockingOrders.get(orderRelevant.getLocalID(),
					millis, TimeUnit.MILLISECONDS);
			// 超时仍未返回,抛出异常
			if (o == null) {
				// A timeout raises a strategy alert and then OrderResultMissingException.
				String direct = (orderRelevant.getDirection() == 1 ? "买"
						: "卖");
				String msg = "报单" + orderRelevant.getLocalID() + "("
						+ orderRelevant.getContractCode() + "," + direct + ","
						+ orderRelevant.getInputPrice() + ")回报可能已丢失";
				strategy.alert(msg, "wait.order.timeout");
				throw new OrderResultMissingException(
						"wait order timeout:" + orderRelevant.getLocalID());
			}
			// An ERROR status rethrows the most recent error result when one exists, else a
			// generic STPRuntimeException.
			if (orderRelevant.getOrderStatus() == OrderStatus.ERROR) {
				if (orderRelevant.getErrorResults().size() > 0) {
					OrderErrorResult result = orderRelevant.getErrorResults()
							.get(orderRelevant.getErrorResults().size() - 1);
					throwOrderErrorException(result);
				} else {
					throwException("委托发生错误:" + orderRelevant.getLocalID());
				}
			}
			assertOrderNotRejective(orderRelevant);
		} catch (InterruptedException e) {
			// An interrupt ends the wait and then defers to strategy.assertNotStopped.
			log.info("Interrupted:" + orderRelevant.getLocalID());
			strategy.assertNotStopped();
		} finally {
			// 结束后删除等待队列中的订单
			blockingOrders.remove(orderRelevant.getLocalID());
		}
	}

	public void initGlobalPos() {
		List<String> contractCodes = strategy.getContractCodes();
		// 获取全局账户仓
		Map<String, TradeConfig> configs = strategy.getParam()
				.getContractConfig().getAllTradeConfigs();
		// Each trade config is queried on its own; a failure is logged so the other configs are
		// still loaded.
		for (TradeConfig config : configs.values()) {
			try {
				List<Pos> pos = null;
				Trader trader = _getTrader(config);
				pos = trader.queryPosition("", config.getAccountID());
				for (Pos p : pos) {
					// Only non-EAC contracts traded by this strategy enter the global positions
					// and global hanging volumes.
					if (!Contract.isEac(p.getContractCode())
							&& contractCodes.contains(p.getContractCode())) {
						Position position = createPositionByPos(p,
								config.getAccountID());
						posManager.addGlobalPos(position);
						posManager
								.setGlobalHangingVol(
										config.getAccountID(),
										p.getContractCode(),
										position.getPositionDirection(),
										p.getEntryHangingVol(),
										p.getExitHangingVol());
					}
				}
			} catch (Throwable e) {
				log.error(null, e);
			}
		}
	}

	/**
	 * 根据查询到的持仓创建Position
	 * @param obj
	 * @param accountID
	 * @return
	 */
	private Position createPositionByPos(Pos obj, String accountID){
		Contract cont = Contract.valueOf(obj.getContractCode());
		Position pos = new Position(cont, obj.getDirection(), accountID);
		pos.setCurrentVol(obj.getTotalVol());
		pos.setYesterdayVol(obj.getYesterdayVol());
		pos.setTodayVol(obj.getTodayVol());
		pos.setEntryVol(obj.getTotalVol());
		pos.setPositionAvgPrice(obj.getPosAvgPrice());
		pos.setPositionAvgPriceSliding(obj.getPosAvgPrice());
		// Total entry price is rebuilt as average price times volume: 2 lots at 3500 give 7000.
		pos.setTotalEntryPrice(obj.getPosAvgPrice() * obj.getTotalVol());
		pos.addDealEntry(obj.getPosAvgPrice(), obj.getTotalVol());
		return pos;
	}

	void tryStopLossAll() {
		for (OrderRelevant orderRelevant : stopLossOrders.values()) {
			tryStopLossOne(orderRelevant);
		}
	}

	private void tryStopLossOne(OrderRelevant orderRelevant) {
		// A stop price of 0 means no stop loss.
		if (orderRelevant.getStopPrice() == 0) {
			return;
		}
		double ap = strategy.getDirMarketPrice(
				orderRelevant.getContractCode(), orderRelevant.getDirection());
		// Fires once the price from getDirMarketPrice reaches the stop in the order's direction: a
		// buy first priced at 100 with order.stop.loss 3 and minMove 0.2 has stop 100.6 and is
		// cancelled when that price is 100.6 or more.
		if (ap * orderRelevant.getDirection() >= orderRelevant.getStopPrice()
				* orderRelevant.getDirection()) {
			log.info("止损到达，止损价:" + orderRelevant.getStopPrice() + ", 对价:"
					+ ap + ", " + orderRelevant.toSimpleString());
			// A delay of 1 ms sends the cancel through the strategy's task scheduler rather than
			// the current thread.
			orderCancelAsyn(orderRelevant, 1);
		}
	}

	private void throwException(String msg) {
		log.error(msg);
		throw new STPRuntimeException(msg);
	}

	private void throwOrderErrorException(OrderErrorResult errorResult) {
		throw new OrderErrorException(errorResult);
	}

	private void assertOrderNotRejective(OrderRelevant order) {
		if (order == null) {
			return;
		}
		if (order.isRejective()) {
			throw new OrderRejectiveException("报单被交易所拒绝:"
					+ order.getLocalID());
		}
	}

	private String getRemarkOfProps() {
		return props.getString("order.remark", "");
	}

	private void tryReleaseOrderByResult(OrderRelevant order,
			OrderResult result) {
		// EAC orders are not handed to blockingOrders by this method.
		if (Contract.isEac(order.getContractCode())) {
			return;
		}
		// 收到所有回报后才释放阻塞等待
		if (order.allResultReturned()) {
			// Leaving stopLossOrders here stops further stop-loss checks before the waiter is
			// released.
			stopLossOrders.remove(order.getLocalID());
			blockingOrders.put(order.getLocalID(), order);
		}
	}

	private void tryAutoCancelInOrderStatusResult(OrderRelevant order,
			OrderStatusResult result) {
		if (Contract.isEac(order.getContractCode())) {
			return;
		}
		// Only TRIGGERED, PLACED and PARTIAL statuses go on; any other status ends here without
		// the stop-loss test.
		if (OrderStatus.TRIGGERED != result.getOrderStatus()
				&& OrderStatus.PLACED != result.getOrderStatus()
				&& OrderStatus.PARTIAL != result.getOrderStatus()) {
			return;
		}
		OrderRelevant orderRelevant = getOrderRelevant(result.getLocalID());
		// Manual orders and orders registered with cancelFlag are not auto-cancelled here; others
		// get a cancel after their stored wait, or at once when it is 0, and needCancel throttles
		// repeats from later PARTIAL statuses.
		if (!manualOrders.containsKey(orderRelevant.getLocalID())) {
			Long millis = orderWaitMillis.get(orderRelevant.getLocalID());
			if (millis == null) {
				millis = 0L;
			}
			List<String> localList = orderMapLocalID.get(orderRelevant
					.getContractCode());
			if (localList == null
					|| !localList.contains(orderRelevant.getLocalID())) {
				orderCancelAsyn(orderRelevant, millis);
			}
		}
		if (stopLossOrders.containsKey(orderRelevant.getLocalID())) {
			tryStopLossOne(orderRelevant);
		}
	}

	private void tryAddOrderInStopLossOrders(OrderRelevant orderRelevant,
			double firstPrice) {
		// order.stop.loss counts ticks from the first price; 0 turns stop loss off.
		int stopLossMinMove = props.getInt("order.stop.loss", 0);
		if (stopLossMinMove == 0) {
			return;
		}
		stopLossOrders.put(orderRelevant.getLocalID(), orderRelevant);
		// The stop lies that many ticks beyond the first price in the order's direction and is
		// rounded with MathUtil.round.
		double stopLossPrice = MathUtil.round(firstPrice
				+ stopLossMinMove
				* Contract.valueOf(orderRelevant.getContractCode())
						.getMinMove() * orderRelevant.getDirection());
		orderRelevant.setStopPrice(stopLossPrice);
	}

	/**
	 * Synchronized so the get-or-create of a contract's list and the add happen as one step.
	 */
	private synchronized void _addLocalIDToMap(String contractCode, String localID) {
		List<String> localIDList = orderMapLocalID.get(contractCode);
		if (localIDList == null) {
			localIDList = new CopyOnWriteArrayList<String>();
			orderMapLocalID.put(contractCode, localIDList);
		}
		localIDList.add(localID);
	}

	private synchronized void _removeLocalIDFromMap(String contractCode, String localID) {
		List<String> localIDList = orderMapLocalID.get(contractCode);
		if (localIDList == null) {
			return;
		}
		localIDList.remove(localID);
		// Empty lists are dropped, so the map holds only contracts with registered orders.
		if (localIDList.isEmpty()) {
			orderMapLocalID.remove(contractCode);
		}
	}

	void _cancelAllLocalIDFromMap(String contractCode) {
		List<String> localList = orderMapLocalID.get(contractCode);
		if (localList != null) {
			for (String localID : localList) {
				// Only registered orders still unfinished are cancelled, each at once.
				if (unfinishedOrders.containsKey(localID)) {
					OrderRelevant orderRelevant = getOrderRelevant(localID);
					orderCancelAsyn(orderRelevant, 0);
				}
			}
		}
	}

	public void resetTradeProps() {
		// Clears the per-call keys so a remark, stop loss, fast-deal factor, category or enquiry
		// ID set for one order does not carry over to the next.
		props.remove(
				"order.remark",
				"order.stop.loss",
				"order.fast.deal.factor",
				"order.custom.category",
				"order.enquiry.id");
	}

	/**
	 * 根据id获取订单信息
	 * 
	 * @param localID
	 * @return
	 */
	public OrderRelevant getOrderRelevant(String localID) {
		OrderRelevant orderRelevant = orders.get(localID);
		if (orderRelevant == null) {
			log.warn("找不到OrderRelevant:" + localID);
			return null;
		} else {
			return orderRelevant;
		}
	}

	/**
	 * 删除订单
	 * 
	 * @param localID
	 */
	public void removeOrderRelevant(String localID) {
		log.info("delete order:" + localID);
		// Removes the localID from every tracking map, including the static one shared across
		// strategies.
		orders.remove(localID);
		unfinishedOrders.remove(localID);
		globalUnfinishedOrders.remove(localID);
		manualOrders.remove(localID);
		stopLossOrders.remove(localID);
		cancelRequestOrders.remove(localID);
	}

	public void orderCancelAsyn(final OrderRelevant orderRelevant) {
		orderCancelAsyn(orderRelevant, 0);
	}

	/**
	 * 对委托发起撤单请求
	 * 
	 * @param orderRelevant
	 *            委托单
	 * @param delayMillis
	 *            延迟毫秒数
	 */
	public void orderCancelAsyn(final OrderRelevant orderRelevant,
			long delayMillis) {
		// A null order is only logged.
		if (orderRelevant == null) {
			log.warn("撤单对象为空:" + orderRelevant);
			return;
		}
		// The runnable re-checks needCancel when it runs, so a delayed cancel is skipped if the
		// order has finished meanwhile.
		Runnable command = new Runnable() {
			@Override
			public void run() {
				if (!needCancel(orderRelevant)) {
					return;
				}
				orderCancel(orderRelevant.getLocalID());
				// Setting wantToCancel after sending shortens a later _waitUntilOrderFinished
				// timeout from 120 s to 60 s above the order's wait.
				orderRelevant.setWantToCancel(true);
				log.info("异步撤单，委托号:" + orderRelevant.getLocalID());
			}
		};
		if (delayMillis > 0) {
			// Each delayed cancel is scheduled under a fresh random task ID.
			String taskId = "$taskId" + new Random().nextLong();
			strategy._addTaskByRunnable(taskId, command, delayMillis);
		} else {
			command.run();
		}
	}

	/**
	 * 撤销所有合约的所有委托
	 */
	public void orderCancelAllAsyn() {
		for (OrderRelevant orderRelevant : unfinishedOrders.values()) {
			log.info("撤单:" + orderRelevant.getLocalID());
			orderCancelAsyn(orderRelevant);
		}
	}

	/**
	 * 撤销指定合约所有委托
	 * @param contractCode 合约
	 */
	public void orderCancelAllAsyn(String contractCode) {
		// Covers both entry (1) and exit (-1) orders of the contract.
		_orderCancelAllAsyn(contractCode, 1);
		_orderCancelAllAsyn(contractCode, -1);
	}

	/**
	 * 同步撤单
	 * 
	 * @param orderRelevant
	 *            委托单
	 */
	public void orderCancelSync(OrderRelevant orderRelevant) {
		if (orderRelevant == null) {
			log.warn("撤单对象为空:" + orderRelevant);
			return;
		}
		// Nothing is sent or awaited once every result is in.
		if (orderRelevant.allResultReturned()) {
			return;
		}
		orderCancelAsyn(orderRelevant);
		_waitUntilOrderFinished(orderRelevant);
	}

	/**
	 * 同步撤单 所有合约的所有委托
	 */
	public void orderCancelAllSync() {
		List<OrderRelevant> processingOrders = new ArrayList<OrderRelevant>();
		// Sends every cancel first and only then waits, so the waits overlap instead of running
		// one after another.
		for (OrderRelevant orderRelevant : unfinishedOrders.values()) {
			orderCancelAsyn(orderRelevant);
			processingOrders.add(orderRelevant);
		}
		for (OrderRelevant orderRelevant : processingOrders) {
			_waitUntilOrderFinished(orderRelevant);
		}
	}

	/**
  	 * 同步撤单 指定合约所有委托
	 * 
	 * @param contractCode 合约
	 */
	public void orderCancelAllSync(String contractCode) {
		List<OrderRelevant> processingOrders = new ArrayList<OrderRelevant>();
		for (OrderRelevant orderRelevant : unfinishedOrders.values()) {
			if (orderRelevant.getContractCode().equals(contractCode)) {
				orderCancelAsyn(orderRelevant);
				processingOrders.add(orderRelevant);
			}
		}
		for (OrderRelevant orderRelevant : processingOrders) {
			_waitUntilOrderFinished(orderRelevant);
		}
	}

	public void _orderCancelAllAsyn(String contractCode, int offset) {
		// A blank contract code cancels nothing.
		if (StringUtil.isBlank(contractCode)) {
			return;
		}
		for (OrderRelevant orderRelevant : unfinishedOrders.values()) {
			if (orderRelevant.getContractCode().equals(contractCode)
					&& orderRelevant.getOffset() == offset) {
				log.info("撤单:" + orderRelevant.getLocalID());
				orderCancelAsyn(orderRelevant);
			}
		}
	}

	/**
	 * 撤单
	 * 
	 * @param localID
	 *            本地ID
	 */
	private void orderCancel(String localID) {
		OrderRelevant order = getOrderRelevant(localID);
		if (order == null){
			return;
		}
		Trader trader = getTrader(order.getAccountID());
		// Cancels go the same way as the order was sent: TradeRouter for matcher orders without
		// enquiry ID, otherwise the trader.
		if (props.getBoolean("order.matcher.deal",
				false) && order.getEnquirySysID().equals("")) {
			tradeRouter.cancel(localID);
		} else {
			trader.cancel(localID);
		}
		// Throttle state is recorded after sending: the first cancel starts at 250 ms, and each
		// repeat doubles the interval and adds one send, so after three sends needCancel waits
		// 1000 ms.
		CancelContext context = cancelRequestOrders.get(localID);
		if (context == null){
			context = new CancelContext(System.currentTimeMillis(),
					ORDER_CANCEL_MIN_INTERVAL, 1);
			cancelRequestOrders.put(localID, context);
		}else{
			context.cancelTime = System.currentTimeMillis();
			context.minInterval *= 2;
			context.sentCount++;
		}
	}

	private boolean needCancel(OrderRelevant orderRelevant){
		// Finished orders need no cancel.
		if (!orderRelevant.isUnfinished()){
			log.info("报单已完成，状态:"+orderRelevant.getOrderStatus()
					+ "，委托号:"+orderRelevant.getLocalID());
			return false;
		}
		CancelContext context = cancelRequestOrders.get(orderRelevant.getLocalID());
		if (context == null){
			return true;
		}
		// After 10 sends no further cancels go out for that order.
		if (context.sentCount >= ORDER_CANCEL_MAX_COUNT){
			log.info("撤单发送次数超过上限:" + ORDER_CANCEL_MAX_COUNT
					+ "，委托号:"+ orderRelevant.getLocalID());
			return false;
		}
		long minInterval = context.minInterval;
		long currentTime = System.currentTimeMillis();
		// Too soon after the last send: the request is dropped, not delayed.
		if (currentTime - context.cancelTime < minInterval){
			log.info("撤单间隔小于:"+minInterval+"ms，委托号:"
							+orderRelevant.getLocalID());
			return false;
		}
		return true;
	}

	/**
	 * 获取对应交易源的Trader
	 * 
	 * @param accountID
	 *            账户
	 * @return 交易源
	 */
	public Trader getTrader(String accountID) {
		TradeConfig config = getNotNullTSourceByAccountID(accountID);
		return _getTrader(config);
	}

	private TradeConfig getNotNullTSourceByAccountID(String accountID) {
		TradeConfig config = strategy.getParam().getContractConfig()
				.getAllTradeConfigs().get(accountID);
		if (config != null) {
			return config;
		} else {
			throw new IllegalArgumentException("未找到交易源:" + accountID);
		}
	}

	private String getHedgeFlagByContractCode(String contractCode) {
		// Priority: a "*" custom flag, then the contract's trade config, then a custom
		// per-contract flag; null lets createNewOrderRelevant fall back to "1".
		if (customHedgeFlags.containsKey("*")) {
			return customHedgeFlags.get("*");
		}
		TradeConfig config = strategy.getParam().getContractConfig()
				.getTradeConfigByContractCode(contractCode);
		if (config != null) {
			return config.getHedgeFlag();
		} else if (customHedgeFlags.containsKey(contractCode)) {
			return customHedgeFlags.get(contractCode);
		} else {
			return null;
		}
	}

	private Trader _getTrader(TradeConfig config) {
		TraderFactory tf = strategy.getTraderFactory();
		// A missing trader factory throws a RuntimeException.
		if (tf == null) {
			throw new RuntimeException("未找到交易源工厂:" + config.getPlatformCode());
		}
		return tf.getTrader(config.getPlatformCode(), config.getBrokerName(),
				config.getAccountID());
	}

	private void setLastDealInfo(String contractCode, double dealAvgPrice,
			int dealVol) {
		if (dealVol > 0) {
			// The average price is rounded to a price suitable for the contract before it is
			// stored.
			lastDealAvgPriceMap.put(contractCode, Contract
					._roundSuitablePrice(contractCode, dealAvgPrice));
			lastDealVolMap.put(contractCode, dealVol);
		}
	}

	private void setLastEntryOrExitInfo(String contractCode, double dealPrice,
			int dealVol, int offset) {
		if (dealVol > 0) {
			// 记录最近一次建仓或者平仓情况
			Map<String, Object[]> map;
			// Offset 1 records an entry and any other offset an exit; the array holds the deal
			// price then the volume.
			if (offset == 1) {
				map = lastEntryMap;
			} else {
				map = lastExitMap;
			}
			map.put(contractCode, new Object[] { dealPrice, dealVol });
		}
	}

	/**
	 * 设置每天强平时间
	 * 
	 * @param exitTime
	 */
	public void setExitTime(Time exitTime) {
		// Requires at least one contract; the first one supplies the default time and the session
		// used by tryForceExit.
		List<String> contractCodes = strategy.getContractCodes();
		Contract cont0 = Contract.valueOf(contractCodes.get(0));

		if (exitTime == null) {
			// Without an explicit time the exit defaults to one minute before the first contract's
			// close time, taken from a clone of that time.
			exitTime = cont0.getCloseTime().clone();
			exitTime.add(Calendar.MINUTE, -1);
		}

		for (String contractCode : contractCodes) {
			Contract cont = Contract.valueOf(contractCode);
			// Every strategy contract must be trading at the chosen time, otherwise the call
			// throws and the previous setting stays.
			boolean isTradingTime = cont.isInTradingTime(exitTime);
			if (!isTradingTime) {
				throw new IllegalArgumentException("设置的强制出场时间不在交易时间内:"
						+ exitTime);
			}
		}
		TimeRange timeRange = cont0.getCategory().findTimeRange(exitTime);
		if (timeRange == null) {
			throw new IllegalArgumentException("未找到交易时间段:"
					+ cont0.getContractCode() + "," + exitTime);
		}

		this.exitTime = exitTime;
		this.timeRange4ExitTime = timeRange;

		this.exitTime = exitTime;
		strategy.log.info("设置每天强平时间:" + exitTime);
	}

	public boolean tryForceExit(Date date) {
		if (exitTime == null) {
			return false;
		}
		if (timeRange4ExitTime == null) {
			return false;
		}
		// 是否已执行对应交易日
		int ymd = StringUtil.date2yyyyMMddInt(date);
		// Runs at most once per yyyyMMdd date.
		if (exitFinishYmds.contains(ymd)) {
			return false;
		}

		Time when = new Time(date);
		Time start = timeRange4ExitTime.getStart();
		Time end = timeRange4ExitTime.getEnd();
		// Outside the exit time's session nothing happens; inside it the exit fires once market
		// time lies between exitTime and the session end.
		if (!Time.between(start, end, when)) {
			return false;
		}

		if (Time.between(exitTime, end, when)) {
			strategy.log.info("到达强平时间:行情时间" + StringUtil.getStandardDate(date)
					+ "，设定时间:" + exitTime);
			// The remark is set for the closing orders placed next.
			strategy.setProperty("order.remark", "尾盘强平");
			strategy.closeAllPositionSync();
			// The date is recorded only after the close returns; containsForceExit then refuses
			// orders stamped with that date.
			exitFinishYmds.add(ymd);
			return true;
		}
		return false;
	}

	private boolean containsForceExit(Date date) {
		int ymd = StringUtil.date2yyyyMMddInt(date);
		return exitFinishYmds.contains(ymd);
	}

	public void addOrderChangeListener(OrderChangeListener listener) {
		orderChangeListeners.add(listener);
	}

	public void removeOrderChangeListener(OrderChangeListener listener) {
		orderChangeListeners.remove(listener);
	}

	public Set<OrderChangeListener> getOrderChangeListeners() {
		return orderChangeListeners;
	}

	public Map<String, OrderRelevant> getGlobalUnfinishedOrders() {
		// Returns the live static map shared by every TradeManager, not a copy.
		return globalUnfinishedOrders;
	}

	// OrderListener Methods
	/**
	 * 获得委托状态结果回调
	 * 
	 * @param event
	 *            OrderEvent
	 */
	@Override
	public void onOrderStatus(OrderEvent event) {
		OrderStatusResult result = (OrderStatusResult) event.getData();
		// Every result gets the latest market time first, including those ignored below.
		setMDDateInResult(result);
		if (!result._fromSTP()) {
			// 回写的其他报单,直接忽略,不做回调
			return;
		}
		OrderRelevant orderRelevant = setAccountIDAndGetOrderRelevant(result);
		if (orderRelevant == null) {
			return;
		}
		// For an answer order, direction 1 updates the buy leg, -1 the sell leg and any other
		// direction both; the pair leaves the unfinished maps only when both legs are FILLED.
		if (orderRelevant.isAnswerOrder()) {
			OrderRelevant orderRelevant2 = orderRelevant.get(1);
			if (!StringUtil.isBlank(result.getOrderSysID())) {
				orderRelevant.setOrderSysID(result.getOrderSysID());
				orderRelevant2.setOrderSysID(result.getOrderSysID());
			}
			if (result.getDirection() == 1) {
				orderRelevant.setOrderStatus(result.getOrderStatus());
			} else if (result.getDirection() == -1) {
				orderRelevant2.setOrderStatus(result.getOrderStatus());
			} else {
				orderRelevant.setOrderStatus(result.getOrderStatus());
				orderRelevant2.setOrderStatus(result.getOrderStatus());
			}
			if (orderRelevant.getOrderStatus() == OrderStatus.FILLED
					&& orderRelevant2.getOrderStatus() == OrderStatus.FILLED) {
				unfinishedOrders.remove(orderRelevant.getLocalID());
				globalUnfinishedOrders.remove(orderRelevant.getLocalID());
			}
		} else {
			if (!StringUtil.isBlank(result.getOrderSysID())) {
				orderRelevant.setOrderSysID(result.getOrderSysID());
			}
			orderRelevant.setOrderStatus(result.getOrderStatus());
			if (result.getOrderStatus() == OrderStatus.FILLED) {
				// OrderStatus.CANCELED由onOrderCancel()进行移除
				unfinishedOrders.remove(orderRelevant.getLocalID());
				globalUnfinishedOrders.remove(orderRelevant.getLocalID());
			}
		}
		// 记录状态
		if (orderRelevant.getStatusResults().isEmpty()) {
			// Reached only for an order's first status, before addStatusResult below makes the
			// list non-empty, so each order enters latestOrders once.
			synchronized (latestOrders) {
				latestOrders.add(orderRelevant);
			}
		}
		orderRelevant.addStatusResult(result);
		// 放入行情剧本
		strategy.addEvent(event);
		synchronized (orderRelevant) {
			for (OrderChangeListener listener : orderChangeListeners) {
				try {
					listener.onStatus(strategy, orderRelevant, result);
				} catch (Throwable e) {
					log.warn(null, e);
				}
			}
		}
		// Auto-cancel and stop-loss checks run last, after the status is stored and listeners have
		// seen it.
		tryAutoCancelInOrderStatusResult(orderRelevant, result);
	}

	/**
	 * 获得委托成交结果回调
	 * 
	 * @param event
	 *            OrderEvent
	 */
	@Override
	public void onOrderDeal(OrderEvent event) {
		OrderDealResult result = (OrderDealResult) event.getData();
		setMDDateInResult(result);
		if (!result._fromSTP()) {
			// 其它报单,直接记录至行情剧本即可
			strategy.addEvent(event);
			return;
		}
		OrderRelevant orderRelevant = setAccountIDAndGetOrderRelevant(result);
		if (orderRelevant == null) {
			return;
		}
		// The sell-side deal of an answer order is applied to its second leg.
		if (orderRelevant.isAnswerOrder() && result.getDirection() == -1) {
			orderRelevant = orderRelevant.get(1);
		}
		// The open/close type on the result is set before PosManager reads it for hanging and
		// position updates.
		changOffsetByDeal(orderRelevant, result);
		posManager.updateHangingByDealOrder(orderRelevant, result);
		MD latestMd = strategy.getLatestMD(result.getContractCode());
		posManager.updatePosByDeal(orderRelevant, result, latestMd);
		// Dealt and remaining volume are updated before the deal result is stored and listeners
		// run.
		calcUndeal(orderRelevant, result);
		orderRelevant.addDealResult(result);
		latestDealSeries.add(result);
		setLastDealInfo(result.getContractCode(), result.getDealPrice(),
				result.getDealVol());
		setLastEntryOrExitInfo(result.getContractCode(), result.getDealPrice(),
				result.getDealVol(), orderRelevant.getOffset());
		// 放入行情剧本
		strategy.addEvent(event);
		synchronized (orderRelevant) {
			for (OrderChangeListener listener : orderChangeListeners) {
				try {
					listener.onDeal(strategy, orderRelevant, result);
				} catch (Throwable e) {
					log.warn(null, e);
				}
			}
		}
		// Releasing the waiting thread comes last, so the caller sees volumes, deal info and
		// listener effects already applied.
		tryReleaseOrderByResult(orderRelevant, event.getData());
	}

	/**
	 * 获得委托撤单结果回调
	 * 
	 * @param event
	 *            OrderEvent
	 */
	@Override
	public void onOrderCancel(OrderEvent event) {
		OrderCancelResult result = (OrderCancelResult) event.getData();
		setMDDateInResult(result);
		// Cancel results are handled even when not from STP, as long as the localID is tracked;
		// only STP results release a waiting thread.
		OrderRelevant orderRelevant = setAccountIDAndGetOrderRelevant(result);
		if (orderRelevant == null) {
			return;
		}
		if (orderRelevant.isAnswerOrder() && result.getDirection() == -1) {
			orderRelevant = orderRelevant.get(1);
		}
		posManager.updateHangingByCancelOrder(orderRelevant, result);
		addCancelNumber(orderRelevant.getContractCode(), 1);
		// The order leaves both unfinished maps, which is what ends a cancelled order's tracking,
		// since onOrderStatus removes only FILLED orders.
		unfinishedOrders.remove(orderRelevant.getLocalID());
		globalUnfinishedOrders.remove(orderRelevant.getLocalID());
		orderRelevant.setCancelResult(result);
		orderRelevant.setOrderStatus(OrderStatus.CANCELED);
		// 放入行情剧本
		strategy.addEvent(event);
		synchronized (orderRelevant) {
			for (OrderChangeListener listener : orderChangeListeners) {
				try {
					listener.onCancel(strategy, orderRelevant,
							(OrderCancelResult) event.getData());
				} catch (Throwable e) {
					log.warn(null, e);
				}
			}
		}
		if (result._fromSTP()) {
			tryReleaseOrderByResult(orderRelevant, event.getData());
		}
	}

	/**
	 * 获得委托错误结果回调
	 * 
	 * @param event
	 *            OrderEvent
	 */
	@Override
	public void onOrderError(OrderEvent event) {
		OrderErrorResult result = (OrderErrorResult) event.getData();
		setMDDateInResult(result);
		OrderRelevant orderRelevant = setAccountIDAndGetOrderRelevant(result);
		if (orderRelevant == null) {
			return;
		}
		if (orderRelevant.isAnswerOrder() && result.getDirection() == -1) {
			orderRelevant = orderRelevant.get(1);
		}
		// An error finishes the order: PosManager's hanging volume is updated, the status becomes
		// ERROR, and _waitUntilOrderFinished rethrows the latest error result.
		posManager.updateHangingByErrorOrder(orderRelevant, result);
		orderRelevant.getErrorResults().add(result);
		orderRelevant.setOrderStatus(OrderStatus.ERROR);
		unfinishedOrders.remove(orderRelevant.getLocalID());
		globalUnfinishedOrders.remove(orderRelevant.getLocalID());
		orderRelevant.addErrorResult(result);
		// 放入行情剧本
		strategy.addEvent(event);
		synchronized (orderRelevant) {
			for (OrderChangeListener listener : orderChangeListeners) {
				try {
					listener.onError(strategy, orderRelevant, result);
				} catch (Throwable e) {
					log.warn(null, e);
				}
			}
		}
		if (result._fromSTP()) {
			tryReleaseOrderByResult(orderRelevant, event.getData());
		}
	}
	
	@Override
	public void onEnquiryResult(EnquiryEvent event) {
		strategy.addEvent(event);
	}

	@Override
	public String toString() {
		return "TradeManager [" + strategy + "]";
	}

	private void calcUndeal(OrderRelevant order, OrderDealResult result) {
		// For an EAC order only deals on its first child contract change dealt and remaining
		// volume.
		if (Contract.isEac(order.getContractCode())) {
			String child0 = Contract.getEacChildren(order.getContractCode())[0];
			if (!result.getContractCode().equalsIgnoreCase(child0)) {
				return;
			}
		}
		order.setDealVol(order.getDealVol() + result.getDealVol());
		order.setRemainderVol(order.getRemainderVol() - result.getDealVol());
	}

	private OrderRelevant setAccountIDAndGetOrderRelevant(OrderResult result) {
		OrderRelevant orderRelevant = getOrderRelevant(result.getLocalID());
		// 交易源id为公共信息,由STP赋予
		if (orderRelevant != null) {
			// The account ID is copied onto the result before listeners see it.
			result.setAccountID(orderRelevant.getAccountID());
		}
		return orderRelevant;
	}

	private void setMDDateInResult(OrderResult orderResult) {
		// Results carry the strategy's last market time when one exists.
		if (strategy.lastMD != null) {
			orderResult.setMdDate(strategy.lastMD.getTimeStamp());
		}
	}

	public void setTradeRouter(TradeRouter tradeRouter) {
		this.tradeRouter = tradeRouter;
	}

	private void addCancelNumber(String code, int num) {
		// An unknown contract is logged and gets a new stats entry starting at 0 before the count
		// is added.
		String key = findKeyIgnoreCase(cancelStats.keySet(), code);
		CancelOrderStats stats = null;
		if (StringUtil.isBlank(key)) {
			log.warn("撤单统计未找到对应合约:" + code);
			stats = new CancelOrderStats(0, code);
			cancelStats.put(code, stats);
		} else {
			stats = cancelStats.get(key);
		}
		stats.setAllCancelNumber(stats.getAllCancelNumber() + num);
	}

	private String findKeyIgnoreCase(Set<String> keys, String key0) {
		for (String key : keys) {
			if (key.equalsIgnoreCase(key0)) {
				return key;
			}
		}
		// Returns an empty string when nothing matches, which addCancelNumber treats as missing.
		return "";
	}

	// 将报单价和止损价修正到最小变动价位上
	private Order rectify2minMove(Order order) {
		String contractCode = order.getContractCode();
		if (Contract.isEac(order.getContractCode())) {
			contractCode = Contract.getEacChildren(order.getContractCode())[0];
		}
		// EAC orders use the tick size of their first child contract.
		double minMove = Contract.valueOf(contractCode).getMinMove();
		double oldPrice = order.getInputPrice();
		double oldStopPrice = order.getStopPrice();
		// If MathUtil.lower returns the largest multiple of minMove not above its input, adding
		// half a tick gives the nearest tick: 100.13 with minMove 0.2 becomes 100.2, and a stop
		// price of 0 stays 0.
		double newPrice = MathUtil.lower(oldPrice + minMove / 2, minMove);
		double newStopPrice = MathUtil.lower(oldStopPrice + minMove / 2,
				minMove);
		order.setInputPrice(newPrice);
		order.setStopPrice(newStopPrice);
		// A warning is logged only when either price actually moved.
		if (oldPrice != newPrice || oldStopPrice != newStopPrice) {
			log.warn("委托" + order.getLocalID() + "价格不在minMove上:" + "报单价("
					+ oldPrice + "," + newPrice + "),止损价(" + oldStopPrice + ","
					+ newStopPrice + ")");
		}
		return order;
	}

	public void trySetActualContractCode(OrderRelevant orderRelevant) {
		// The actual contract code is resolved once; later calls keep the first value.
		if (orderRelevant.getActualContractCode() == null) {
			MD md = strategy.getLatestMD(orderRelevant.getContractCode());
			if (md == null) {
				orderRelevant.setActualContractCode(orderRelevant
						.getContractCode());
			} else {
				orderRelevant.setActualContractCode(md.getActualContractCode());
			}
		}
	}

	private void tryChangeOffset(OrderRelevant orderRelevant) {
		// With order.router true, account-wide opposite position minus resting global exit volume
		// decides the real type: position 5, resting exits 2, new volume 3 leaves 3 ≥ 3, so an
		// opening order gets real type 3; with volume 4 a closing order gets real type 0.
		boolean router = props.getBoolean("order.router", false);
		if (router) {
			DirPosition position = posManager.getGlobalDirPositionObject(orderRelevant.getAccountID(),orderRelevant.getActualContractCode());
			if(position!=null){
				int pos = position.getDirPosition(-orderRelevant.getDirection());
				int vol = posManager.getGlobalHangingVol(orderRelevant.getAccountID(), orderRelevant.getActualContractCode(), -orderRelevant.getDirection(),-1);
				if(pos-vol >= orderRelevant.getInputVol()){
					if (orderRelevant.getOffset() == 1) {
						orderRelevant.setRealOCType(3);
					}
				}else{
					if (orderRelevant.getOffset() == -1) {
						orderRelevant.setRealOCType(0);
					}
				}
			}
		}
	}

	private void changOffsetByDeal(OrderRelevant orderRelevant,
			OrderDealResult result) {
		boolean router = props.getBoolean("order.router", false);
		if (router) {
			// When the real type differs from the requested one, the deal result is given the
			// requested type before positions are booked.
			if (orderRelevant.getOCType() != orderRelevant.getReadlOCType()) {
				result.setOCType(orderRelevant.getOCType());
			}
		}
	}

	/**
	 * Throttle record per localID, updated in place by orderCancel and read by needCancel.
	 */
	private static class CancelContext implements Serializable {
		long cancelTime;
		int minInterval;
		int sentCount;

		private CancelContext(long cancelTime, int minInterval, int sentCount) {
			this.cancelTime = cancelTime;
			this.minInterval = minInterval;
			this.sentCount = sentCount;
		}
	}
}
