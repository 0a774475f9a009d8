/*
 * Base for trade-side socket connectors: each incoming text message is queued with a timestamp,
 * and a separate forward thread hands the messages to the subclass's messageReceived0 one at a
 * time, in arrival order. Synchronous requests take an ID from nextRequestId and block in
 * waitObjectResult until a value is stored under that ID in the shared response map or the timeout
 * ends. Per-order state lives in orders and orderListeners, keyed by local ID, and
 * removeOrderAssociation drops both together. Login state sits in loginSuccessAccounts, which
 * every fireConnect and cleanUpDaily empties, and reconnects replay the cached accountArgs logins.
 */
package com.lanlazo.stp.trader;

import com.lanlazo.stp.AccountArg;
import com.lanlazo.stp.LoginResult;
import com.lanlazo.stp.entity.Contract;
import com.lanlazo.stp.entity.Option;
import com.lanlazo.stp.exception.OperationNotSupportException;
import com.lanlazo.stp.socket.SocketConnector;
import com.lanlazo.stp.util.LinkedBlockingMap;
import com.lanlazo.stp.util.Scheduler;
import com.lanlazo.stp.util.StringUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 文件名：AbstractTrader.java
 *
 * 功能说明：交易侧SocketConnector基类
 *
 */
public abstract class AbstractTrader extends SocketConnector implements Trader {
	private static final long serialVersionUID = 6947774879749208288L;
	private static Log log = LogFactory.getLog(AbstractTrader.class);

	/**
	 * 请求ID种子
	 */
	private static final AtomicLong REQUEST_ID_SEED = new AtomicLong();
	/**
	 * 回调ID种子
	 */
	private static final AtomicLong RESULT_ID_SEED = new AtomicLong();
	/**
	 * 本地ID种子
	 */
	protected static final AtomicLong LOCAL_ID_SEED = new AtomicLong();
	/**
	 * 默认同步查询超时时间
	 */
	protected static final long DEFAULT_TIMEOUT_MILLIS = 60000L;

	/**
	 * 资金回报监听
	 */
	protected Map<String, CapitalListener> capitalListeners = new ConcurrentHashMap<String, CapitalListener>();
	/**
	 * 委托回报监听
	 */
	protected final Map<String, OrderListener> orderListeners = new ConcurrentHashMap<String, OrderListener>();
	/**
	 * TS委托订阅监听
	 */
	protected final Map<String, Set<OrderListener>> listenersOfOtherAccount = new ConcurrentHashMap<String, Set<OrderListener>>();
	/**
	 * 委托上下文. 委托发出后用于记录
	 */
	protected final Map<String, OrderContext> orders = new ConcurrentHashMap<String, OrderContext>();
	/**
	 * 持仓回报监听
	 */
	protected final Map<String, PosListener> posListeners = new ConcurrentHashMap<String, PosListener>();
	/**
	 * 初始化登录账户列表
	 */
	protected final Map<String, AccountArg> accountArgs = new ConcurrentHashMap<String, AccountArg>();
	/**
	 * 存储账号登录结果
	 */
	protected final Set<String> loginSuccessAccounts = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
	/**
	 * 同步查询结果缓存
	 */
	protected final LinkedBlockingMap<String, Object> response = new LinkedBlockingMap<String, Object>();
	/**
	 * 报盘状态
	 */
	protected CounterStatus counterStatus;
	/**
	 * 本交易侧所处平台代码
	 */
	protected String platformCode;

	/**
	 * Local IDs whose delayed cancel has already run once; tryCancelLater uses membership to
	 * choose the longer wait, and empties the set once it holds 500 entries.
	 */
	private Set<String> cancelLaterIDs = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

	/**
	 * 构造函数
	 * @param name 代码
	 * @param platformCode 平台代码
	 */
	public AbstractTrader(String name, String platformCode) {
		super("Trader:" + name);
		this.platformCode = platformCode;
	}
	/**
	 * Does nothing here, so the version check never fails unless a subclass overrides it.
	 */
	@Override
	public void assertVersionCompatible() throws Exception {
	}

