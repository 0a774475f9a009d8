/*
 * Sits between strategies and trading sources so that an account's orders do not trade against
 * each other. Each incoming order is filed by contract and direction. If crossing opposite-side
 * orders already rest there, the router sends the client simulated trigger and placement reports
 * and cancels those orders at the trader. Each cancel answer becomes a simulated fill for both
 * sides, and any leftover volume goes to the trader under a new local ID. Requests and trader
 * callbacks share one queue that a single worker thread handles in arrival order, mapping reports
 * for re-sent orders back to the client's local ID.
 */
package com.lanlazo.stp.trader;

import com.lanlazo.stp.market.MD;
import com.lanlazo.stp.market.MDBook;
import com.lanlazo.stp.strategy.TradeConfig;
import com.lanlazo.stp.util.DoubleHashMap;
import com.lanlazo.stp.util.ID;
import com.lanlazo.stp.util.MathUtil;
import com.lanlazo.stp.util.TreeList;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 自成交过滤控制点
 */
public class TradeRouter implements OrderListener, Runnable {

	private static final long serialVersionUID = -5953816879314011080L;
	private static Log log = LogFactory.getLog(TradeRouter.class);
	private transient TraderFactory traderFactory;
	// 合约-->方向-->有序报单列表
	private final Map<String, Map<Integer, TreeList<OrderContext>>> orderQueue = new ConcurrentHashMap<String, Map<Integer, TreeList<OrderContext>>>();
	// LocalID-->Order mapping
	private final Map<String, OrderContext> orders = new ConcurrentHashMap<String, OrderContext>();
	// 委托回调
	private final Map<String, OrderListener> orderListeners = new ConcurrentHashMap<String, OrderListener>();
	// 交易源
	private final Map<String, TradeConfig> traders = new ConcurrentHashMap<String, TradeConfig>();
	// 行情
	private final Map<String, MDBook> mdBooks = new ConcurrentHashMap<String, MDBook>();
	// 自成交过滤报单的虚拟报单
	private final DoubleHashMap<String, String> virtualOrder = new DoubleHashMap<String, String>();
	// 原报单缓存
	private final Map<String, OrderCache> orderCache = new ConcurrentHashMap<String, OrderCache>();
	// 撤单映射$K：新的被撤单本地报单号，$V：原报单本地报单号
	private final Map<String, String> cancelMap = new ConcurrentHashMap<String, String>();
	// 事件通道
	private BlockingQueue<Object> events = new LinkedBlockingQueue<Object>();

	/**
	 * Starts the worker thread as soon as the router is built, so events can be queued before
	 * setTraderFactory is called; any event that has to reach a trader still needs the factory,
	 * otherwise getTrader throws.
	 */
	public TradeRouter() {
		new Thread(this, toString()).start();
	}

	// 接收委托
	public void order(Order order, OrderListener orderListener, Trader trader, TradeConfig config, MDBook mdBook) {
		// 建立回调关系
		this.orderListeners.put(order.getLocalID(), orderListener);
		// 保存交易源配置
		this.traders.put(order.getLocalID(), config);
		// 保存该行情的引用，用于成交计算时使用
		this.mdBooks.put(order.getLocalID(), mdBook);
		// 添加到对手报单队列中
		addOrder(order);
		// The order is filed in orderQueue before its event is queued, so the contract map already
		// exists when getDealOrder looks it up on the worker thread.
		try {
			events.put(order);
		} catch (InterruptedException e) {
		}
	}

	// 撤单在全局唯一的localID上进行
	public void cancel(String localID) {
		// Cancel requests travel as plain String IDs on the event queue; processEvent tells them
		// apart from result objects by that type.
		try {
			events.put(localID);
		} catch (InterruptedException e) {
		}
	}

	// 以下是交易源的调用@start
	@Override
	public void onOrderStatus(OrderEvent event) {
		// Trader callbacks only queue the result object, so all report handling runs on the worker
		// thread after any order or cancel event queued earlier.
		try {
			events.put(event.getData());
		} catch (InterruptedException e) {
		}
	}

