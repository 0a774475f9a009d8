/*
 * Implements a futures trading client over a pipe-delimited text protocol. Outgoing requests are
 * built with join from a numeric message code plus fields and passed to send; incoming text
 * arrives in messageReceived0, which splits it on '|' and dispatches on the first field.
 * Synchronous queries send a request under a fresh request id and block in waitObjectResult, while
 * the matching handler stores its result in response under that id; asynchronous queries register
 * a listener under the request id instead. Multi-row replies accumulate in responseCache until an
 * end flag arrives, and orders stay in orders and orderListeners by local ID until a fill, cancel
 * or error removes them.
 */
package com.lanlazo.stp.trader;

import com.lanlazo.stp.AccountArg;
import com.lanlazo.stp.ApiVersion;
import com.lanlazo.stp.LoginResult;
import com.lanlazo.stp.cache.ExtCategoryLoader;
import com.lanlazo.stp.entity.Contract;
import com.lanlazo.stp.entity.ContractType;
import com.lanlazo.stp.entity.ErrorType;
import com.lanlazo.stp.entity.Option;
import com.lanlazo.stp.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * (期货)交易接口实例
 */
public class DltpTrader extends AbstractTrader {
	private static final long serialVersionUID = -7771589330612859921L;
	private static Log log = LogFactory.getLog(DltpTrader.class);
	
	/**
	 * Asynchronous EAC query listeners keyed by request id; processEacResultMessage removes each
	 * one after delivering its final row.
	 */
	protected Map<String, EacListener> eacListeners = new ConcurrentHashMap<String, EacListener>();
	/**
	 * Holds only in-flight work: partial multi-row results keyed by request id, and pending
	 * enquiries keyed first by request id and later by the exchange enquiry id. Entries are
	 * removed once complete.
	 */
	private final Map<String, Object> responseCache = new ConcurrentHashMap<String, Object>();
	/**
	 * Copy-on-write so push handlers can iterate without locking while listeners are added or
	 * removed on other threads. One set serves all accounts.
	 */
	private Set<EnquiryListener> enquiryListeners = new CopyOnWriteArraySet<EnquiryListener>();

	/**
	 * Null until the version reply is handled, so assertVersionCompatible does nothing before
	 * then.
	 */
	private ApiVersion apiVersion; //dfitc版本信息
	
	/**前置API版本号*/
	private static final int API_TRADER_VERSION = 13;
	
	public DltpTrader(String name, String platformCode) {
		super(name, platformCode);
	}
	
	/**
	 * Throws when the client version lies outside the front's accepted range [frontMinVersion,
	 * frontMaxVersion]. For example, client 13 against a front range of 10 to 12 fails the second
	 * check.
	 */
	@Override
	public void assertVersionCompatible() throws Exception {
		if (apiVersion != null) {
			if (apiVersion.getApiVersion() < apiVersion.getFrontMinVersion()) {
				throw new Exception("API版本过低:API=" + apiVersion.getApiVersion()
					+ ", 前置(" + host + ":" + port + ")最大支持" 
					+ "(" + apiVersion.getFrontMinVersion() + "至" + apiVersion.getFrontMaxVersion() + ")");
			}
			
			if (apiVersion.getApiVersion() > apiVersion.getFrontMaxVersion()) {
				throw new Exception("交易前置版本过低:API=" + apiVersion.getApiVersion()
					+ ", 前置(" + host + ":" + port + ")最大支持" 
					+ "(" + apiVersion.getFrontMinVersion() + "至" + apiVersion.getFrontMaxVersion() + ")");
			}
		}
	}

	/**
	 * 检测版本
	 */
	private void checkVersion() {
		// The reply to message 1002 is parsed by processCheckVersionMessage into apiVersion, so
		// the check in fireConnect uses the bounds from the previous connection.
		String msg = join(1002, 
				API_TRADER_VERSION, "0", "stp");
		send(msg);
	}
	