	@Override
	public Map<String, AccountArg> getCacheAccounts() {
		// Returns the field itself, so changes made by callers alter the set of accounts that
		// fireConnect logs in again.
		return accountArgs;
	}
	/**
	 * 重连成功后调用自动登录
	 * @param connectCount 重新连接次数
	 */
	@Override
	public void fireConnect(long connectCount) {
		//清理当日登录结果
		loginSuccessAccounts.clear();
		log.info(this + "，ts.accountArgs=" + accountArgs.keySet());
		// A count of 1 is the first connection, so nothing is logged in again; from 2 on, every
		// cached account is replayed.
		if (connectCount == 1) {
			log.info(this + "，首次连接:" + connectCount);
			return;
		}
		//交易账户重连
		if (accountArgs.size() == 0) {
			return;
		}
		Runnable run = new Runnable() {
			@Override
			public void run() {
				try {
					// Relogin runs on its own thread after a one-second pause, so fireConnect
					// returns at once; the catch wraps the whole loop, so a Throwable from one
					// account skips the accounts after it.
					Thread.sleep(1000L);
					log.info(AbstractTrader.this + "，交易账户重登录:" + accountArgs.keySet());
					for (AccountArg accountArg : accountArgs.values()) {
						loginAccount(accountArg.getTradeUrl(), accountArg.getBrokerCode(),
									 accountArg.getAccountID(), accountArg.getPassword(),
									 accountArg.isAuthRequired(), accountArg.getProductName(), accountArg.getAuthCode(),
									 accountArg.getTimeoutMillis());
					}
				} catch (Throwable e) {
					log.warn(null, e);
				}
			}
		};
		Thread thread = new Thread(run, toString() + "@ReloginAccount");
		thread.start();
	}
	@Override
	public LoginResult loginAccount(String tradeUrl, String brokerCode,
									String accountID, String password,
									boolean authRequired, String productName, String authCode) {
		// Uses the 60000 ms default timeout.
		return loginAccount(tradeUrl, brokerCode, accountID,
							password, authRequired, productName, authCode, DEFAULT_TIMEOUT_MILLIS);
	}

	@Override
	public int logoutAccount(String accountID) {
		return logoutAccount(accountID, DEFAULT_TIMEOUT_MILLIS);
	}

	@Override
	public void subOrder(OrderListener listener, String ... accountIDs) {
		if (listener == null ||
			accountIDs == null ||
			accountIDs.length == 0) {
			return;
		}
		Set<OrderListener> set;
		for (String accountID : accountIDs) {
			// Get-or-create through putIfAbsent: if another thread inserted a set first, that set
			// is used and the new one is discarded, so both threads add to the same set.
			set = listenersOfOtherAccount.get(accountID);
			if (set == null) {
				Set<OrderListener> created = new CopyOnWriteArraySet<OrderListener>();
				set = listenersOfOtherAccount.putIfAbsent(accountID, created);
				if (set == null) set = created;
			}
			set.add(listener);
			listenersOfOtherAccount.put(accountID, set);
		}
		log.info("TS委托订阅:" + Arrays.toString(accountIDs));
	}

	@Override
	public void unsubOrder(OrderListener listener, String ... accountIDs) {
		if (listener == null ||
			accountIDs == null ||
			accountIDs.length == 0) {
			return;
		}
		Set<OrderListener> set;
		for (String accountID : accountIDs) {
			set = listenersOfOtherAccount.get(accountID);
			if (set == null) continue;
			set.remove(listener);
			// An account whose last listener is removed leaves the map, so a later subOrder
			// creates a fresh set for it.
			if (set.isEmpty()) {
				listenersOfOtherAccount.remove(accountID);
			}
		}
		log.info("TS委托取消:" + Arrays.toString(accountIDs));
	}
	@Override
	public void cancelAll(String accountID, String exchangeCode) {
	}
	@Override
	public void enquiry(Order order, OrderListener listener) {
		// Throws OperationNotSupportException unless a subclass overrides it, as do answer and
		// addEnquiryListener.
		throw new OperationNotSupportException("不支持询价操作");
	}

	@Override
	public void answer(Order order, OrderListener listener) {
		throw new OperationNotSupportException("不支持应价操作");
	}