	@Override
	public void onOrderDeal(OrderEvent event) {
		try {
			events.put(event.getData());
		} catch (InterruptedException e) {
		}
	}

	@Override
	public void onOrderCancel(OrderEvent event) {
		try {
			events.put(event.getData());
		} catch (InterruptedException e) {
		}
	}

	@Override
	public void onOrderError(OrderEvent event) {
		try {
			events.put(event.getData());
		} catch (InterruptedException e) {
		}
	}

	// 以上是交易源的调用@end

	@Override
	public void run() {
		// Catching Throwable per event keeps the single worker thread alive when one event fails;
		// the failure is only logged.
		while (true) {
			try {
				Object event = events.take();
				processEvent(event);
			} catch (Throwable e) {
				log.error(null, e);
			}
		}
	}

	private void processEvent(Object event) {
		// Dispatches on the runtime type of the event; objects of any other type are ignored.
		if (event instanceof Order) {
			Order order = (Order) event;
			processOrder(order);
		} else if (event instanceof String) {
			String localID = (String) event;
			processCancel(localID);
		} else if (event instanceof OrderStatusResult) {
			OrderStatusResult result = (OrderStatusResult) event;
			processOrderStatus(result);
		} else if (event instanceof OrderDealResult) {
			OrderDealResult result = (OrderDealResult) event;
			processOrderDeal(result);
		} else if (event instanceof OrderCancelResult) {
			OrderCancelResult result = (OrderCancelResult) event;
			processOrderCancel(result);
		} else if (event instanceof OrderErrorResult) {
			OrderErrorResult result = (OrderErrorResult) event;
			processOrderError(result);
		}
	}

	private void processOrder(Order order) {
		// 获取对手报单
		Queue<OrderContext> queue = getDealOrder(order);
		if (!queue.isEmpty()) {// 如果有自成交的可能
			synchronized (order) {
				// 模拟进交易所成功
				String orderSysID = ID.next();
				OrderStatusResult triggered = createStatusResult(order, null, OrderStatus.TRIGGERED);
				OrderStatusResult placed = createStatusResult(order, orderSysID, OrderStatus.PLACED);
				this.orders.get(order.getLocalID()).setOrderSysID(orderSysID);
				try {
					log.info("自成交报单:" + order);
					this.orderListeners.get(order.getLocalID()).onOrderStatus(new OrderEvent(this, triggered));
					log.info("自成交模拟委托响应:" + triggered);
					this.orderListeners.get(order.getLocalID()).onOrderStatus(new OrderEvent(this, placed));
					log.info("自成交模拟委托回报:" + placed);
				} catch (Throwable e) {
					log.error(null, e);
				}
			}
			// Marks for cancellation every leading opposing order this order's volume can fully
			// absorb; if none qualifies, the cancel list stays empty and the whole input volume is
			// re-sent at once.
			process(order);
			// 检查订单是否可以发送
			// 没有对手报单了，则发出新的委托
			OrderCache cache = this.orderCache.get(order.getLocalID());
			if (cache.cancels.isEmpty()) {
				reOrder(order, cache.remainderVol);
			}
		} else {// 无需自成交处理
			// An order with nothing to cross goes straight to the trader under its own local ID,
			// with this router as its listener.
			TradeConfig config = traders.get(order.getLocalID());
			getTrader(config).order(order, this);
		}
	}

	private void processCancel(String localID) {
		OrderCache cache = this.orderCache.get(localID);
		// While the router still holds the order, nothing is at the trader to cancel; the flag is
		// read once all pending opposing cancels have returned.
		if (cache != null) {// 原单正在自成交处理中，标记为已撤
			cache.cancel = true;
		} else {// 原单在虚拟单子中发出
			// After reOrder the trader knows the order only by its virtual ID, so the cancel goes
			// out under that ID; opposing orders cancelled by process have no virtual ID and go
			// out as is.
			String localID2 = this.virtualOrder.get(localID);
			localID2 = (localID2 == null) ? localID : localID2;
			getTrader(traders.get(localID)).cancel(localID2);
		}
	}

