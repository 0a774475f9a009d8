/*
 * Talks to one market data source over a socket: commands go out as '|'-joined lines, and received
 * lines are queued by messageReceived and handled one by one on the Runner thread. A tick becomes
 * an MD, is stored as the contract's last tick and is fired to that code's listeners and to every
 * virtual code that top maps to it. Valid ticks also feed a CandleComputer per contract, whose
 * bars go to the candle listeners of matching cycles. Login, logout and day-bar queries block on a
 * reply stored under their request id. Kept accounts and subscriptions are replayed by
 * fireConnect, and startReader must run once connected.
 */
package com.lanlazo.stp.market;

import com.lanlazo.stp.AccountArg;
import com.lanlazo.stp.AccountStatus;
import com.lanlazo.stp.AccountStatusAndNotice;
import com.lanlazo.stp.AccountStatusContext;
import com.lanlazo.stp.LoginResult;
import com.lanlazo.stp.STPC;
import com.lanlazo.stp.entity.Contract;
import com.lanlazo.stp.market.cas.Top;
import com.lanlazo.stp.socket.SocketConnector;
import com.lanlazo.stp.trader.AbstractTrader;
import com.lanlazo.stp.util.FixedSeries;
import com.lanlazo.stp.util.LinkedBlockingMap;
import com.lanlazo.stp.util.Series;
import com.lanlazo.stp.util.StringUtil;

import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 文件名：SocketMDS.java
 *
 * 功能说明：行情侧SocketConnector，一个行情源连接，收发'|'分隔的行（见README的行情协议）。
 * Ticks become MDs fired to the listeners of their contract, and bars built by a CandleComputer
 * per contract fired to the listeners of their BarCycle. Login and logout results are recorded in
 * AccountStatusContext.getMsContext().
 */
public class SocketMDS extends SocketConnector implements MDS {
	private static final long serialVersionUID = -2716390851942712518L;
	private static Log log = LogFactory.getLog(SocketMDS.class);

	/** 登录 */
	static final int LOGIN = 51;
	/** 登出 */
	static final int LOGOUT = 52;
	/** 行情 */
	static final int TICK = 10;
	/** 订阅行情 */
	static final int SUB = 11;
	/** 取消订阅行情 */
	static final int UNSUB = 12;
	/** 日K线查询 */
	static final int DAY_BARS = 13;
	/** XCube指标值 */
	static final int XCUBE_VALUE = 20;
	/** 订阅XCube指标 */
	static final int XCUBE_SUB = 21;
	/** 取消订阅XCube指标 */
	static final int XCUBE_UNSUB = 22;
	/** 心跳 */
	static final int HEARTBEAT = 1000;

	/** 行情时间格式 (Beijing time) */
	static final String TIME_PATTERN = "yyyyMMddHHmmssSSS";

	/**
	 * 请求ID种子
	 */
	private static final AtomicLong REQUEST_ID_SEED = new AtomicLong();
	/**
	 * 默认同步请求超时时间
	 */
	protected static final long DEFAULT_TIMEOUT_MILLIS = 60000L;
	/**
	 * 日K线查询超时时间
	 */
	protected static final long BARS_TIMEOUT_MILLIS = 10000L;

	/**
	 * 本行情源所处平台代码
	 */
	private String platformCode;
	/**
	 * When set, each received line and each fired MD is logged at info level.
	 */
	private boolean debug;
	/**
	 * Whether ticks that are not valid (MD.isValid) are kept from the MD listeners.
	 */
	private boolean filter;
	/**
	 * 登录的行情账户 (live map)
	 */
	private final transient Map<String, AccountArg> accountArgs = new ConcurrentHashMap<String, AccountArg>();
	/**
	 * 同步请求结果缓存
	 */
	private final LinkedBlockingMap<String, Object> response = new LinkedBlockingMap<String, Object>();
	/**
	 * 行情监听, by contract code (virtual codes included)
	 */
	private final transient Map<String, Set<MDListener>> mdListeners = new ConcurrentHashMap<String, Set<MDListener>>();
	/**
	 * K线监听, by BarCycle
	 */
	private final transient Map<BarCycle, Set<CandleListener>> candleListeners = new ConcurrentHashMap<BarCycle, Set<CandleListener>>();
	/**
	 * 行情源已订阅的合约
	 */
	private final transient Set<String> sourceCodes = new CopyOnWriteArraySet<String>();
	/**
	 * 每个合约最近的行情
	 */
	private final transient Map<String, MD> lastMDs = new ConcurrentHashMap<String, MD>();
	/**
	 * 每个合约的K线计算器
	 */
	private final transient Map<String, CandleComputer> candleComputers = new ConcurrentHashMap<String, CandleComputer>();
	/**
	 * 正在回放历史K线的监听
	 */
	private final transient Set<CandleListener> hcListeners = new CopyOnWriteArraySet<CandleListener>();
	/**
	 * Maps virtual codes to listed contracts; its day-bar queries go through this source's
	 * queryBar, so they also need the connection.
	 */
	private final transient Top top = new SourceTop();
	/**
	 * Shares this connection: XCUBE_VALUE lines are handed to it, and fireConnect asks it to
	 * resubscribe.
	 */
	private final transient SocketXCube xcube = new SocketXCube(this);