	/**
	 * On a version mismatch this only logs and pauses ten seconds, so a mismatch delays the
	 * connect but never stops it. A fresh version request is then sent before the base class
	 * connect handling runs.
	 */
	@Override
	public void fireConnect(long connectCount) {
		try {
			assertVersionCompatible();
		} catch (Throwable e) {
			log.warn(e.getMessage());
			try {
				Thread.sleep(10000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
		}
		checkVersion();
		
		super.fireConnect(connectCount);
	}
	
	/**
	 * An empty contract code makes the four-argument variant query futures and options separately.
	 */
	@Override
	public void queryPosition(final String counterCode, String accountID,
			PosListener listener) {
		queryPosition(counterCode, accountID, "", listener);
	}

	/**
	 * Runs synchronously despite the listener. Each request is sent and waited for in turn, up to
	 * 5 seconds each, and the listener is called once on the calling thread with the merged list.
	 * A request that times out adds nothing, so the list may be partial or empty. A null listener
	 * skips the query entirely.
	 */
	@Override
	public void queryPosition(final String counterCode, String accountID,
			String contractCode, PosListener listener) {
		if (listener == null) {
			return;
		}
		
		// Null is normalised to empty so it takes the all-contracts branch below.
		if (contractCode == null) {
			contractCode = "";
		}
		
		String[] requestIds = null;
		int[] contTypes =  null;
		
		// Each 1031 request carries a single contract type. With no contract, two requests are
		// sent: futures, then options. With a contract, one request uses that contract's own type.
		if ("".equals(contractCode)) {
			requestIds = new String[] {nextRequestId(), nextRequestId()};
			contTypes = new int[] {
					ContractType.FUTURES.getId(), 
					ContractType.OPTIONS.getId()};
		} else {
			requestIds = new String[] {nextRequestId()};
			contTypes = new int[] {
					Contract.valueOf(contractCode).getContractType().getId()};
		}
		
		List<Pos> all = new ArrayList<Pos>();

		for (int i = 0; i < requestIds.length; i++) {
			String requestId = requestIds[i];
			int contType = contTypes[i];

			// requestIds and contTypes are parallel arrays; index i pairs a request id with its
			// type.
			String cmd = buildPosQueryString(requestId, accountID, contractCode, contType);
			send(cmd);
			
			// Blocks up to 5000 ms for the list that processPosQueryMessage stores in response
			// once the end flag arrives. Null means no complete reply arrived in time.
			@SuppressWarnings("unchecked")
			List<Pos> tmpList = (List<Pos>) waitObjectResult(requestId, 5000);
			if (tmpList != null) {
				all.addAll(tmpList);
			}
		}
			
		// Listener exceptions are logged so they never reach the caller.
		try {
			PosEvent event = new PosEvent(this, all);
			listener.onPos(event);
		} catch (Throwable e) {
			log.error(e);
		}
	}
	
	/**
	 * Synchronous variant that returns the merged futures and options positions. The two 5-second
	 * waits run one after the other, so the worst case is about 10 seconds, and any part that
	 * times out is left out.
	 */
	@Override
	public List<Pos> queryPosition(String counterCode, String accountID) {
		String[] requestIds = {nextRequestId(), nextRequestId()};
		int[] contTypes = {
				ContractType.FUTURES.getId(), 
				ContractType.OPTIONS.getId()};
		
		List<Pos> all = new ArrayList<Pos>();
		
		for (int i = 0; i < requestIds.length; i++) {
			String requestId = requestIds[i];
			int contType = contTypes[i];

			String cmd = buildPosQueryString(requestId, accountID, "", contType);
			send(cmd);
			
			@SuppressWarnings("unchecked")
			List<Pos> tmpList = (List<Pos>) waitObjectResult(requestId, 5000);
			if (tmpList != null) {
				all.addAll(tmpList);
			}
		}
		
		return all;
	}

	/**
	 * A subscribe request is sent on every call, before the listener is added to the shared set.
	 */
	@Override
	public void addEnquiryListener(String accountID, EnquiryListener listener) {
		// Null arguments throw here, whereas removeEnquiryListener ignores them.
		if (accountID == null || listener == null) {
			throw new NullPointerException();
		}
		
		String rid = nextNumberId();
		String cmd = join(1120, 
				accountID, rid, "", "1");
		send(cmd);
		
		enquiryListeners.add(listener);
	}

	/**
	 * The listener set is shared across accounts, so the unsubscribe is sent only once no listener
	 * remains. Removing a listener while others remain sends nothing.
	 */
	@Override
	public void removeEnquiryListener(String accountID, EnquiryListener listener) {
		if (accountID == null || listener == null) {
			return;
		}
		
		enquiryListeners.remove(listener);
		if (enquiryListeners.size() > 0) {
			return;
		}
		
		String rid = nextNumberId();
		String cmd = join(1130,
				accountID, rid, "", "1");
		send(cmd);
	}


	/**
	 * Sends an enquiry request and caches an EnquiryResult in STARTED state under the request id.
	 * processEnquiryOrderRspMessage later re-keys it by the exchange enquiry id, and
	 * processEnquiryOrderStatusMessage completes it. Contracts on CFFEX are refused with a
	 * warning.
	 */
	@Override
	public void enquiry(Order order, OrderListener listener) {
		if(order == null) {
			return;
		}
		
		// The actual contract code must be resolved first because both the exchange check and the
		// message use it.
		trySetActualContractCode(order);
		Contract cont = Contract.valueOf(order.getActualContractCode());
		if(cont.getExchangeCode().equalsIgnoreCase("CFFEX")){
			log.warn("中金所不支持询价:" + order.getContractCode());
			return;
		}
			
		
		String requestId = nextRequestId("123456");
		String msg = join(1221,
				requestId, order.getAccountID(), order.getActualContractCode());
		
		EnquiryResult x = new EnquiryResult();
		x.setId(nextRequestId());
		x.setAccountID(order.getAccountID());
		x.setContractCode(order.getActualContractCode());
		x.setOrderStatus(OrderStatus.STARTED);
		x.setEnquiryDate(new Date());
		
		// Cached before send so a fast reply always finds its entry.
		responseCache.put(requestId, x);
		
		send(msg);
	}

	/**
	 * Sends a two-sided quote in one 1121 message: order is the first leg and order.get(1) the
	 * second, and each leg contributes its volume, price, open/close type and hedge flag. Only the
	 * first order's local ID is registered, so replies for both legs reach one listener and one
	 * context.
	 */
	@Override
	public void answer(Order order, OrderListener listener) {
		if(order == null) {
			throw new NullPointerException();
		}
		Order order2 = order.get(1);
		if (order2 == null) {
			throw new IllegalArgumentException("缺少第二单，无法应价");
		}
		
		trySetActualContractCode(order);
		trySetActualContractCode(order2);
		
		// Registered before sending so status and deal pushes for this local ID find a listener.
		orderListeners.put(order.getLocalID(), listener);
		orders.put(order.getLocalID(), OrderContext.valueOf(order));
		String requestId = nextRequestId("123456");
		
		// The message carries a single contract code and type id, both taken from the first leg.
		Contract cont =  Contract.valueOf(order.getActualContractCode());
		String msg = join(1121,
				order.getAccountID(), requestId, 
				order.getLocalID(),
				order.getDeclareFlag(), 
				order.getContractCode(),
				order.getEnquirySysID(),
				cont.getContractType().getId(),
				order.getInputVol(),
				order2.getInputVol(),
				order.getInputPrice(),
				order2.getInputPrice(), 
				Constants.convertOCTypeToXSpeed(order.getReadlOCType()),
				Constants.convertOCTypeToXSpeed(order2.getReadlOCType()),
				Constants.convertHFToXSpeed(order.getHedgeFlag()),
				Constants.convertHFToXSpeed(order2.getHedgeFlag()),
				0);
		send(msg);
	}
	
	
	/**
	 * 应价撤单，不对外开放。
	 * 
	 * @param localID 本地报单编号
	 */
	private void answerCancel(String localID) {
		// The context supplies the account and actual contract; an unknown local ID is only
		// logged.
		OrderContext order = orders.get(localID);
		if (order == null) {
			log.warn("撤单未找到报单:" + localID);
			return;
		}
		
		String requestId = nextRequestId("123456");
		// The field layout matches the ordinary cancel in cancel(); only the message code differs.
		String msg = join(1122,
				order.getOrder().getAccountID(), 
				-1, localID, 
				order.getOrder().getActualContractCode(),
				requestId);
		send(msg);
	}

	/**
	 * Validates the order, registers the listener and an OrderContext under the local ID, then
	 * sends a 1021 message. Results arrive later through the status, deal, cancel and error
	 * handlers. A null order, account or listener is silently ignored, while a non-positive volume
	 * or a local ID already tracked throws.
	 */
	@Override
	public void order(Order order, OrderListener listener) {
		if (order == null || order.getAccountID() == null 
				|| listener == null) {
			return;
		}
		
		if (order.getInputVol() <= 0) {
			throw new IllegalArgumentException("报单手数错误:" + order.getInputVol());
		}
		
		// orders and orderListeners are keyed by local ID, so a duplicate would overwrite the live
		// order's listener and context.
		if (orders.containsKey(order.getLocalID())) {
			throw new IllegalArgumentException("报单已存在:" + order.getLocalID());
		}

		trySetActualContractCode(order);
		
		// Registered before send so an immediate reply can be routed.
		orderListeners.put(order.getLocalID(), listener);
		orders.put(order.getLocalID(), OrderContext.valueOf(order));
		
		String requestId = nextRequestId("123456");
		// EAC contracts force order type "4". Otherwise the order's own type is used, falling back
		// to "1" when filterEmpty finds it empty.
		String orderType = Contract.isEac(order.getContractCode())
				? "4" : StringUtil.filterEmpty(order.getOrderType(), "1");
		
		// The type id comes from the actual contract code, which trySetActualContractCode may have
		// set apart from the code the caller gave.
		Contract cont =  Contract.valueOf(order.getActualContractCode());
		
		String msg = join(1021,
				order.getAccountID(), order.getLocalID(), 
				order.getActualContractCode(),
				order.getInputPrice(),
				order.getInputVol(), 
				Constants.convertDirToXSpeed(order.getDirection()),
				Constants.convertOCTypeToXSpeed(order.getReadlOCType()),
				Constants.convertHFToXSpeed(order.getHedgeFlag()),
				order.getDeclareFlag(),
				orderType,
				order.getOrderAttribute(),
				cont.getContractType().getId(),
				requestId,
				order.getCustomCategory(),
				"-92",
				"-93",
				order.getEnquirySysID(), //询价编号
				0
		);
		send(msg);
	}

	/**
	 * The context is marked canceled before sending, so processOrderStatus0 can resend the cancel
	 * if a declare-flag "2" order later reports PLACED. Answer orders go through answerCancel
	 * instead, and an unknown local ID is only logged.
	 */
	@Override
	public void cancel(String localID) {
		OrderContext order = orders.get(localID);
		if (order == null) {
			log.warn("撤单未找到报单:" + localID);
			return;
		}
		
		order.setCanceled(true);
		if(order.isAnswerOrder()) {
			answerCancel(localID);
			return;
		}
		
		String requestId = nextRequestId("123456");
		String msg = join(1022,
				order.getOrder().getAccountID(), "-1", localID, 
				order.getOrder().getActualContractCode(),
				requestId);
		send(msg);
	}

	/**
	 * Sends a range cancel for the account and exchange. Its reply is ignored by
	 * processOrderCancelAllMessage, and no tracked order is changed here.
	 */
	@Override
	public void cancelAll(String accountID, String exchangeCode) {
		String requestId = nextRequestId();
		String msg = join(
				1222, 
				requestId, 
				accountID, 
				exchangeCode);
		send(msg);
	}

	/**
	 * The listener is stored under the request id before sending so processAccountDetailMessage
	 * can find it; that handler removes it after the call.
	 */
	@Override
	public void queryCapital(String accountID, CapitalListener listener) {
		if (accountID == null || listener == null) {
			return;
		}

		String requestId = nextRequestId();
		capitalListeners.put(requestId, listener);
		send(buildCapitalQueryString(accountID, requestId));
	}

	/**
	 * Blocks for up to 10 seconds.
	 */
	@Override
	public Capital queryCapital(String accountID) {
		return queryCapital(accountID, 10000);
	}

	/**
	 * With no listener registered under this id, processAccountDetailMessage puts the Capital in
	 * response, where waitObjectResult picks it up. A null result means no reply in time or a null
	 * account.
	 */
	@Override
	public Capital queryCapital(String accountID, long timeoutMillis) {
		if (accountID == null) {
			return null;
		}
		
		String requestId = nextRequestId();
		send(buildCapitalQueryString(accountID, requestId));
		Capital capital = (Capital) waitObjectResult(requestId, timeoutMillis);
		return capital;
	}

	/**
	 * Sends the login and waits up to timeoutMillis for the result from
	 * processAccountLoginResultMessage; a missing result becomes code -1. An account already
	 * logged in gets success at once, with no message sent.
	 */
	@Override
	public LoginResult loginAccount(String tradeUrl, String brokerCode,
			String accountID, String password, boolean authRequired,
			String productName, String authCode, long timeoutMillis) {
		if (isLogin(accountID)) {
			log.info(accountID + "重复登陆，返回上一次登录结果:" + 0);
			return new LoginResult(0, "登录成功");
		}
		
		//保存登陆信息，此时还未登陆成功
		AccountArg accountArg = new AccountArg(null, tradeUrl, brokerCode,
				accountID, password, authRequired, productName, authCode,
				timeoutMillis);
		// Saved before the login is confirmed, so the entry exists even when the login fails.
		accountArgs.put(accountID, accountArg);
		
		String requestId = nextRequestId();
		String cmd = buildLoginAccountString(requestId, 
				tradeUrl, brokerCode, accountID, password, authRequired,
				productName, authCode, false);
		// A copy with the password masked is passed to send as the display form of the command.
		String cmdForDisplay = buildLoginAccountString(requestId, 
				tradeUrl, brokerCode, accountID, password, authRequired,
				productName, authCode, true);
		send(cmd, cmdForDisplay);
		
		LoginResult result = (LoginResult) waitObjectResult(requestId, timeoutMillis);
		if (result == null) {
			result = new LoginResult(-1, "登录超时");
		}
		
		// Records the outcome code, where 0 is success; this includes the -32 and -888 replies,
		// which the handler maps to 0.
		updateLoginResult(accountID, result.getId());
		return result;
	}

	/**
	 * processAccountLogoutResultMessage stores 0 for any reply under this request id, whatever its
	 * content.
	 */
	@Override
	public int logoutAccount(String accountID, long timeoutMillis) {
		String requestId = nextRequestId();
		String msg = StringUtil.join(1052,
				requestId, "123", accountID);
		send(msg);
		int result = waitForIntResult(requestId, timeoutMillis);
		updateLogoutResult(accountID, result);
		return result;
	}
	
	/**
	 * 查询合约期权
	 * 
	 * @param accountID 资金账号
	 * @param exchangeCode 交易所代码
	 * @param listener 监听者
	 */
	@Override
	public void queryEac(String accountID, String exchangeCode, EacListener listener) {
		// A null account is allowed; only a null exchange or listener cancels the query.
		if (exchangeCode == null || listener == null) {
			return;
		}
		
		// Registered before sending so the rows can find it. processEacResultMessage collects rows
		// and calls the listener once, at the end flag.
		String requestId = nextRequestId();
		eacListeners.put(requestId, listener);
		
		String msg = join(
				1035,
				requestId, accountID, exchangeCode);
		send(msg);
	}
	
	/**
	 * 同步查询期权合约
	 * 
	 * @param exchangeCode 交易所代码
	 * @return 合约期权
	 */
	@Override
	public Set<Option> queryOptions(String exchangeCode) {
		// Bad input and the no-login case return an empty set, while a timed-out query below
		// returns null.
		if (exchangeCode == null || "".equals(exchangeCode)) {
			log.warn("非法交易所编号:" + exchangeCode);
			return new HashSet<Option>();
		}

		if (loginSuccessAccounts.isEmpty()) {
			log.warn("没有资金账户登录成功，无法查询期权:" + exchangeCode);
			return new HashSet<Option>();
		}
		
		// Any logged-in account can serve this query; the first one the set's iterator yields is
		// used.
		String accountID = loginSuccessAccounts.iterator().next();
		String requestId = nextRequestId();
		String msg = join(
				1036,
				requestId, accountID, exchangeCode, ContractType.OPTIONS.getId());
		send(msg);

		// processContResultMessage gathers options in responseCache and stores the finished set in
		// response on the end flag.
		@SuppressWarnings("unchecked")
		Set<Option> options = (Set<Option>) waitObjectResult(requestId, DEFAULT_TIMEOUT_MILLIS);
		return options;
	}

	/**
	 * 查询手续费保证金
	 *  
	 * @param accountID 资金账号
	 * @param contractCode 合约代码
	 */
	@Override
	public HandChargeMargin queryContractMessage(String accountID, String contractCode) {
		// Waits up to 10 seconds and returns an empty HandChargeMargin on timeout. In both cases
		// the account and contract are set here, because processContractResultMessage does not
		// fill them.
		String requestId = nextRequestId();
		
		// Contract.valueOf supplies the exchange code and type id sent with the query.
		Contract contratc = Contract.valueOf(contractCode);
		String msg = join(
				1034,
				requestId, accountID, contractCode, 
				contratc.getExchangeCode(), contratc.getContractType().getId());
		send(msg);
		
		HandChargeMargin margin = (HandChargeMargin) waitObjectResult(requestId, 10000);
		if (margin == null) {
			margin = new HandChargeMargin();
		}
		
		margin.setAccountID(accountID);
		margin.setContractCode(contractCode);
		return margin;
	}
	
	//以下为C++回调
	
	@Override
	public void messageReceived0(String str) {
		// Each message is logged, then trailing '|' is filtered so the positional reads of end
		// flags and error markers from the end of arr line up.
		log.info(this + "，FromC:" + str);
		str = StringUtil.filterTail(str, "|");
		
		String[] arr = str.split("\\|");
		// A blank type field is dropped; a non-numeric type would throw from parseInt.
		if (StringUtil.isBlank(arr[0])) {
			return;
		}
		// Codes below 1000 are unsolicited pushes. Most reply codes equal the code of the request
		// they answer, such as 1031 for the position query and 1051 for login.
		switch (Integer.parseInt(arr[0])) {
		case 25://交易所报单状态
			processOrderStatusExchangeMessage(arr);
			break;
		case 26://成交回报
			processOrderDealMessage(arr);
			break;
		case 27://订单撤单回报
			processOrderCancelResultMessage(arr);
			break;
		case 120://市场询价推送
			processEnquiryNotifyMessage(arr);
			break;
		case 121://申购状态回报
			processAnswerOrderStatusMessage(arr);
			break;
		case 122: //应价撤单状态回报
			processAnswerOrderCancelResultMessage(arr);
			break;
		case 123://申购成交回报
			processAnswerOrderDealMessage(arr);
		case 1122: //应价撤单返回
			processAnswerOrderCancelRspMessage(arr);
			break;
		case 223: //询价单状态回报
			processEnquiryOrderStatusMessage(arr);
			break;
		case 1000:
			break;
		case 1002://交易版本确认返回
			processCheckVersionMessage(arr);
			break;
		case 1023://报单状态回报
			processOrderStatusMessage(arr);
			break;
		case 1024://撤单返回
			processOrderCancelRspMessage(arr);
			break;
		case 1028://异常查询返回
			processOrderErrorMessage(arr);
			break;
		case 1030://账户盯市信息返回
			processAccountDetailMessage(arr);
			break;
		case 1031://持仓查询请求返回
			processPosQueryMessage(arr);
			break;
		case 1034://合约信息返回
			processContractResultMessage(arr);
			break;
		case 1035://询问互斥组推送
			processEacResultMessage(arr);
			break;
		case 1036://期权查询结果得返回
			processContResultMessage(arr);
			break;
		case 1051://登陆指令返回
			processAccountLoginResultMessage(arr);
			break;
		case 1052://退出指令返回
			 processAccountLogoutResultMessage(arr);
			break;
		case 1120://订阅询价返回
			processSubEnquiryRspMessage(arr);
			break;
		case 1121: //申购报单返回
			processAnswerOrderRspMessage(arr);
			break;
		case 1130://退订询价返回
			processUnsubEnquiryRspMessage(arr);
			break;
		case 1221://发起询价返回 
			processEnquiryOrderRspMessage(arr);
			break;
		case 1222://区间撤单指令返回
			processOrderCancelAllMessage(arr);
			break;
		default: //无效指令
			log.warn("C返回无效指令:" + str);
			break;
		}
	}
	
	/**
	 * 报单状态
	 * @param arr
	 */
	private void processOrderStatusMessage(String[] arr) {
		//错误信息
		if (error(arr)) {
			// Error replies carry the error id, local ID and message in fields 4, 5 and 7, the
			// same layout used by the cancel and answer replies.
			String errorID = arr[4];
			String localID = formatLocalID(arr[5]);
			String errorMsg = arr[7];
			processOrderError0(localID, errorID, errorMsg);
			return;
		}
		
		// A normal reply carries the local ID, exchange system ID and status id in fields 1 to 3.
		String localID = formatLocalID(arr[1]);
		String sysID = arr[2];
		String statusID = arr[3];
		
		processOrderStatus0(localID, sysID, statusID, 0);
	}
	
	/**
	 * 交易所报单状态
	 * @param arr
	 */
	private void processOrderStatusExchangeMessage(String[] arr) {
		// Reads the same first three fields as the 1023 reply.
		String localID = formatLocalID(arr[1]);
		String sysID = arr[2];
		String statusID = arr[3];
		
		processOrderStatus0(localID, sysID, statusID, 0);
	}
	
	/**
	 * Shared by every status path: builds an OrderStatusResult, maps the status id and delivers it
	 * to the order's listener. direction is 0 for ordinary orders; answer-order deals pass the
	 * converted direction of the leg.
	 */
	private void processOrderStatus0(String localID, String sysID, String statusID, int direction) {
		OrderStatusResult result = new OrderStatusResult();
		result.setId(nextResultId());
		result.setLocalID(localID);
		trySetLocalID2Empty(result);
		result.setOrderSysID(sysID);
		result.setDirection(direction);
		
		OrderStatus status = OrderStatus.valueOfId(statusID);
		// Unknown status ids are logged and reported as TRIGGERED rather than dropped.
		if (status == null) {
			log.warn("报单" + result.getLocalID() + "委托状态:" + statusID);
			status = OrderStatus.TRIGGERED;
		}			
		// A declare-flag "2" order that was already canceled but now shows PLACED has its cancel
		// sent again, since the earlier cancel did not take effect.
		if(status == OrderStatus.PLACED) {
			OrderContext context = orders.get(localID);
			if(context != null && context.getOrder().getDeclareFlag().equals("2") && context.isCanceled()) {
				log.warn("开市自动单撤单未成功，再次撤单" + localID);
				cancel(localID); //开市单重新发送
			}
		}
		
		result.setOrderStatus(status);
		
		// When containsOrderListener reports no listener, the status is built but never delivered.
		if (!containsOrderListener(result)) {
			return;
		}
		
		try {
			OrderEvent event = new OrderEvent(this, result);
			orderListeners.get(result.getLocalID()).onOrderStatus(event);
		} catch (Throwable e) {
			log.error(null, e);
		}
	}
	
	/**
	 * An EAC context never counts as an answer order.
	 */
	private boolean isAnswerOrder(String localID) {
		OrderContext orderContext = orders.get(localID);
		if(orderContext == null || orderContext.isEac()) {
			return false;
		}
		return orderContext.isAnswerOrder();
	}
	
	/**
	 * 报单成交
	 * @param arr
	 */
	private void processOrderDealMessage(String[] arr) {
		// Parses a deal push. A PARTIAL or FILLED status is emitted first when field 21 is "4" or
		// "2"; any other value emits no status. Deals not from this client go to
		// listenersOfOtherAccount for the account. Own deals update the context's dealt volume and
		// drop the order once it is fully dealt.
		OrderDealResult result = new OrderDealResult();
		result.setId(nextResultId());		
		
		String localID = formatLocalID(arr[1]);
		result.setLocalID(localID);
		trySetLocalID2Empty(result);
		result.setDealID(arr[2]);
		result.setContractCode(arr[3]);
		result.setDirection(Constants.convertDirFromXSpeed(Integer.parseInt(arr[4])));
		result.setOCType(Constants.convertOCTypeFromXSpeed(Integer.parseInt(arr[5])));
		result.setDealPrice(Double.parseDouble(arr[6]));
		result.setDealVol(Integer.parseInt(arr[8]));
		result.setOrderSysID(arr[11]);
		String accountID = arr[20];
		result.setAccountID(accountID);
		
		String statusID = arr[21];
		if("4".equals(statusID)) {//部分成交
			this.processOrderStatus0(result.getLocalID(), result.getOrderSysID(),
					OrderStatus.PARTIAL.getId(), result.getDirection());
		} else if("2".equals(statusID)) {//全部成交
			this.processOrderStatus0(result.getLocalID(), result.getOrderSysID(), 
					OrderStatus.FILLED.getId(), result.getDirection());
		}
		
		OrderEvent event = new OrderEvent(this, result);
		// Foreign deals skip the context lookup and volume accounting entirely.
		if(!result._fromSTP()) { //从其他API拿到的推送，走特殊链路
			Set<OrderListener> listeners = listenersOfOtherAccount.get(accountID);
			if (listeners == null || listeners.size() == 0) {
		 		log.warn(accountID + ".listeners=" + listeners);
				return;
			}
			
			for (OrderListener listener : listeners) {
				try {
					listener.onOrderDeal(event);
				} catch (Throwable e) {
					log.error(null, e);
				}
			}
			return;
		}
		
		OrderContext orderContext = orders.get(result.getLocalID());
		// Reports the caller's own contract code instead of the one in the push, except for EAC
		// orders.
		if (orderContext != null && !orderContext.isEac()) {
			result.setContractCode(orderContext.getOrder().getContractCode());
		}
		
		if (containsOrderListener(result)) {
			try {
				orderListeners.get(result.getLocalID()).onOrderDeal(event);
			} catch (Throwable e) {
				log.error(null, e);
			}
		}
		
		if (orderContext == null) {
			log.warn("成交回报未找到对应报单信息:" + result.getLocalID());
		} else {
			// EAC orders deal on two legs, so the expected total is twice the input: 3 lots input
			// needs 6 dealt. The order is removed only on an exact match.
			int expectedDealVol = 0;
			if (orderContext.isEac()) {
				expectedDealVol = orderContext.getOrder().getInputVol() * 2;
			} else {
				expectedDealVol = orderContext.getOrder().getInputVol();
			}

			orderContext.setDealVol(
					orderContext.getDealVol() + result.getDealVol());

			if (expectedDealVol == orderContext.getDealVol()) {
				removeOrderAssociation(result.getLocalID());
			}
		}
	}

	/**
	 * 报单撤单
	 * @param arr 信息
	 */
	private void processOrderCancelRspMessage(String[] arr) {
		//错误信息
		if (error(arr)) {
			// Only failed cancels are handled here, passed to tryCancelLater with the local ID and
			// message. Successful cancels are reported later by push 27.
			String errorID = arr[4];
			String localID = formatLocalID(arr[5]);
			String errorMsg = arr[7];
			tryCancelLater(localID, errorMsg);
			return;
		}
	}
	
	/**
	 * 报单撤单
	 * @param arr
	 */
	private void processOrderCancelResultMessage(String[] arr) {
		// Derives dealt volume as input minus the remaining volume in field 5, checks it against
		// the volume gathered from deal pushes, notifies the listener and then removes the order.
		// For example, input 5 and remaining 2 give 3 dealt; an EAC order must then have 6
		// recorded.
		OrderCancelResult result = new OrderCancelResult();
		result.setId(nextResultId());
		
		String localID = formatLocalID(arr[1]);
		result.setLocalID(localID);
		trySetLocalID2Empty(result);
		
		OrderContext orderContext = orders.get(result.getLocalID());
		if (orderContext == null) {
			log.warn("撤单回报未找到对应报单信息:" + result.getLocalID());
			return;
		}
		
		int remainderVol = Integer.parseInt(arr[5]);
		result.setDirection(orderContext.getOrder().getDirection());
		result.setRemainderVol(remainderVol);
		result.setDealVol(orderContext.getOrder().getInputVol() - result.getRemainderVol());

		int dealFactor = orderContext.isEac() ? 2 : 1;
		// A mismatch is only logged; the cancel is still reported with the computed volume.
		if (orderContext.getDealVol() != result.getDealVol() * dealFactor) {
			log.error("撤单回报异常:" + orderContext.getOrder().getLocalID()
					+ "(context.dealVol=" + orderContext.getDealVol()
					+ ", result.dealVol=" + result.getDealVol() + ")");
		}
		
		if (containsOrderListener(result)) {
			try {
				OrderEvent event = new OrderEvent(this, result);
				orderListeners.get(result.getLocalID()).onOrderCancel(event);
			} catch (Throwable e) {
				log.error(null, e);
			}
		}
		
		removeOrderAssociation(result.getLocalID());
	}
	
	/**
	 * 区间撤单返回，不做处理
	 * @param arr
	 */
	private void processOrderCancelAllMessage(String[] arr) {
	}
	
	/**
	 * 检测版本
	 * @param arr
	 */
	private void processCheckVersionMessage(String[] arr) {
		//返回消息不包含客户端版本
		int frontMinVersion = Integer.parseInt(arr[7]);
		// Fields 7 and 8 hold the front's minimum and maximum versions; replacing apiVersion here
		// sets the bounds that the next fireConnect checks.
		int frontMaxVersion = Integer.parseInt(arr[8]);
		apiVersion = new ApiVersion(API_TRADER_VERSION, frontMinVersion, frontMaxVersion);
	}
	
	/**
	 * 报单错误
	 * @param arr
	 */
	private void processOrderErrorMessage(String[] arr) {
		// Uses the same field positions as the error branch of processOrderStatusMessage.
		String errorID = arr[4];
		String localID = formatLocalID(arr[5]);
		String errorMsg = arr[7];
		
		processOrderError0(localID, errorID, errorMsg);
	}
	
	/**
	 * Common error path. Commas in the message become full-width commas, and errors that ErrorType
	 * ignores stop here without removing the order. Otherwise, generic -1 errors are reclassified
	 * by their text, answer orders get one error per leg, and the order is removed after delivery.
	 */
	private void processOrderError0(String localID, String errorID, String errorMsg) {
		errorMsg = errorMsg.replaceAll(",", "，");
		if (ErrorType.ignore(errorID, errorMsg)) {
			return;
		}
		
		OrderErrorResult result = new OrderErrorResult();
		result.setId(nextResultId());
		result.setLocalID(localID);
		trySetLocalID2Empty(result);
		result.setErrorID(errorID);
		result.setErrorMsg(errorMsg);
		
		// A -1 error whose text mentions insufficient closable position or insufficient funds gets
		// the first id of the matching ErrorType; any other -1 keeps -1.
		if ("-1".equals(result.getErrorID())) {
			if (result.getErrorMsg().contains("可平仓位不足")) {
				result.setErrorID(ErrorType.OVER_CLOSE_POS.getErrorIDs()[0]);
			} else if(result.getErrorMsg().contains("资金不足")) {
				result.setErrorID(ErrorType.MONEY_NOT_ENOUGH.getErrorIDs()[0]);
			}
		}
		
		OrderErrorResult result2 = null;
		// The clone with direction -1 stands for the second leg; both copies go to the one
		// listener registered under the shared local ID.
		if (isAnswerOrder(localID)) {
			result.setDirection(1);
			
			result2 = result.clone();
			result2.setId(nextResultId());
			result2.setDirection(-1);
		}
		
		if (containsOrderListener(result)) {
			for (OrderErrorResult data : new OrderErrorResult[] {result, result2}) {
				if (data == null) {
					continue;
				}
	
				try {
					OrderEvent event = new OrderEvent(this, data);
					orderListeners.get(result.getLocalID()).onOrderError(event);
				} catch (Throwable e) {
					log.error(null, e);
				}
			}
		}
		
		// Removal happens even when no listener was found.
		removeOrderAssociation(result.getLocalID());
	}
	
	/**
	 * 账号登陆
	 * @param arr
	 */
	private void processAccountLoginResultMessage(String[] arr) {
		// Fields are request id, account and result code, followed by the local ID seed on success
		// or the error text otherwise. Codes -32 and -888 are reported as success with code 0, and
		// no seed is read for them.
		int index = 1;
		
		String requestId = arr[index++];
		String accountID = arr[index++];
		int res = Integer.parseInt(arr[index++]);
		LoginResult result = null;
		if (res == 0) {
			tryResetLocalIDSeed(arr[index++]);
			result = new LoginResult(res, "登录成功");
		} else if(res == -32//交易日错误
				|| res == -888//无交易时段
			) {
			res = 0;
			result = new LoginResult(res, "登录成功");
		} else {
			result = new LoginResult(res, arr[index]);
		}
		
		// loginAccount picks this result up through waitObjectResult under the same request id.
		response.put(requestId, result);
	}
	
	/**
	 * 退出登录
	 * @param arr
	 */
	private void processAccountLogoutResultMessage(String[] arr) {
		// Any logout reply is recorded as 0.
		int index = 1;
		String requestId = arr[index++];
		response.put(requestId, 0);
	}
	
	/**
	 * @param arr
	 */
	private void processEacResultMessage(String[] arr) {
		// Each row adds one contract code to the Eac for its request, and the exchange from the
		// first row is kept. The last field is the end flag; on "1" the Eac is handed to the
		// listener from queryEac, and both map entries are removed.
		int index = 1;
		String requestId = arr[index++];
		String exchangeCode = arr[index++];
		String cont = arr[index++];
		
		Eac eac = (Eac) responseCache.get(requestId);
		if (eac == null) {
			eac = new Eac();
			eac.setExchange(exchangeCode);
			responseCache.put(requestId, eac);
		}
		
		if (!"".equals(cont)) {
			eac.getContractCodes().add(cont);
		}
		
		String endFlag = arr[arr.length - 1];
		if (!end(endFlag)) {
			return;
		}
		
		
		responseCache.remove(requestId);
		EacListener listener =  eacListeners.get(requestId);
		// With no listener, the accumulated Eac is discarded, since it was already removed from
		// the cache.
		if (listener == null) {
			return;
		}
		
		EacEvent event = new EacEvent(this, eac);
		try {
			listener.onEac(event);
		} catch (Throwable e) {
			log.error(e);
		}
		eacListeners.remove(requestId);
	}
	
	
	private void processContractResultMessage(String[] arr) {
		// A value of "-1" in field 5 marks a backend timeout; an empty HandChargeMargin is still
		// stored so the waiting caller returns early. Otherwise rates and charges come from fields
		// 3 to 10, fields 11 to 13 are skipped and field 14 is the compute value.
		String requestId = arr[1];
		HandChargeMargin hcm = new HandChargeMargin();
		
		// Parse errors are logged, and the partly filled object is still stored.
		try {
			if (arr[5].equals("-1")) {//后台超时
				log.warn("accountID:" + arr[3] + ", err:" + arr[7]);
			} else {
				int index = 3;
				hcm.setLongMarginRate(Double.parseDouble(arr[index++]));
				hcm.setShortMarginRate(Double.parseDouble(arr[index++]));
				hcm.setOpenHandRate(Double.parseDouble(arr[index++]));
				hcm.setOpenHandCharge(Double.parseDouble(arr[index++]));
				hcm.setCloseHandRate(Double.parseDouble(arr[index++]));
				hcm.setCloseHandCharge(Double.parseDouble(arr[index++]));
				hcm.setCloseTodayHandRate(Double.parseDouble(arr[index++]));
				hcm.setCloseTodayHandCharge(Double.parseDouble(arr[index++]));
				index ++;
				index ++;
				index ++;
				hcm.setCompute(Double.parseDouble(arr[index++]));
			}
		} catch (Throwable e) {
			log.warn(null, e);
		}
		
		response.put(requestId, hcm);
	}
	
	/**
	 * @param arr 期权查询结果返回
	 */
	@SuppressWarnings("unchecked")
	private void processContResultMessage(String[] arr) {
		// Rows with a contract code register the option with ExtCategoryLoader and add the Option
		// that Contract.valueOf resolves; a bad row is logged and skipped. Here the end flag is
		// the second-to-last field, unlike in the EAC reply.
		String requestId = arr[1];
		
		String cont = arr[3];
		Set<Option> result = (Set<Option>) responseCache.get(requestId);
		if (result == null) {
			// LinkedHashSet keeps options in arrival order.
			result = new LinkedHashSet<Option>();
			responseCache.put(requestId, result);
		}
		
		if (!"".equals(cont)) {
			try {
				double minMove = Double.parseDouble(arr[7]);
				// Dots are removed so a dotted day value parses as an integer.
				int endTradingDay = Integer.parseInt(arr[15].replaceAll("\\.", ""));
				int expireDay = Integer.parseInt(arr[15].replaceAll("\\.", ""));
				ExtCategoryLoader.addOption(cont, minMove, endTradingDay, expireDay);
				Option opt = Contract.valueOf(cont).getOption();
				result.add(opt);
			} catch (Throwable e) {
				log.warn(e);
			}
		}
		
		String endFlag = arr[arr.length - 2];
		if (!end(endFlag)) {
			return;
		}
		
		responseCache.remove(requestId);
		response.put(requestId, result);
	}
	
	/**
	 * 账户盯市
	 * @param arr
	 */
	private void processAccountDetailMessage(String[] arr) {
		// After the request id, fields are read in a fixed order: the account, then fifteen
		// amounts from static equity to hold profit, each parsed with string2double.
		int index = 1;
		Capital capital = new Capital();
		String requestId = arr[index++];
		
		capital.setAccountID(arr[index++]);
		capital.setStaticEquity(StringUtil.string2double(arr[index++]));
		capital.setDynamicEquity(StringUtil.string2double(arr[index++]));
		capital.setCloseProfit(StringUtil.string2double(arr[index++]));
		capital.setMarketProfit(StringUtil.string2double(arr[index++]));
		capital.setOrderMargin(StringUtil.string2double(arr[index++]));
		capital.setUsedMargin(StringUtil.string2double(arr[index++]));
		capital.setFee(StringUtil.string2double(arr[index++]));
		capital.setAvailableCapital(StringUtil.string2double(arr[index++]));
		capital.setWithdraw(StringUtil.string2double(arr[index++]));
		capital.setRiskRate(StringUtil.string2double(arr[index++]));
		capital.setTodayPremiumIncome(StringUtil.string2double(arr[index++]));
		capital.setTodayPremiumPay(StringUtil.string2double(arr[index++]));
		capital.setYesterdayPremium(StringUtil.string2double(arr[index++]));
		capital.setOptMarketValue(StringUtil.string2double(arr[index++]));
		capital.setHoldProfit(StringUtil.string2double(arr[index++]));
		
		// A registered listener means the asynchronous queryCapital; otherwise the result is left
		// in response for the synchronous variant. The listener is removed in finally, so it fires
		// at most once.
		CapitalListener listener = capitalListeners.get(requestId);
		if (listener == null) {
			response.put(requestId, capital);
			return;
		}
		
		try {
			CapitalEvent event = new CapitalEvent(this, capital);
			listener.onCapital(event);
		} catch (Throwable e) {
			log.error(e);
		} finally {
			capitalListeners.remove(requestId);
		}
	}
	
	/**
	 * 持仓响应
	 * @param arr
	 */
	@SuppressWarnings("unchecked")
	private void processPosQueryMessage(String[] arr) {
		// An empty request id cannot be matched to a query, so the message is logged and dropped.
		String requestId = arr[1];
		if ("".equals(requestId)) {
			log.warn("持仓查询返回异常:" + Arrays.toString(arr));
			return;
		}
		
		List<Pos> list = (List<Pos>) responseCache.get(requestId);
		if (list == null) {
			list = new ArrayList<Pos>();
			responseCache.put(requestId, list);
		}
		
		// An empty contract field adds no position, but its end flag is still honoured.
		String cont = arr[3];
		if (!"".equals(cont)) {
			Pos obj = new Pos();
			obj.setContractCode(cont);
				
			// Fields 10, 11, 14 and 16 to 20 are not read.
			int dir = Integer.parseInt(arr[4]);
			dir = Constants.convertDirFromXSpeed(dir);
			obj.setDirection(dir);
			obj.setTotalVol(StringUtil.string2int(arr[5]));
			obj.setYesterdayVol(StringUtil.string2int(arr[6]));
			obj.setTodayVol(StringUtil.string2int(arr[7]));
			obj.setCloseUpperLimitVol(StringUtil.string2int(arr[8]));
			
			double posAvgPrice = StringUtil.string2double(arr[9]);
			obj.setPosAvgPrice(posAvgPrice);
			obj.setPosProfit(StringUtil.string2double(arr[12]));
			obj.setMargin(StringUtil.string2double(arr[13]));
			obj.setExchange(arr[15]);
			obj.setExitHangingVol(StringUtil.string2int(arr[21]));

			list.add(obj);
		}
		
		// The end flag is the second-to-last field. A blank flag counts as "1", so the query
		// completes instead of waiting out its timeout.
		String endFlag = arr[arr.length - 2];
		if (endFlag.trim().equals("")){
			endFlag = "1";
		}			
		if (!end(endFlag)) {
			return;
		}
		
		responseCache.remove(requestId);
		// Neither queryPosition variant here registers a PosListener, so for them the list goes to
		// response for waitObjectResult.
		PosListener listener = posListeners.get(requestId);
		if (listener == null) {
			response.put(requestId, list);
			return;
		}
		
		try {
			PosEvent event = new PosEvent(this, list);
			listener.onPos(event);
		} catch (Throwable e) {
			log.error(e);
		} finally {
			posListeners.remove(requestId);
		}
	}
	
	/**
	 * 订阅询价结果返回
	 * @param arr
	 */
	private void processSubEnquiryRspMessage(String[] arr) {
		
	}
	
	/**
	 * 退订询价结果返回
	 * @param arr
	 */
	private void processUnsubEnquiryRspMessage(String[] arr) {
		
	}
	
	/**
	 * 市场询价推送
	 * @param arr
	 */
	private void processEnquiryNotifyMessage(String[] arr) {
		// Fields are enquiry id, exchange, contract, source and a time. The time is combined with
		// today's date to form the enquiry date, and every listener in the shared set is notified,
		// whatever the account.
		EnquiryResult result = new EnquiryResult();
		result.setId(nextRequestId());
		result.setEnquirySysID(arr[1]);
		result.setExchangeCode(arr[2]);
		result.setContractCode(arr[3]);
		result.setSource(arr[4]);
		
		// date2yyyyMMddInt gives today's local date as an int, joined to the time text with a
		// space.
		int ymd = StringUtil.date2yyyyMMddInt(new Date());
		result.setEnquiryDate(
				StringUtil.yyyyMMddHHmmssSSS2date(ymd + " " + arr[5]));
		
		EnquiryEvent event = new EnquiryEvent(this, result);
		for (EnquiryListener listener : enquiryListeners) {
			try {
				listener.onEnquiryResult(event);
			} catch (Throwable e) {
				log.error(null, e);
			}
		}
	}

	/**
	 * 询价结果返回
	 * @param arr
	 */
	private void processEnquiryOrderRspMessage(String[] arr) {
		// Finds the pending enquiry by request id, sets the exchange enquiry id and TRIGGERED, and
		// rebuilds the date from its original day plus the reply time with ".000" appended. After
		// notifying listeners it re-keys the entry by the enquiry id so the 223 push can find it.
		// Replies with no cached entry are ignored.
		EnquiryResult result = (EnquiryResult) responseCache.get(arr[1]);
		if (result != null) {
			result.setEnquirySysID(arr[2]);
			result.setOrderStatus(OrderStatus.TRIGGERED);
			int ymd = StringUtil.date2yyyyMMddInt(result.getEnquiryDate());
			result.setEnquiryDate(StringUtil.yyyyMMddHHmmssSSS2date(ymd + " " + arr[3] + ".000"));
			
			EnquiryEvent event = new EnquiryEvent(this, result);
			for (EnquiryListener listener : enquiryListeners) {
				try {
					listener.onEnquiryResult(event);
				} catch (Throwable e) {
					log.error(null, e);
				}
			}
			
			responseCache.remove(arr[1]);
			responseCache.put(arr[2], result);//此时接收到的为询价编号
		}
	}
	
	private void processEnquiryOrderStatusMessage(String[] arr) {
		// Looked up by the enquiry id set in processEnquiryOrderRspMessage. The entry is marked
		// PLACED, listeners are notified and the entry is removed, which ends the enquiry.
		EnquiryResult result = (EnquiryResult) responseCache.get(arr[1]);
		if (result != null) {
			result.setOrderStatus(OrderStatus.PLACED);
			
			EnquiryEvent event = new EnquiryEvent(this, result);
			for (EnquiryListener listener : enquiryListeners) {
				try {
					listener.onEnquiryResult(event);
				} catch (Throwable e) {
					log.error(null, e);
				}
			}
			responseCache.remove(arr[1]);
		}
	}
	
	/**
	 * 订单应价推送 
	 * @param arr
	 */
	private void processAnswerOrderRspMessage(String[] arr) {
		//错误信息
		if (error(arr)) {
			// processOrderError0 reports one error per leg for answer orders.
			String errorID = arr[4];
			String localID = formatLocalID(arr[5]);
			String errorMsg = arr[7];
			processOrderError0(localID, errorID, errorMsg);
			return;
		}
		
		// A successful answer submission is reported as TRIGGERED with direction 0.
		String localID = formatLocalID(arr[1]);
		String sysID = arr[2];
		processOrderStatus0(localID, sysID, OrderStatus.TRIGGERED.getId(), 0);
	}
	
	/**
	 * 申购报单状态推送
	 * @param arr
	 */
	private void processAnswerOrderStatusMessage(String[] arr) {
		//错误信息
		if (error(arr)) {
			String errorID = arr[4];
			String localID = formatLocalID(arr[5]);
			String errorMsg = arr[7];
			processOrderError0(localID, errorID, errorMsg);
			return;
		}
		
		// In this push the local ID is field 5, the system ID field 14 and the status field 15.
		String localID = formatLocalID(arr[5]);
		String sysID = arr[14];
		String statusID = arr[15];
		processOrderStatus0(localID, sysID, statusID, 0);
	}

	/**
	 * 申购报单成交回报
	 * @param arr
	 */
	private void processAnswerOrderDealMessage(String[] arr) {
		// Deal push for one leg of an answer order. Direction 1 adds to the main context's dealt
		// volume and any other direction to the second leg's; that leg is then FILLED when its
		// dealt volume equals its input volume, else PARTIAL. With legs of 2 and 3 lots, a 2-lot
		// deal on leg one fills it, and the order stays until the other leg reaches 3.
		OrderDealResult result = new OrderDealResult();
		result.setId(nextResultId());		
		
		result.setLocalID(formatLocalID(arr[5]));
		trySetLocalID2Empty(result);
		result.setDealID(arr[10]);
		result.setContractCode(arr[3]);
		result.setDirection(Constants.convertDirFromXSpeed(Integer.parseInt(arr[22])));
		result.setOCType(Constants.convertOCTypeFromXSpeed(Integer.parseInt(arr[6])));
		result.setDealPrice(Double.parseDouble(arr[12]));
		result.setDealVol(Integer.parseInt(arr[11]));
		result.setOrderSysID(arr[8]);
		String accountID = arr[13];
		result.setAccountID(accountID);
		
		// Deals not from this client are dropped here rather than forwarded to other-account
		// listeners.
		if(!result._fromSTP()) {
			return;
		}
		
		OrderContext orderContext = orders.get(result.getLocalID());
		if (orderContext != null && !orderContext.isEac()) {
			result.setContractCode(orderContext.getOrder().getContractCode());
		}
		
		if (orderContext == null) {
			log.warn("成交回报未找到对应报单信息:" + result.getLocalID());
		} else {
			if(result.getDirection() == 1) {
				orderContext.setDealVol(orderContext.getDealVol() + result.getDealVol());
			} else {
				orderContext.getContext2().setDealVol(orderContext.getContext2().getDealVol() + result.getDealVol());
			}
			
			int expectedDealVolBuy = orderContext.getOrder().getInputVol();
			int expectedDealVolSell = orderContext.getContext2().getOrder().getInputVol();
			
			String statusID = null;
			if(result.getDirection() == 1) {
				statusID = (expectedDealVolBuy == orderContext.getDealVol()) ? OrderStatus.FILLED.getId() : OrderStatus.PARTIAL.getId();
			} else {
				statusID = (expectedDealVolSell == orderContext.getContext2().getDealVol()) ? OrderStatus.FILLED.getId() : OrderStatus.PARTIAL.getId();
			}
			this.processOrderStatus0(result.getLocalID(), result.getOrderSysID(), statusID, result.getDirection());
		}
		
		OrderEvent event = new OrderEvent(this, result);
		if(containsOrderListener(result)) {
			try {
				orderListeners.get(result.getLocalID()).onOrderDeal(event);
			} catch (Throwable e) {
				log.error(null, e);
			}
		}
		
		// Removed only once both legs have dealt exactly their input volumes.
		if(orderContext != null 
		   		&& orderContext.getOrder().getInputVol() == orderContext.getDealVol()
		   			&& orderContext.getContext2().getOrder().getInputVol() == orderContext.getContext2().getDealVol()) {
			removeOrderAssociation(result.getLocalID());
		}
	}
	
	/**
	 * 报单应价撤单返回
	 * @param arr
	 */
	private void processAnswerOrderCancelRspMessage(String[] arr) {
		
	}
	

	/**
	 * 报单应价撤单推送
	 * @param arr
	 */
	private void processAnswerOrderCancelResultMessage(String[] arr) {
		// Volumes come from the tracked contexts rather than the message, giving one result per
		// leg. Legs with nothing remaining are only logged; the others go to the shared listener,
		// and the order is removed afterwards.
		OrderCancelResult result = new OrderCancelResult();
		result.setId(nextResultId());
		
		// The local ID is field 6 in this push.
		result.setLocalID(formatLocalID(arr[6]));
		trySetLocalID2Empty(result);
		
		OrderContext orderContext = orders.get(result.getLocalID());
		if (orderContext == null) {
			log.warn("撤单回报未找到对应报单信息:" + result.getLocalID());
			return;
		}
		
		result.setDirection(orderContext.getOrder().getDirection());
		result.setDealVol(orderContext.getDealVol());
		result.setRemainderVol(orderContext.getOrder().getInputVol() - orderContext.getDealVol());
		
		OrderCancelResult result2 = result.clone();
		result2.setId(nextResultId());
		result2.setDirection(orderContext.getContext2().getOrder().getDirection());
		result2.setDealVol(orderContext.getContext2().getDealVol());
		result2.setRemainderVol(orderContext.getContext2().getOrder().getInputVol() - orderContext.getContext2().getDealVol());
		
		if (containsOrderListener(result)) {
			for (OrderCancelResult data : new OrderCancelResult[] {result, result2}) {
				try {
					if (data.getRemainderVol() == 0) {
						log.info("应价单单边已全部成交:" + data);
					} else {
						OrderEvent event = new OrderEvent(this, data);
						orderListeners.get(result.getLocalID()).onOrderCancel(event);
					}
				} catch (Throwable e) {
					log.error(null, e);
				}
			}
		}
		
		removeOrderAssociation(result.getLocalID());
	}
	
	/**
	 * 私有登陆接口
	 * @param requestId 请求编号
	 * @param tradeUrl 交易地址
	 * @param brokerCode 经纪商编号
	 * @param accountID 资金帐户
	 * @param password 密码
	 * @param authRequired 是否需要认证
	 * @param productName 产品名称
	 * @param authCode 认证码
	 * @param hidePassowrd 是否隐藏密码
	 * @return
	 */
	private String buildLoginAccountString(String requestId,
			String tradeUrl, String brokerCode, String accountID,
			String password, boolean authRequired, String productName,
			String authCode, boolean hidePassowrd) {
		// The regex "." matches every character, so the display copy shows one "*" per password
		// character.
		if (hidePassowrd) {
			password = password.replaceAll(".", "*");
		}
		
		// Apart from the request id, only the account, password and client version constant vary;
		// the other fields are fixed values.
		String msg = join(
				1051, requestId, "123", "0", 
				accountID, password, "0", "0.0.0.0", "00000000", API_TRADER_VERSION);
		return msg;
	}
	
	/**
	 * 构建资金查询信息
	 * @param accountID 交易账号
	 * @param requestId 查询请求编号
	 * @return
	 */
	private String buildCapitalQueryString(String accountID, String requestId) {
		// The request id comes before the account, and processAccountDetailMessage reads it back
		// from field 1.
		String msg = join(1030, requestId, accountID);
		return msg.toString();
	}
	
	/**
	 * 构建持仓查询字符串
	 * @param requestId 资金查询请求id
	 * @param accountID 交易账号
	 * @param contractCode 合约编号
	 * @return
	 */
	private String buildPosQueryString(String requestId, 
			String accountID, String contractCode, int contType) {
		if (contractCode == null) {
			contractCode = "";
		}
		
		String msg = null;
		// When the contract code is empty the field is omitted, so the type id moves up to the
		// third position.
		if ("".equals(contractCode)) {
			msg = join(1031, 
					requestId, accountID, contType);
		} else {
			msg = join(1031, 
					requestId, accountID, contractCode, contType);
		}
		return msg;
	}
	
	/**
	 * 生成数字编号请求id, 订阅和退订询价时所用
	 * 
	 * @return 请求编号
	 */
	private String nextNumberId() {
		return nextRequestId("990000");
	}

	/**
	 * 是否为最后一条数据
	 * @param endFlag 是否为发送的最后一条数据
	 * @return true中止；false继续
	 */
	private static boolean end(String endFlag) {
		// Only the exact string "1" ends a multi-row reply; each caller picks which field holds
		// the flag.
		return "1".equals(endFlag);
	}
	
	/**
	 * 是否有系统错误
	 * @param arr
	 * @return
	 */
	private static boolean error(String[] arr) {
		// An error reply has "err", in any case, as its last field.
		return "err".equalsIgnoreCase(arr[arr.length - 1]);
	}
}