	private void processOrderStatus(OrderStatusResult result) {
		// virtualOrder maps client ID to virtual ID, so getKey turns a re-sent order's ID back
		// into the client's; reports for any other order keep their own ID.
		String localID = this.virtualOrder.getKey(result.getLocalID());
		localID = (localID != null) ? localID : result.getLocalID();
		OrderListener orderListener = this.orderListeners.get(localID);
		if (orderListener != null) {
			OrderContext context = this.orders.get(localID);
			// The first system ID seen is kept and later ones are overwritten, so a client that
			// already got a simulated ID keeps seeing it.
			if (context.getOrderSysID() == null) {
				context.setOrderSysID(result.getOrderSysID());
			} else {// 重新覆盖交易所编号
				result.setOrderSysID(context.getOrderSysID());
			}
			if (this.virtualOrder.containsValue(result.getLocalID())) {// 自成交重发报单
				// The client already received simulated TRIGGERED and PLACED reports, so the
				// re-sent order's own reports of those states are dropped.
				if (result.getOrderStatus() == OrderStatus.PLACED || result.getOrderStatus() == OrderStatus.TRIGGERED) {
					log.info("自成交重报单后，过滤委托回报:" + result);
					return;
				} else {// 还原回外部单ID
					result.setLocalID(localID);
				}
			}
			try {
				orderListener.onOrderStatus(new OrderEvent(localID, result));
			} catch (Throwable e) {
				log.error(null, e);
			}
		}
	}

	private void processOrderDeal(OrderDealResult result) {
		String localID = this.virtualOrder.getKey(result.getLocalID());
		localID = (localID != null) ? localID : result.getLocalID();
		OrderListener orderListener = this.orderListeners.get(localID);
		if (orderListener != null) {
			OrderContext context = this.orders.get(localID);
			if (this.virtualOrder.containsValue(result.getLocalID())) {// 自成交重发报单
				result.setLocalID(localID);
				result.setOrderSysID(context.getOrderSysID());
			}
			// Deal volume is summed on the client's context, so fills of a re-sent order add to
			// simulated fills already counted.
			context.setDealVol(context.getDealVol() + result.getDealVol());
			try {
				orderListener.onOrderDeal(new OrderEvent(localID, result));
			} catch (Throwable e) {
				log.error(null, e);
			}

			// 客户端的订单全部成交了
			if (context.getDealVol() >= context.getOrder().getInputVol()) {
				// 是否撤单引起的检测
				String localID2 = this.cancelMap.get(localID);
				// An opposing order that fills completely before its cancel lands will never send
				// a cancel answer, so it is taken off the holding order's waiting list here; if it
				// was the last one, the holding order is either answered as cancelled or re-sent
				// with its remaining volume.
				if (localID2 != null) {
					OrderCache cache = orderCache.get(localID2);
					cache.cancels.remove(localID);
					this.cancelMap.remove(localID);
					// 没有对手报单了，则发出新的委托
					if (cache.cancels.isEmpty()) {
						if (cache.cancel) {// 当前的委托已经被撤单
							OrderContext context2 = this.orders.get(localID2);
							OrderCancelResult cancelResult = createCancelResult(context2);
							try {
								this.orderListeners.get(localID2).onOrderCancel(new OrderEvent(this, cancelResult));
							} catch (Throwable e) {
								log.error(null, e);
							}
							clear(localID2, context2);
							this.orderCache.remove(localID2);
							this.orderListeners.remove(localID2);
						} else {
							reOrder(cache.order, cache.remainderVol);
						}
					}
				}

				// The listener is removed here because clear leaves orderListeners untouched.
				this.orderListeners.remove(localID);
				clear(localID, this.orders.get(localID));
			}
		}
	}