	/**
	 * @param name 代码
	 * @param platformCode 平台代码
	 */
	public SocketMDS(String name, String platformCode) {
		// The connector's name carries an "MDS:" prefix, e.g. name "sh1" gives "MDS:sh1".
		super("MDS:" + name);
		this.platformCode = platformCode;
	}

	@Override
	public ITop getITop() {
		return top;
	}

	/**
	 * The XCube indicators that come over this source's connection.
	 */
	public XCube getXCube() {
		return xcube;
	}

	@Override
	public Map<String, AccountArg> getCacheAccounts() {
		// The live map itself is returned, so callers see and can change the accounts that
		// fireConnect logs in again.
		return accountArgs;
	}

	@Override
	@Deprecated
	public Date queryLastDate(String contractCode) {
		// Only ticks since the last cleanUpDaily are kept, so this is null before a code's first
		// tick or after the daily cleanup.
		MD md = lastMDs.get(contractCode);
		return md == null ? null : md.getTimeStamp();
	}

	/**
	 * 订阅行情源的合约; sent once per contract.
	 */
	@Override
	public void subQuota(String instId) {
		// add returns false for a code already kept, so a repeat call sends nothing; while
		// disconnected the code is only kept, and fireConnect sends it after connecting.
		if (sourceCodes.add(instId) && isConnected()) {
			send(AbstractTrader.join(SUB, instId));
		}
	}

	@Override
	public void unsubQuota(String instId) {
		// The code is dropped even while disconnected, so a reconnect will not subscribe it again;
		// UNSUB goes out only for a code that was kept.
		if (sourceCodes.remove(instId) && isConnected()) {
			send(AbstractTrader.join(UNSUB, instId));
		}
	}

	/**
	 * A virtual contract (e.g. cu主力1) is ranked by the ITop if it is not yet, and the ticks of the
	 * contract it maps to come to the listener under the virtual code.
	 */
	@Override
	public void addMDListener(MDListener mdAdapter, String... instIds) {
		for (String instId : instIds) {
			Set<MDListener> set = mdListeners.get(instId);
			if (set == null) {
				Set<MDListener> created = new CopyOnWriteArraySet<MDListener>();
				// Two threads adding the first listener of a code race on putIfAbsent; the loser
				// takes the set the winner stored, so neither listener is lost.
				set = mdListeners.putIfAbsent(instId, created);
				if (set == null) {
					set = created;
				}
			}
			set.add(mdAdapter);
			// Calling this for a code already subscribed sends nothing again, because subQuota
			// only sends for codes not yet in sourceCodes.
			subscribe(instId);
		}
	}

	/**
	 * A contract without MD or candle listeners left is unsubscribed from the source.
	 */
	@Override
	public void removeMDListener(MDListener mdAdapter, String... instIds) {
		for (String instId : instIds) {
			Set<MDListener> set = mdListeners.get(instId);
			if (set == null) {
				continue;
			}
			set.remove(mdAdapter);
			// The code's entry is dropped once its set is empty, and the source contract is then
			// unsubscribed only if nothing else still needs it.
			if (set.isEmpty()) {
				mdListeners.remove(instId);
				// For a virtual code tryUnsubscribe returns at once, so the listed contract it
				// maps to stays subscribed at the source.
				tryUnsubscribe(instId);
			}
		}
	}