	@Override
	public void addEnquiryListener(String accountID, EnquiryListener listener) {
		throw new OperationNotSupportException("不支持订阅询价操作:" + accountID);
	}

	@Override
	public void removeEnquiryListener(String accountID, EnquiryListener listener) {
	}

	@Override
	public void removeOrderListener(String localID) {
		removeOrderAssociation(localID);
	}
	/**
	 * 删除客户端回调监听
	 * @param listener
	 */
	@Override
	public void release(OrderListener listener) {
		// Loops over a snapshot array of keys so that entries can be removed during the loop; the
		// match is by identity, so a listener registered under several local IDs loses all of
		// them, along with their order contexts.
		for (String k : orderListeners.keySet().toArray(new String[0])) {
			OrderListener v = orderListeners.get(k);
			if (v != null && v == listener) {
				removeOrderAssociation(k);
				log.info("release order:" + k + "=" + v);
			}
		}
	}
	/**
	 * 获取报盘状态
	 * @return
	 */
	@Override
	public CounterStatus getCounterStatus() {
		return counterStatus;
	}
	/**
	 * 获取报盘所属平台
	 * @return
	 */
	@Override
	public String getPlatformCode() {
		return platformCode;
	}
	/**
	 * 本地ID种子
	 * @return 获取递增的本地ID
	 */
	@Override
	public String nextLocalID() {
		// The counter is static, so IDs keep rising across every trader instance in the JVM; each
		// is zero-padded to 18 digits, e.g. the 7th call returns 000000000000000007.
		long num = LOCAL_ID_SEED.incrementAndGet();
		String localID = String.format("%018d", num);
		return localID;
	}
	/**
	 * 获取期权
	 */
	@Override
	public Set<Option> queryOptions(String exchangeCode) {
		// Returns a new empty set rather than null when not overridden; queryStocks and
		// queryStockOptions do the same.
		return new TreeSet<Option>();
	}
	/**
	 * 获取股票
	 */
	@Override
	public Set<Contract> queryStocks(String exchangeCode) {
		return new TreeSet<Contract>();
	}
	/**
	 * 获取股票期权
	 */
	@Override
	public Set<Option> queryStockOptions(String exchangeCode) {
		return new TreeSet<Option>();
	}
	/**
	 * 手续费/保证金
	 */
	@Override
	public HandChargeMargin queryContractMessage(String accountID, String contractCode) {
		return new HandChargeMargin(accountID, contractCode);
	}
	/**
	 * 记录清理
	 */
	@Override
	public void cleanUpDaily() {
		//清理当日登录结果
		loginSuccessAccounts.clear();
	}
	/**
	 * 请求ID种子
	 * @return
	 */
	protected String nextRequestId() {
		// The fixed prefix is concatenated with the shared counter, e.g. the third request returns
		// "1234573"; both overloads draw from one counter, so they never reuse a number.
		return "123457" + REQUEST_ID_SEED.incrementAndGet();
	}
	protected String nextRequestId(String prefix) {
		return prefix + REQUEST_ID_SEED.incrementAndGet();
	}
	/**
	 * 回报监听
	 * @return
	 */
	protected String nextResultId() {
		// Uses its own counter, independent of request IDs.
		return RESULT_ID_SEED.incrementAndGet() + "";
	}
	/**
	 * 本地Id初始化种子
	 * @param localID
	 */
	@SuppressWarnings("unused")
	protected static void tryResetLocalIDSeed(String localID) {
	}
	/**
	 * 尝试延迟撤单
	 * @param localID 本地ID
	 * @param errorMsg 错误信息
	 * @return 是否延迟
	 */
	protected boolean tryCancelLater(String localID, String errorMsg) {
		// Only these two error texts count as retryable, and any other message returns false;
		// errorMsg must not be null. The first retry waits 300 ms and an ID already retried waits
		// 300000 ms. The ID is recorded only after the scheduled cancel has run, and once the set
		// is cleared at 500 entries a repeated ID gets the short wait again.
		if (errorMsg.contains("稍后再撤") || errorMsg.contains("找不到本地委托号对应的委托信息")) {
			final String localID2 = localID;
			int waitMillis = 300;
			if (cancelLaterIDs.contains(localID2)) {
				waitMillis = 5 * 60 * 1000;
			}
			if (cancelLaterIDs.size() >= 500) cancelLaterIDs.clear();
			Scheduler.schedule(new Runnable() {
				@Override
				public void run() {
					log.info("延迟撤单:" + localID2);
					AbstractTrader.this.cancel(localID2);
					cancelLaterIDs.add(localID2);
				}
			}, waitMillis);
			return true;
		}
		return false;
	}