	private void processOrderCancel(OrderCancelResult result) {
		// 自成交过滤撤掉的对手单，收到撤单回报后直接模拟成交
		String localID = this.virtualOrder.getKey(result.getLocalID());
		localID = (localID != null) ? localID : result.getLocalID();
		OrderListener orderListener = this.orderListeners.get(localID);
		if (orderListener != null) {
			String localID2 = this.cancelMap.get(localID);
			// An ID in cancelMap is an opposing order the router cancelled itself, so its cancel
			// answer becomes a simulated fill instead of being forwarded as a cancel.
			if (localID2 != null) {
				simulateDeal(localID2, localID, result);
			} else {
				OrderContext context = this.orders.get(localID);
				// Filled volume is taken from the trader's remainder and replaces the running
				// total: an input of 10 with a remainder of 4 gives 6.
				context.setDealVol(context.getOrder().getInputVol() - result.getRemainderVol());
				if (this.virtualOrder.containsValue(result.getLocalID())) {// 自成交重发报单
					result.setLocalID(localID);
					result.setDealVol(context.getDealVol());
				}
				try {
					orderListener.onOrderCancel(new OrderEvent(localID, result));
				} catch (Throwable e) {
					log.error(null, e);
				}

				// 客户端的订单全部被撤了
				clear(localID, context);
				this.orderListeners.remove(localID);
				if (this.orderCache.containsKey(localID)) {
					this.orderCache.remove(localID);
				}
			}
		}
	}

	private void processOrderError(OrderErrorResult result) {
		String localID = this.virtualOrder.getKey(result.getLocalID());
		localID = (localID != null) ? localID : result.getLocalID();
		OrderListener orderListener = this.orderListeners.get(localID);
		if (orderListener != null) {
			if (this.virtualOrder.containsValue(result.getLocalID())) {// 自成交重发报单ID映射
				result.setLocalID(localID);
			}
			try {
				orderListener.onOrderError(new OrderEvent(localID, result));
			} catch (Throwable e) {
				log.error(null, e);
			}
			// An error ends the order's life in the router just as a full cancel does.
			this.orderListeners.remove(localID);
			clear(localID, this.orders.get(localID));
		}
	}