	@Override
	public void addCandleListener(BarCycle barCycle, CandleListener candleListener) {
		Set<CandleListener> set = candleListeners.get(barCycle);
		if (set == null) {
			Set<CandleListener> created = new CopyOnWriteArraySet<CandleListener>();
			set = candleListeners.putIfAbsent(barCycle, created);
			if (set == null) {
				set = created;
			}
		}
		set.add(candleListener);
		subscribe(barCycle.getContractCode());
	}

	@Override
	public void removeCandleListener(BarCycle barCycle, CandleListener candleListener) {
		Set<CandleListener> set = candleListeners.get(barCycle);
		if (set == null) {
			return;
		}
		set.remove(candleListener);
		// Once the cycle's last listener is gone, the cycle leaves the map and its computer is
		// reset for this cycle only.
		if (set.isEmpty()) {
			candleListeners.remove(barCycle);
			CandleComputer computer = candleComputers.get(barCycle.getContractCode());
			if (computer != null) {
				computer.reset(barCycle);
			}
			// The contract is unsubscribed unless MD listeners or other cycles still use it.
			tryUnsubscribe(barCycle.getContractCode());
		}
	}

	private void subscribe(String contractCode) {
		// A listed contract is subscribed as it is; a virtual code is first mapped by top to the
		// listed contract it stands for.
		if (!Contract.valueOf(contractCode).isVirtual()) {
			subQuota(contractCode);
			return;
		}
		String actual = top.map(contractCode);
		if (actual == null) {
			// With no mapping yet, top is asked to rank just this one code, and the mapping is
			// read again.
			top.update(Collections.singleton(contractCode));
			actual = top.map(contractCode);
		}
		// If it is still unmapped, only a warning is logged and nothing is subscribed, though the
		// listener stays registered.
		if (actual == null) {
			log.warn(this + "，虚拟合约未找到上市合约:" + contractCode);
			return;
		}
		subQuota(actual);
	}

	private void tryUnsubscribe(String contractCode) {
		// A code that still has MD listeners is left alone, and so is a virtual code, since the
		// source never got a subscription for it.
		if (mdListeners.containsKey(contractCode) || Contract.valueOf(contractCode).isVirtual()) {
			return;
		}
		// The contract is kept while any virtual code with MD listeners maps to it.
		for (String code : mdListeners.keySet()) {
			if (mapsTo(code, contractCode)) {
				return;
			}
		}
		// It is also kept while a candle cycle is on this contract (case ignored) or on a virtual
		// code that maps to it.
		for (BarCycle barCycle : candleListeners.keySet()) {
			if (barCycle.getContractCode().equalsIgnoreCase(contractCode) || mapsTo(barCycle.getContractCode(), contractCode)) {
				return;
			}
		}
		unsubQuota(contractCode);
	}

	private boolean mapsTo(String code, String contractCode) {
		// For an unranked virtual code top.map may give null, and equals then yields false.
		return Contract.valueOf(code).isVirtual() && contractCode.equals(top.map(code));
	}

	@Override
	public LoginResult loginAccount(String quotaUrl, String brokerCode, String accountID, String password,
			boolean authRequired, String productName, String authCode, long timeout) {
		// Kept before sending, so a reconnect logs the account in again.
		accountArgs.put(accountID, new AccountArg(quotaUrl, null, brokerCode, accountID, password, authRequired,
				productName, authCode, timeout));
		LoginResult result;
		// While disconnected the account is still kept and the result is -1; fireConnect logs it
		// in after connecting.
		if (!isConnected()) {
			result = new LoginResult(-1, "行情源未连接:" + this);
		} else {
			String requestId = nextRequestId();
			// Without authentication, the product name and auth code are sent as empty strings.
			productName = authRequired ? productName : "";
			authCode = authRequired ? authCode : "";
			// The masked copy has one '*' per password character; a null password gives an empty
			// string.
			String masked = password == null ? "" : password.replaceAll(".", "*");
			// Both lines are joined the same way and differ only in the password field.
			send(AbstractTrader.join(LOGIN, requestId, quotaUrl, brokerCode, accountID, password, authRequired, productName, authCode),
					AbstractTrader.join(LOGIN, requestId, quotaUrl, brokerCode, accountID, masked, authRequired, productName, authCode));
			// Blocks until the Runner thread stores the LOGIN reply under this request id, or
			// until the timeout; null means no reply in time.
			result = (LoginResult) waitObjectResult(requestId, timeout);
			if (result == null) {
				result = new LoginResult(-1, "登录超时");
			}
		}
		// Every outcome, including a timeout or no connection, is recorded in the account status
		// context.
		processAccount(accountID, result);
		return result;
	}