	protected void trySetLocalID2Empty(OrderResult result) {
		// A local ID equal to "-1", or one that string2int turns into a negative number, is
		// replaced by an empty string.
		int id = StringUtil.string2int(result.getLocalID());
		if ("-1".equals(result.getLocalID()) || id < 0) result.setLocalID("");
	}
	/**
	 * 同步获取结果
	 * @param requestId 请求ID
	 * @param timeoutMillis 超时时间
	 * @return 结果
	 */
	protected int waitForIntResult(String requestId, long timeoutMillis) {
		// A timeout or an error gives -1; any other stored value must be an Integer, or the cast
		// throws ClassCastException.
		Object result =  waitObjectResult(requestId, timeoutMillis);
		if (result == null) return -1;
		return (Integer)result;
	}

	/**
	 * Waits on the response map up to timeoutMillis and then removes the entry, so answered
	 * requests do not pile up; a timeout and any exception, interruption included, both return
	 * null.
	 */
	protected Object waitObjectResult(String requestId, long timeoutMillis) {
		try {
			//等待响结果.
			Object v = response.get(requestId, timeoutMillis, TimeUnit.MILLISECONDS);
			if (v == null) {
				log.warn("请求超时:requestID=" + requestId + ",timeout=" + timeoutMillis + "ms");
			}
			response.remove(requestId);
			return v;
		} catch (Throwable e) {
			log.error(null, e);
			return null;
		}
	}

	protected Object waitObjectResult(String requestID) {
		return waitObjectResult(requestID, DEFAULT_TIMEOUT_MILLIS);
	}
	/**
	 * 有委托回调
	 * @param result 委托回报
	 * @return 是否存在
	 */
	@SuppressWarnings("unused")
	protected boolean containsOrderListener(OrderResult result) {
		// A missing listener is logged only for results whose _fromSTP is true; the others return
		// false without a log.
		OrderListener listener = orderListeners.get(result.getLocalID());
		if (listener == null) {
			if (result._fromSTP()) {
				log.warn("委托返回未找到对应监听器:" + result);
			}
			return false;
		}
		return true;
	}

	/**
	 * 删除对应的监听器和上下文
	 * @param localID
	 * @return
	 */
	protected OrderListener removeOrderAssociation(String localID) {
		// The null guard is needed because ConcurrentHashMap.remove throws NullPointerException on
		// a null key.
		if (localID == null) {
			return null;
		}
		orders.remove(localID);
		OrderListener v = orderListeners.remove(localID);
		if (v != null) {
			log.info("remove order:" + localID);
		}
		return v;
	}

	/**
	 * 合约设置
	 * @param order 订单
	 * @return 合约设置结果
	 */
	protected static Order trySetActualContractCode(Order order) {
		// Only fills a missing actual code. A code that Contract.isEac accepts passes unchecked;
		// any other code is parsed and rejected if it is virtual. The order's own contract code
		// then becomes its actual code, and the same order object is returned.
		if (order.getActualContractCode() == null) {
			String contractCode = order.getContractCode();
			if (!Contract.isEac(contractCode)) {
				Contract contract = Contract.valueOf(contractCode);
				if (contract.isVirtual()) {//虚合约不能直接报单
					throw new IllegalArgumentException("报单时未找到真实合约:" + order.getContractCode());
				}
			}
			order.setActualContractCode(contractCode);
		}
		return order;
	}
	/**
	 * 将array转换成String
	 * @param arr 对象数组
	 * @return
	 */
	public static String join(Object ... arr) {
		// A null or empty array gives ""; null elements become empty fields, and a CRLF always
		// ends the result, e.g. join("a", null, 3) returns "a||3\r\n".
		if (arr == null || arr.length == 0) return "";
		StringBuilder sb = new StringBuilder(arr.length * 10);
		for (int i = 0; i < arr.length; i++) {
			if (arr[i] == null) {
				sb.append("");
			} else {
				sb.append(arr[i]);
			}
			if (i != arr.length - 1) sb.append("|");
		}
		sb.append("\r\n");
		return sb.toString();
	}