	/**
	 * Turns one cancel answer for an opposing order into a matched fill for both that order and
	 * the holding order, then decides whether the holding order is finished, cancelled, or sent
	 * back through process.
	 */
	private void simulateDeal(String orderLocalID, String cancelLocalID, OrderCancelResult result) {
		MDBook mdBook = this.mdBooks.get(orderLocalID);
		OrderCache cache = this.orderCache.get(orderLocalID);
		OrderContext orderContext = this.orders.get(orderLocalID);
		OrderContext cancelContext = this.orders.get(cancelLocalID);
		Order order = orderContext.getOrder();
		// For a buy at 101, a last price of 100 and an opposing sell at 99, the median below is
		// 100; the fill volume is the smaller of the holding order's remaining volume and the
		// opposing order's cancelled remainder.
		MD latestMD = mdBook.getLatestMD(order.getContractCode());
		// 计算模拟成交价格，三个价格的中值
		double dealPrice = midPrice(order.getInputPrice(), latestMD.getLatestPrice(), cancelContext.getOrder()
				.getInputPrice());
		// 模拟成交的数量
		int dealVol = MathUtil.min(cache.remainderVol, result.getRemainderVol());
		// The opposing order is reported FILLED with a virtual deal even though it was cancelled
		// at the trader.
		synchronized (cancelContext) {
			cancelContext.setDealVol(cancelContext.getDealVol() + dealVol);
		}
		OrderStatusResult statusResult = createStatusResult(cancelContext.getOrder(), cancelContext.getOrderSysID(),
				OrderStatus.FILLED);
		OrderDealResult dealResult = createDealResult(cancelContext, dealPrice, dealVol, latestMD.getTimeStamp());
		try {
			this.orderListeners.get(cancelLocalID).onOrderStatus(new OrderEvent(this, statusResult));
			this.orderListeners.get(cancelLocalID).onOrderDeal(new OrderEvent(this, dealResult));
			log.info("撤单收到撤单回报后模拟成交回报:" + dealResult);
		} catch (Throwable e) {
			log.error(null, e);
		}

		cache.cancels.remove(cancelLocalID);
		synchronized (orderContext) {
			orderContext.setDealVol(orderContext.getDealVol() + dealVol);
		}
		// remainderVol drops by the cancelled remainder; with 10 remaining and opposing orders of
		// 4 and 3, the two answers leave 6 and then 3.
		cache.remainderVol -= result.getRemainderVol();
		OrderStatus orderStatus = null;
		OrderCancelResult cancelResult = null;
		// 自成交的撤单全部返回了
		if (cache.cancels.isEmpty()) {
			// 原报单是否有剩余数量
			if (cache.remainderVol == 0) {
				orderStatus = OrderStatus.FILLED;
				clear(orderLocalID, orderContext);
				this.orderCache.remove(orderLocalID);
			} else if (cache.remainderVol > 0) {
				orderStatus = OrderStatus.PARTIAL;
				if (cache.cancel) {// 当前的委托已经被撤单
					cancelResult = createCancelResult(orderContext);
					clear(orderLocalID, orderContext);
					this.orderCache.remove(orderLocalID);
				} else {// 重新恢复该单再次进入自成交过滤
					// Runs the candidates still left in dealQueue against the smaller remainder;
					// in the example above none are left, so the 3 lots are re-sent by reOrder.
					process(order);
					// 没有对手报单了，则发出新的委托
					if (cache.cancels.isEmpty()) {
						reOrder(order, cache.remainderVol);
					}
				}
			}
		} else {
			// 有后续的对手单逐一被撤单，最后该行为可能变成了全成或者全撤
			orderStatus = OrderStatus.PARTIAL;
		}
		// 创建模拟的委托状态回报和委托成交回报
		OrderStatusResult statusResult2 = createStatusResult(orderContext.getOrder(), orderContext.getOrderSysID(),
				orderStatus);
		OrderDealResult dealResult2 = createDealResult(orderContext, dealPrice, dealVol, latestMD.getTimeStamp());
		try {
			this.orderListeners.get(orderLocalID).onOrderStatus(new OrderEvent(this, statusResult2));
			this.orderListeners.get(orderLocalID).onOrderDeal(new OrderEvent(this, dealResult2));
			log.info("撤单收到撤单回报后模拟成交回报:" + dealResult2);
			if (cancelResult != null) {
				this.orderListeners.get(orderLocalID).onOrderCancel(new OrderEvent(this, cancelResult));
				log.info("收到策略撤请求模拟撤单回报:" + cancelResult);
			}
		} catch (Throwable e) {
			log.error(null, e);
		}

		// The listener stays while volume remains and no cancel was answered, so later reports
		// still reach the client.
		if (cache.remainderVol == 0 || cancelResult != null) {
			this.orderListeners.remove(orderLocalID);
		}
		// The opposing order is finished once its simulated fill has been sent.
		clear(cancelLocalID, cancelContext);
		this.orderListeners.remove(cancelLocalID);
	}

	/**
	 * Re-sends the remaining volume under a fresh local ID from the trader and records the mapping
	 * in virtualOrder so reports map back; dropping the cache makes the order an ordinary resting
	 * order again, so later orders may cancel it and client cancels go to the trader.
	 */
	private void reOrder(Order order, int vol) {
		// 没有对手报单了，则发出新的委托
		Trader trader = getTrader(traders.get(order.getLocalID()));
		String virtualLocalID = trader.nextLocalID();
		this.virtualOrder.put(order.getLocalID(), virtualLocalID);
		Order newOrder = createOrder(order, virtualLocalID, vol);
		trader.order(newOrder, TradeRouter.this);
		this.orderCache.remove(order.getLocalID());
	}

	/**
	 * Drops an order's per-ID state and its entry in the contract queue; orderListeners and
	 * orderCache are left to the caller.
	 */
	private void clear(String localID, OrderContext context) {
		this.traders.remove(localID);
		this.orders.remove(localID);
		this.mdBooks.remove(localID);
		removeOrderQueue(context);
		if (this.cancelMap.containsKey(localID)) {
			this.cancelMap.remove(localID);
		}
		if (this.virtualOrder.containsKey(localID)) {
			this.virtualOrder.remove(localID);
		}
	}