	@Override
	public LoginResult loginAccount(String quotaUrl, String brokerCode, String accountID, String password,
			boolean authRequired, String productName, String authCode) {
		// Uses the 60 s default timeout.
		return loginAccount(quotaUrl, brokerCode, accountID, password, authRequired, productName, authCode,
				DEFAULT_TIMEOUT_MILLIS);
	}

	/**
	 * @return 0 logged out; -1 timeout or not connected
	 */
	@Override
	public int logoutAccount(String accountID, long timeout) {
		// The account is removed before anything is sent, so fireConnect will not log it in again
		// even if the logout fails; an unknown id throws IllegalArgumentException.
		AccountArg accountArg = accountArgs.remove(accountID);
		if (accountArg == null) {
			throw new IllegalArgumentException("退出行情账户未找到url:" + accountID);
		}
		// The result stays -1 when disconnected or when no reply comes in time.
		int result = -1;
		if (isConnected()) {
			String requestId = nextRequestId();
			send(AbstractTrader.join(LOGOUT, requestId, accountArg.getQuotaUrl(), accountID));
			Object o = waitObjectResult(requestId, timeout);
			if (o != null) {
				// The LOGOUT reply is stored as an Integer under the request id.
				result = (Integer) o;
			}
		}
		processAccount(accountID, result);
		return result;
	}

	@Override
	public int logoutAccount(String accountID) {
		return logoutAccount(accountID, DEFAULT_TIMEOUT_MILLIS);
	}

	/**
	 * As TraderProxy.processAccount: a LoginResult with id 0 is LOGIN_SUCCESSFUL, other ids
	 * LOGIN_FAILED; a logout result 0 is LOGOUT, others NOTOPERATING.
	 */
	private void processAccount(String accountID, Object o) {
		AccountStatusAndNotice statusAndNotice;
		if (o instanceof LoginResult) {
			LoginResult result = (LoginResult) o;
			if (result.getId() == 0) {
				statusAndNotice = new AccountStatusAndNotice(AccountStatus.LOGIN_SUCCESSFUL, result);
			} else {
				statusAndNotice = new AccountStatusAndNotice(AccountStatus.LOGIN_FAILED, result);
			}
		} else {
			// Anything other than a LoginResult is taken as the Integer logout result.
			int result = (Integer) o;
			if (result == 0) {
				statusAndNotice = new AccountStatusAndNotice(AccountStatus.LOGOUT, null);
			} else {
				statusAndNotice = new AccountStatusAndNotice(AccountStatus.NOTOPERATING, null);
			}
		}
		// Recorded under this source's platform code and the account id.
		AccountStatusContext.getMsContext().add(platformCode, accountID, statusAndNotice);
	}

	/**
	 * Day bars of barCycle's contract (of the contract a virtual one maps to) from startDate on,
	 * asked of the source; the latest at get(0). An empty series when the source has none or does
	 * not answer in time.
	 */
	private Series<Bar> queryBar(BarCycle barCycle, Date startDate) {
		// Only one-day bars can be requested; e.g. a two-day cycle throws
		// IllegalArgumentException.
		if (barCycle.getUnit() != Unit.DAY || barCycle.getUnitLength() != 1) {
			throw new IllegalArgumentException("只支持日K线查询:" + barCycle);
		}
		String requestId = nextRequestId();
		// The cycle's contract code goes through top.map, and the start date is sent as yyyyMMdd.
		send(AbstractTrader.join(DAY_BARS, requestId, top.map(barCycle.getContractCode()), StringUtil.date2yyyyMMdd(startDate)));
		@SuppressWarnings("unchecked")
		Series<Bar> bars = (Series<Bar>) waitObjectResult(requestId, BARS_TIMEOUT_MILLIS);
		// If no reply comes within 10 s, an empty series of capacity 1 is returned.
		if (bars == null) {
			return new FixedSeries<Bar>(1);
		}
		// Each parsed bar is tagged with the cycle that was asked for.
		for (Bar bar : bars) {
			bar.setBarCycle(barCycle);
		}
		return bars;
	}

	@Override
	public void setDebug(boolean isDebug) {
		this.debug = isDebug;
	}