	/**
	 * localID格式化为18位
	 * @param localID 本地ID
	 * @return 转换后的ID
	 */
	protected static String formatLocalID(String localID) {
		// "" passes through unchanged; anything else must parse as a long, or
		// NumberFormatException is thrown (null included), e.g. "42" becomes 000000000000000042.
		if ("".equals(localID)) {
			return "";
		}
		return String.format("%018d", Long.parseLong(localID));
	}

	protected void updateLoginResult(String accountID, int result) {
		// Only code 0 marks success; any other code removes the account, so isLogin and
		// getLastLoginResult report success only after a successful login since the last clear.
		if (result == 0) {
			loginSuccessAccounts.add(accountID);
		} else {
			loginSuccessAccounts.remove(accountID);
		}
	}

	protected void updateLogoutResult(String accountID, int result) {
		// Removes the account whatever the result code.
		loginSuccessAccounts.remove(accountID);
	}

	/**
	 * Returns 0 for an account marked as logged in and -1 otherwise, mirroring the codes that
	 * updateLoginResult takes.
	 */
	protected int getLastLoginResult(String accountID) {
		if (loginSuccessAccounts.contains(accountID)) {
			return 0;
		}
		return -1;
	}

	/**
	 * 是否登陆
	 * @param accountID
	 * @return
	 */
	@Override
	public boolean isLogin(String accountID) {
		return loginSuccessAccounts.contains(accountID);
	}

	/**
	 * Pairs a message with the time it was queued, so Runner can log how long a message waited
	 * when the backlog is large.
	 */
	private class SocketStr {
		private Date date;
		private String mesg;

		public SocketStr(Date date, String mesg) {
			this.date = date;
			this.mesg = mesg;
		}
	}

	/**
	 * Unbounded, so put does not wait for space; the queue grows whenever messageReceived0 falls
	 * behind the rate of arrival.
	 */
	protected BlockingQueue<SocketStr> events = new LinkedBlockingQueue<SocketStr>();

	public abstract void messageReceived0(String message);

	@Override
	public void messageReceived(String message) {
		try {
			events.put(new SocketStr(new Date(), message));
		} catch (InterruptedException e) {
			log.warn("forward thread interrupted", e);
		}
	}

	private class Runner implements Runnable {
		@Override
		public void run() {
			// One thread processes the messages in order. An exception from messageReceived0 is
			// logged and the loop moves to the next message; only an InterruptedException ends the
			// thread.
			while (true) {
				try {
					SocketStr take = events.take();

					// With more than 1000 messages still waiting, logs the queue size, the current
					// time and when the message was queued.
					if (events.size() > 1000) {
						log.info("size=" + events.size() + "now=" + StringUtil.date2yyyyMMddHHmmssSSS(new Date()) + "putTime=" + StringUtil.date2yyyyMMddHHmmssSSS(take.date));
					}

					messageReceived0(take.mesg);
				} catch (Throwable e) {
					if (e instanceof InterruptedException) {
						log.warn("forward interrupted" + toString());
						return;
					}
					log.error(null, e);
				}
			}
		}

		@Override
		public String toString() {
			return "Runner:" + name + "[" + host + ":" + port + "]";
		}
	}

	private Thread forward;

	@Override
	public void startReader() {
		// Starts the socket reader (this object as Runnable) and the forward thread together, and
		// only while connected; otherwise neither thread starts.
		if (isConnected()) {
			new Thread(this, this.toString()).start();
			Runner r = new Runner();
			forward = new Thread(r, r.toString());
			forward.start();
		}
	}

	@Override
	public void disconnect() {
		// Interrupting the forward thread ends Runner. Messages still queued are left
		// unprocessed. Closing the connection and fireDisconnect are SocketConnector's.
		Thread f = forward;
		if (isConnected() && f != null) {
			f.interrupt();
			forward = null;//清理
		}
		super.disconnect();
	}
}