	// 尝试匹配成交订单
	private Queue<OrderContext> getDealOrder(Order order) {
		// The map exists here because order() filed this order under the same contract first; the
		// opposite side is looked up by negating the direction.
		Map<Integer, TreeList<OrderContext>> map = orderQueue.get(order.getActualContractCode());
		TreeList<OrderContext> queue = map.get(-order.getDirection());
		Queue<OrderContext> list = new LinkedList<OrderContext>();
		if (queue != null) {
			Iterator<OrderContext> iterator = queue.iterator();
			synchronized (queue) {
				while (iterator.hasNext()) {
					OrderContext context = iterator.next();
					Order order2 = context.getOrder();
					// Multiplying by the direction flips the test for the other side: a direction
					// of 1 at price 100 meeting an opposing price of 101 gives 100 < 101 and ends
					// the walk, so only the leading run of crossing orders is taken.
					if (order.getDirection() * order.getInputPrice() < order.getDirection() * order2.getInputPrice()) {
						break;
					}
					// An order the router still holds for its own cancels is not at the trader, so
					// it cannot be cancelled there.
					if (this.orderCache.containsKey(order2.getLocalID())) {
						continue;
					}
					list.add(context);
				}
			}

			// A cache is created only when there is something to cancel; its presence tells
			// processCancel, process and later getDealOrder calls that the router is holding this
			// order.
			if (!list.isEmpty()) {
				OrderCache cache = new OrderCache();
				cache.order = order;
				cache.dealQueue = list;
				cache.remainderVol = order.getInputVol();
				this.orderCache.put(order.getLocalID(), cache);
			}
		}
		return list;
	}

	// 按合约和方向加入报单队列
	private void addOrder(Order order) {
		// Maps for a contract and for a direction are created on first use.
		Map<Integer, TreeList<OrderContext>> map = orderQueue.get(order.getActualContractCode());
		if (map == null) {
			map = new HashMap<Integer, TreeList<OrderContext>>();
			orderQueue.put(order.getActualContractCode(), map);
		}
		TreeList<OrderContext> queue = map.get(order.getDirection());
		if (queue == null) {
			queue = new TreeList<OrderContext>();
			map.put(order.getDirection(), queue);
		}
		// The same context object goes into both the queue and orders, so results keyed by this
		// local ID update the queued entry.
		OrderContext context = OrderContext.valueOf(order);
		queue.add(context);
		this.orders.put(order.getLocalID(), context);
	}

	/**
	 * Walks candidates in order, marking each one the local volume still covers; with 10 lots
	 * against opposing remainders of 4, 3 and 5, the first two are cancelled (10 to 6 to 3) and
	 * the walk stops at 5, which stays in dealQueue.
	 */
	private void process(Order order) {
		OrderCache cache = this.orderCache.get(order.getLocalID());
		if (cache != null) {
			int vol = cache.remainderVol;
			while (!cache.dealQueue.isEmpty()) {
				OrderContext context = cache.dealQueue.peek();
				int handVol = 0;
				Order order2 = context.getOrder();
				// 检测dealVol
				synchronized (context) {
					// Remaining volume is read under the context's lock, the same lock
					// simulateDeal takes when adding fills; a fully dealt candidate is dropped.
					handVol = order2.getInputVol() - context.getDealVol();
					if (handVol == 0) {
						cache.dealQueue.remove();
						continue;
					}
				}
				// 剩余数量不足以吃掉该对手单，停止
				if (vol < handVol) {
					break;
				} else {
					// 撤掉对手单，等待撤单回报后模拟成交
					this.cancelMap.put(order2.getLocalID(), order.getLocalID());
					cache.cancels.add(order2.getLocalID());
					cancel(order2.getLocalID());
					cache.dealQueue.remove();
					vol -= handVol;
				}
			}
		}
	}