	/**
	 * There is no version check for this source, so this never throws.
	 */
	@Override
	public void assertVersionCompatible() throws Exception {
	}

	@Override
	public void setPlatformCode(String platformCode) {
		this.platformCode = platformCode;
	}

	@Override
	public String getPlatformCode() {
		return platformCode;
	}

	@Override
	public void setFilter(boolean filter) {
		// When true, invalid ticks are kept from MD listeners; candle computers skip invalid ticks
		// either way.
		this.filter = filter;
	}

	/**
	 * Forgets the day's last ticks and bars in progress.
	 */
	@Override
	public void cleanUpDaily() {
		// Last ticks and every computer's bars in progress are dropped, while listeners and
		// subscriptions stay.
		lastMDs.clear();
		for (CandleComputer computer : candleComputers.values()) {
			computer.resetAll();
		}
	}

	/**
	 * Replays to the listener, as history bars, the day bars the source has for a day cycle;
	 * other cycles have no history here. removeAllHC stops a replay.
	 */
	@Override
	public void setHCBarCycle(CandleListener listener, BarCycle barCycle) {
		// Only one-day cycles have history here; others are only logged.
		if (barCycle.getUnit() != Unit.DAY || barCycle.getUnitLength() != 1) {
			log.info(this + "，无历史K线:" + barCycle);
			return;
		}
		// The listener is registered before the query, so removeAllHC from another thread or from
		// the listener itself ends the replay.
		hcListeners.add(listener);
		// new Date(0L) asks for every day bar from the epoch on.
		Series<Bar> bars = queryBar(barCycle, new Date(0L));
		// Walks from the highest index down to 0, which is oldest first when get(0) is the latest,
		// and stops as soon as the listener leaves hcListeners.
		for (int i = bars.size() - 1; i >= 0 && hcListeners.contains(listener); i--) {
			Bar bar = bars.get(i);
			// Each bar is marked as history before it is delivered.
			bar.setHistory(true);
			listener.onCandle(new CandleEvent(this, bar));
		}
		// Removing it after a full replay means a later removeAllHC has nothing left to stop.
		hcListeners.remove(listener);
	}

	@Override
	public void removeAllHC(CandleListener listener) {
		hcListeners.remove(listener);
	}

	/**
	 * Seeds the bar in progress of barCycle with the last history bar, unless ticks already build
	 * one.
	 */
	@Override
	public void initCandleContext(CandleListener listener, BarCycle barCycle, Bar algorithm) {
		// The contract's computer is created on first use.
		CandleComputer computer = candleComputer(barCycle.getContractCode());
		// Seeds only a cycle that has no bar yet; once ticks have built one, the history bar is
		// ignored.
		if (computer.get(barCycle) == null) {
			computer.initCandleContext(barCycle, algorithm);
		}
	}

	@Override
	public MD getLatestHistoryMD(String instId) {
		// Also answers for a virtual code, whose copy processTick stores under that code.
		return lastMDs.get(instId);
	}

	/**
	 * The contracts subscribed: those with listeners (virtual ones included) and those subscribed
	 * at the source.
	 */
	@Override
	public Set<String> getContractCodes() {
		// A new set is built on each call, so changing it does not touch the listener maps.
		Set<String> codes = new HashSet<String>(mdListeners.keySet());
		for (BarCycle barCycle : candleListeners.keySet()) {
			codes.add(barCycle.getContractCode());
		}
		codes.addAll(sourceCodes);
		return codes;
	}

	/**
	 * On a reconnect, or a first connection made after accounts or subscriptions were kept, the
	 * cached accounts log in again and the subscriptions are sent again, 1 s later on a thread of
	 * their own.
	 */
	@Override
	public void fireConnect(long connectCount) {
		log.info(this + "，ms.accountArgs=" + accountArgs.keySet() + ",sub=" + sourceCodes);
		// A first connection with nothing kept has nothing to replay.
		if (connectCount == 1 && accountArgs.isEmpty() && sourceCodes.isEmpty()) {
			return;
		}
		Runnable run = new Runnable() {
			@Override
			public void run() {
				try {
					// The 1 s wait runs on the new thread, not the caller's.
					Thread.sleep(1000L);
					// Each account is logged in again with its own timeout, and loginAccount puts
					// it back into accountArgs.
					for (AccountArg accountArg : accountArgs.values()) {
						loginAccount(accountArg.getQuotaUrl(), accountArg.getBrokerCode(), accountArg.getAccountID(),
								accountArg.getPassword(), accountArg.isAuthRequired(), accountArg.getProductName(),
								accountArg.getAuthCode(), accountArg.getTimeoutMillis());
					}
					// SUB is sent directly for each kept code, because subQuota sends only for
					// codes not yet in sourceCodes.
					for (String code : sourceCodes) {
						send(AbstractTrader.join(SUB, code));
					}
					xcube.resubscribe();
				} catch (Throwable e) {
					log.warn(null, e);
				}
			}
		};
		new Thread(run, toString() + "@ReloginAccount").start();
	}

	// ------------------------------------------------------------------ received lines

	private final transient BlockingQueue<String> events = new LinkedBlockingQueue<String>();
	/**
	 * The Runner thread started by startReader; disconnect interrupts it and clears the field.
	 */
	private transient Thread forward;

	/**
	 * Queues the line; the Runner thread handles it in arrival order.
	 */
	@Override
	public void messageReceived(String message) {
		try {
			// The queue has no capacity bound, so put only hands the line over and the reader
			// thread goes on reading.
			events.put(message);
		} catch (InterruptedException e) {
			log.warn("forward thread interrupted", e);
		}
	}

	void messageReceived0(String str) {
		if (debug) {
			log.info(this + "，FromC:" + str);
		}
		// The command separator is removed from the end before the line is split on '|'.
		str = StringUtil.filterTail(str, STPC.CMD_SEP);
		String[] arr = str.split("\\|");
		// A blank command field, e.g. from an empty line, is skipped.
		if (StringUtil.isBlank(arr[0])) {
			return;
		}
		// A non-numeric command throws NumberFormatException, which Runner logs before it takes
		// the next line.
		switch (Integer.parseInt(arr[0])) {
		case TICK:
			processTick(arr);
			break;
		case XCUBE_VALUE:
			xcube.onValue(arr);
			break;
		case SUB:
			processSubResult(arr);
			break;
		case LOGIN:
			// arr[3] is the result code and arr[4] an optional message; the object is stored under
			// request id arr[1], where loginAccount waits for it.
			response.put(arr[1], new LoginResult(Integer.parseInt(arr[3]), arr.length > 4 ? arr[4] : ""));
			break;
		case LOGOUT:
			// The Integer is read from arr[3] and stored under request id arr[1] for
			// logoutAccount.
			response.put(arr[1], Integer.parseInt(arr[3]));
			break;
		case DAY_BARS:
			// The parsed series is stored under request id arr[1] for queryBar.
			response.put(arr[1], parseDayBars(arr));
			break;
		// A heartbeat needs no handling.
		case HEARTBEAT:
			break;
		default:
			log.warn("行情源返回无效指令:" + str);
		}
	}

	/**
	 * 10|contractCode|timeStamp|latestPrice|open|high|low|latestVol|openInt|bidPrice1|bidVol1|askPrice1|askVol1|turnover|
	 * preSettlementPrice|yesterdayClosePrice|yesterdayOpenInt|settlementPrice|todayClosePrice|upperLimitPrice|lowerLimitPrice
	 */
	private void processTick(String[] arr) {
		// i walks the fields in protocol order; field() turns a missing trailing field into an
		// empty string.
		int i = 1;
		MD md = new MD();
		String contractCode = arr[i++];
		md.setContractCode(contractCode);
		md.setActualContractCode(contractCode);
		md.setPlatformCode(platformCode);
		// The time field is read directly, not through field(), so it must be present.
		md.setTimeStamp(StringUtil.string2date(arr[i++], TIME_PATTERN));
		md.setLatestPrice(StringUtil.string2double(field(arr, i++)));
		md.setOpen(StringUtil.string2double(field(arr, i++)));
		md.setHigh(StringUtil.string2double(field(arr, i++)));
		md.setLow(StringUtil.string2double(field(arr, i++)));
		md.setLatestVol(StringUtil.string2int(field(arr, i++)));
		md.setOpenInt(StringUtil.string2int(field(arr, i++)));
		md.setBidPrice1(StringUtil.string2double(field(arr, i++)));
		md.setBidVol1(StringUtil.string2int(field(arr, i++)));
		md.setAskPrice1(StringUtil.string2double(field(arr, i++)));
		md.setAskVol1(StringUtil.string2int(field(arr, i++)));
		md.setTurnover(StringUtil.string2double(field(arr, i++)));
		md.setPreSettlementPrice(StringUtil.string2double(field(arr, i++)));
		md.setYesterdayClosePrice(StringUtil.string2double(field(arr, i++)));
		md.setYesterdayOpenInt(StringUtil.string2int(field(arr, i++)));
		md.setSettlementPrice(StringUtil.string2double(field(arr, i++)));
		md.setTodayClosePrice(StringUtil.string2double(field(arr, i++)));
		md.setUpperLimitPrice(StringUtil.string2double(field(arr, i++)));
		md.setLowerLimitPrice(StringUtil.string2double(field(arr, i++)));

		// update gets the contract's previous tick, which is null for the first tick after startup
		// or cleanUpDaily.
		md.update(lastMDs.get(contractCode));
		lastMDs.put(contractCode, md);
		fire(contractCode, md);

		// 虚拟合约
		for (String code : getContractCodes()) {
			if (Contract.valueOf(code).isVirtual() && contractCode.equals(top.map(code))) {
				MD virtualMD = md.clone();
				virtualMD.resetID();
				virtualMD.setContractCode(code);
				lastMDs.put(code, virtualMD);
				fire(code, virtualMD);
			}
		}
	}