	/**
	 * A null context means the order was already cleared, so nothing is removed.
	 */
	private void removeOrderQueue(OrderContext context) {
		if (context != null) {
			Order order = context.getOrder();
			TreeList<OrderContext> queue = orderQueue.get(order.getActualContractCode()).get(order.getDirection());
			synchronized (queue) {
				queue.remove(context);
			}
		}
	}

	/**
	 * Copies the order field by field under a new local ID and volume, keeping price, direction
	 * and account.
	 */
	private Order createOrder(Order order, String localID, int inputVol) {
		Order order2 = new Order(localID, order.getContractCode(), order.getInputPrice(), inputVol,
				order.getDirection(), order.getOCType(), order.getHedgeFlag(), order.getOrderType(),
				order.getOrderAttribute(), order.getStopPrice(), order.getDeclareFlag());
		order2.setAccountID(order.getAccountID());
		order2.setActualContractCode(order.getActualContractCode());
		order2.setRealOCType(order.getReadlOCType());
		order2.setEnquirySysID(order.getEnquirySysID());
		order2.setCustomCategory(order.getCustomCategory());
		return order2;
	}

	private OrderStatusResult createStatusResult(Order order, String orderSysID, OrderStatus status) {
		OrderStatusResult result = new OrderStatusResult();
		result.setId(ID.next());
		result.setLocalID(order.getLocalID());
		result.setOrderSysID(orderSysID);
		result.setDirection(order.getDirection());
		result.setOrderStatus(status);
		return result;
	}

	private OrderDealResult createDealResult(OrderContext context, double dealPrice, int dealVol, Date dealTime) {
		OrderDealResult result = new OrderDealResult();
		result.setId(ID.next());
		result.setLocalID(context.getOrder().getLocalID());
		result.setContractCode(context.getOrder().getContractCode());
		result.setDirection(context.getOrder().getDirection());
		result.setDealPrice(dealPrice);
		result.setDealVol(dealVol);
		result.setOCType(context.getOrder().getReadlOCType());
		result.setMdDate(dealTime);
		result.setDealID(ID.next());
		result.setOrderSysID(context.getOrderSysID());
		// Marks the deal as simulated; only simulateDeal builds deals through this method.
		result.setVirtualDeal(true);
		return result;
	}

	private OrderCancelResult createCancelResult(OrderContext context) {
		OrderCancelResult result = new OrderCancelResult();
		result.setId(ID.next());
		result.setLocalID(context.getOrder().getLocalID());
		result.setDealVol(context.getDealVol());
		result.setDirection(context.getOrder().getDirection());
		// Remaining volume is input minus everything counted as dealt, real or simulated.
		result.setRemainderVol(context.getOrder().getInputVol() - context.getDealVol());
		return result;
	}

	/**
	 * Median of three: after sorting, the middle value sits at index 1.
	 */
	private double midPrice(double a, double b, double c) {
		double[] arr = new double[] { a, b, c };
		Arrays.sort(arr);
		return arr[1];
	}

	public void setTraderFactory(TraderFactory traderFactory) {
		this.traderFactory = traderFactory;
	}

	/**
	 * The factory comes from a setter after construction, so it can still be missing when an event
	 * is handled.
	 */
	private Trader getTrader(TradeConfig config) {
		if (this.traderFactory == null) {
			throw new RuntimeException("未找到交易源工厂:" + config.getPlatformCode());
		}
		return this.traderFactory.getTrader(config.getPlatformCode(), config.getBrokerName(), config.getAccountID());
	}

	@Override
	public String toString() {
		return "TradeRouter";
	}

	/**
	 * Holds an order the router keeps back from the trader: the candidates not yet cancelled, the
	 * IDs of opposing cancels still awaiting answers, the volume still to match, and whether the
	 * client asked to cancel meanwhile.
	 */
	private static class OrderCache {

		private Order order;
		private Queue<OrderContext> dealQueue;
		private List<String> cancels = new LinkedList<String>();
		private int remainderVol;
		private boolean cancel = false;
	}
}