	private static String field(String[] arr, int i) {
		// e.g. a line with 15 fields gives empty strings from index 15 on, and StringUtil converts
		// those like any other text.
		return i < arr.length ? arr[i] : "";
	}

	/**
	 * Fires the MD to the listeners of the code, and its bars, built from valid ticks only, to
	 * the candle listeners of the code's cycles.
	 */
	private void fire(String contractCode, MD md) {
		if (debug) {
			log.info(this + "，" + md);
		}
		Set<MDListener> listeners = mdListeners.get(contractCode);
		// filter only decides whether MD listeners see an invalid tick.
		if (listeners != null && (!filter || md.isValid())) {
			MDEvent event = new MDEvent(this, md);
			for (MDListener listener : listeners) {
				try {
					listener.onMD(event);
				} catch (Throwable e) {
					// A listener's exception is logged and does not stop the listeners after it.
					log.error(listener, e);
				}
			}
		}
		// Invalid ticks never reach the candle computers, whatever filter is set to.
		if (!md.isValid()) {
			return;
		}
		for (Map.Entry<BarCycle, Set<CandleListener>> entry : candleListeners.entrySet()) {
			BarCycle barCycle = entry.getKey();
			// Cycles are matched to the code ignoring case; a virtual code's cycles are fed its
			// virtual copy.
			if (!barCycle.getContractCode().equalsIgnoreCase(contractCode)) {
				continue;
			}
			Bar bar = candleComputer(contractCode).update(barCycle, md, platformCode);
			// A null bar means there is nothing to deliver for this tick on this cycle.
			if (bar == null) {
				continue;
			}
			CandleEvent event = new CandleEvent(this, bar);
			for (CandleListener listener : entry.getValue()) {
				try {
					listener.onCandle(event);
				} catch (Throwable e) {
					log.error(listener, e);
				}
			}
		}
	}

	private CandleComputer candleComputer(String contractCode) {
		// Synchronized so that two threads cannot each create a computer for the same code, which
		// would lose one's state.
		synchronized (candleComputers) {
			CandleComputer computer = candleComputers.get(contractCode);
			if (computer == null) {
				computer = new CandleComputer();
				candleComputers.put(contractCode, computer);
			}
			return computer;
		}
	}

	/**
	 * 11|contractCode|result(0 ok)|msg
	 */
	private void processSubResult(String[] arr) {
		String contractCode = arr[1];
		// Only "0" counts as success; any other code is logged with its message.
		boolean success = "0".equals(arr[2]);
		String msg = field(arr, 3);
		if (!success) {
			log.warn(this + "，订阅失败:" + contractCode + "," + msg);
		}
		// Only listeners of this exact code are told, not those of virtual codes mapped to it.
		Set<MDListener> listeners = mdListeners.get(contractCode);
		if (listeners == null) {
			return;
		}
		for (MDListener listener : listeners) {
			// A listener exception is not caught here: Runner logs it, and later listeners are not
			// called for this line.
			listener.onSubResult(platformCode, contractCode, success, msg);
		}
	}

	/**
	 * 13|rid|contractCode|yyyyMMdd:open:high:low:close:vol:openInt,... (oldest first; empty: none)
	 */
	private Series<Bar> parseDayBars(String[] arr) {
		String contractCode = arr[2];
		// A blank bars field yields no items, e.g. "13|rid|cu2405|" gives an empty series.
		String[] items = StringUtil.isBlank(field(arr, 3)) ? new String[0] : arr[3].split(",");
		// Capacity is at least 1, so an empty reply still gives a usable series.
		Series<Bar> bars = new FixedSeries<Bar>(Math.max(items.length, 1));
		for (String item : items) {
			String[] f = item.split(":");
			Bar bar = new Bar();
			bar.setContractCode(contractCode);
			bar.setActualContractCode(contractCode);
			bar.setPlatformCode(platformCode);
			Date begin = StringUtil.string2date(f[0], "yyyyMMdd");
			bar.setBeginTime(new com.lanlazo.stp.entity.Date(begin));
			// Each bar ends Unit.DAY's millis after its begin date.
			bar.setEndTime(new com.lanlazo.stp.entity.Date(begin.getTime() + Unit.DAY.getMillis()));
			bar.setOpen(StringUtil.string2double(f[1]));
			bar.setHigh(StringUtil.string2double(f[2]));
			bar.setLow(StringUtil.string2double(f[3]));
			bar.setClose(StringUtil.string2double(f[4]));
			bar.setVol(StringUtil.string2int(f[5]));
			// The day's volume fills both vol and latestVol.
			bar.setLatestVol(StringUtil.string2int(f[5]));
			bar.setOpenInt(StringUtil.string2int(f[6]));
			// Every parsed bar is closed and marked as history.
			bar.setStatus(Bar.STATUS_END);
			bar.setHistory(true);
			bars.add(bar);
		}
		return bars;
	}

	// ------------------------------------------------------------------ helpers as in AbstractTrader

	private String nextRequestId() {
		// Ids come from one static counter, so they are distinct across all SocketMDS instances in
		// the process; a fixed prefix comes before the number.
		return "223457" + REQUEST_ID_SEED.incrementAndGet();
	}

	private Object waitObjectResult(String requestId, long timeoutMillis) {
		try {
			// Blocks up to timeoutMillis for the value stored under requestId.
			Object v = response.get(requestId, timeoutMillis, TimeUnit.MILLISECONDS);
			if (v == null) {
				log.warn("请求超时:requestID=" + requestId + ",timeout=" + timeoutMillis + "ms");
			}
			// The entry is removed after the wait, whether or not a reply arrived.
			response.remove(requestId);
			return v;
		} catch (Throwable e) {
			// Any error, including an interrupt, is logged and treated as no reply.
			log.error(null, e);
			return null;
		}
	}

	private class Runner implements Runnable {
		@Override
		public void run() {
			while (true) {
				try {
					messageReceived0(events.take());
				} catch (Throwable e) {
					// An interrupt, as sent by disconnect, ends the thread; any other error is
					// logged and the next line is taken.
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
			// Built from the connector's name, host and port, and also used as the thread name.
			return "Runner:" + name + "[" + host + ":" + port + "]";
		}
	}

	@Override
	public void startReader() {
		// Does nothing unless connected; it starts the connector's own thread on this object and
		// the Runner that handles queued lines.
		if (isConnected()) {
			new Thread(this, this.toString()).start();
			Runner r = new Runner();
			forward = new Thread(r, r.toString());
			forward.start();
		}
	}

	@Override
	public void disconnect() {
		// The field is read once into a local, so the null check and the interrupt act on the same
		// thread.
		Thread f = forward;
		// Runner is interrupted only while still connected, and lines left in events stay for the
		// next Runner.
		if (isConnected() && f != null) {
			f.interrupt();
			forward = null;
		}
		super.disconnect();
	}

	/**
	 * The ITop of this source: its day bars come from queryBar of this MDS.
	 */
	private class SourceTop extends Top {
		SourceTop() {
			super(SocketMDS.this);
		}

		@Override
		public Series<Bar> queryBar(BarCycle barCycle, Date currTime) {
			// Day bars for ranking come from this source's DAY_BARS query and follow the same
			// one-day-cycle rule.
			return SocketMDS.this.queryBar(barCycle, currTime);
		}
	}
}
