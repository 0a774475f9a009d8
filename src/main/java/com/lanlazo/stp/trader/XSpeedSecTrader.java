/*
 * Connects the abstract trader to a counter that exchanges pipe-separated text messages, for
 * A-share stock and single-stock option accounts: login, logout, orders, cancels, and capital,
 * position and contract queries. Each outgoing request carries a fresh request ID from ID.next().
 * messageReceived0 splits every reply and dispatches on the numeric code in field 0. The handlers
 * then either put a finished result into the inherited response map for the
 * waitObjectResult/waitForIntResult callers, or fire the listener registered under the request ID
 * or the local order ID. The request map is shared by both sides: per account it holds the trade
 * type '0', '1' or '2', written on successful login and read by logout and the queries, and per
 * request ID it holds a reply counter or the queried ContractType. Multi-row replies collect in
 * responseCache until a row whose last field is '1' arrives.
 */
package com.lanlazo.stp.trader;

import com.lanlazo.stp.AccountArg;
import com.lanlazo.stp.LoginResult;
import com.lanlazo.stp.biz.login.Account;
import com.lanlazo.stp.biz.login.AccountDao;
import com.lanlazo.stp.cache.ExtCategoryLoader;
import com.lanlazo.stp.entity.Contract;
import com.lanlazo.stp.entity.ContractType;
import com.lanlazo.stp.entity.Option;
import com.lanlazo.stp.util.ID;
import com.lanlazo.stp.util.QDM;
import com.lanlazo.stp.util.StringUtil;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class XSpeedSecTrader extends AbstractTrader {

	private static final long serialVersionUID = -7771589330612859921L;

	private static Log log = LogFactory.getLog(XSpeedSecTrader.class);

	/**
	 * One AccountDao shared by all instances; findAccountByAccountID scans its accounts on each
	 * login that is not already logged in.
	 */
	private final static AccountDao dao = new AccountDao();

	// 保存询价通知与监听器映射
	protected Map<String, EacListener> eacListeners = new ConcurrentHashMap<String, EacListener>();

	/**
	 * Rows of multi-row replies (contract lists and position lists) collect here under their
	 * request ID until the final row arrives. The collection is then removed from here and either
	 * put into response or handed to a listener.
	 */
	private final Map<String, Object> responseCache = new ConcurrentHashMap<String, Object>();

	// 保存登陆的时候发送的请求
	private final Map<String, Object> request = new ConcurrentHashMap<String, Object>();

	// 本地请求／响应ID关联缓存
	private final Map<String, String> counterIDCache = new ConcurrentHashMap<String, String>();

	/**
	 * Reverse of counterIDCache: maps the exchange order number back to the 18-digit local ID,
	 * because deal replies carry only the exchange number. Both maps are filled together in
	 * processOrderResponseMessage.
	 */
	private final Map<String, String> localIDCache = new ConcurrentHashMap<String, String>();

	public XSpeedSecTrader(String name, String platformCode) {
		super(name, platformCode);
	}

	/** 建立交易通道 **/
	private void buildTradeConnection() {
		// Its reply comes back through messageReceived0 to processTradeConnectMessage, which only
		// logs the session number when field 1 is TRADE.
		String msg = "10002";
		send(msg);
	}

	/** 重写客户端连接监听服务,在抽象类定义的基础上添加了连接成功后通知NGSTP服务建立 **/
	@Override
	public void fireConnect(long connectCount) {
		// The trade-channel request is sent first, and only then does the base connect handling
		// run.
		buildTradeConnection();
		// 调用抽象类函数
		super.fireConnect(connectCount);
	};

	/************************************ 账户登录/退出 *************************************/
	/** 账户登录 **/
	@Override
	public LoginResult loginAccount(String tradeUrl, String brokerCode,
			String accountID, String password, boolean authRequired,
			String productName, String authCode, long timeoutMillis) {
		// The passed timeout is replaced, so each login wait below, including both waits of a dual
		// login, is 5000 ms.
		timeoutMillis = 5000;
		// 校验是否已登录
		if (isLogin(accountID)) {
			// An account already logged in gets a fresh success result, and no message is sent.
			log.info(accountID + "重复登陆，返回上一次登录结果:"
					+ 0);
			return new LoginResult(0, "登录成功");
		}
		AccountArg accountArg = new AccountArg(null, tradeUrl, brokerCode,
				accountID, password, authRequired, productName, authCode,
				timeoutMillis);
		// The arguments are stored before anything is sent; logoutAccount later throws for an
		// account with no entry here.
		accountArgs.put(accountID, accountArg);
		String requestID = nextRequestID();

		// Display copy of the password with every character masked, e.g. 'abc1' becomes '****';
		// only the msgForDisplay strings carry it.
		String hidePassword = password.replaceAll(".", "*");
		InetAddress ia = null;
		String ip = "";
		String macString = "";
		String sTemp = null;
		// Host IP and MAC are best effort: any failure, including a host with no matching network
		// interface, is logged and the login goes out with whatever was filled so far, possibly
		// empty strings.
		try {
			ia = InetAddress.getLocalHost();
			ip = ia.getHostAddress();
			byte mac[] = NetworkInterface.getByInetAddress(ia)
					.getHardwareAddress();
			for (int i = 0; i < mac.length; i++) {
				// Each byte becomes unpadded lowercase hex, so bytes 0x0A, 0x1B, 0xFF give
				// 'a-1b-ff' once the trailing dash is cut after the loop.
				sTemp = Integer.toHexString(0xff & mac[i]);
				macString = macString + sTemp + "-";
			}
			macString = macString.substring(0, macString.lastIndexOf("-"));
		} catch (Throwable e) {
			log.warn(null, e);
		}

		// 根据账户获取交易类型（即判断交易账户是否为多股票账户，A股单股票单登陆，多股票多登陆）
		Account account = findAccountByAccountID(accountID);
		boolean stock = account.isStock();
		boolean stockOptions = account.isStockOptions();
		// Trade type from the account flags: stock plus options gives '2' (two logins), stock only
		// gives '0', and every other case gives '1'. For example, isStock=false with
		// isStockOptions=true gives '1'.
		String tradeType = stock && stockOptions ? "2" : stock ? "0" : "1";

		// 用户登录常量/错误信息，同一账户value(0,1,2)=(A股登录，个股期权登录，同时登录)
		if (!"2".equals(tradeType)) {
			// Single login: the message carries the account's own type, '0' or '1'. The raw
			// message is sent, and the masked copy is passed to send alongside it for display.
			String msg = StringUtil.join(10301,
					requestID, accountID, password, ip, macString, tradeType);
			String msgForDisplay = StringUtil.join(10301,
					requestID, accountID, hidePassword, ip, macString,
					tradeType);
			send(msg, msgForDisplay);
			// Blocks until processAccountLoginResultMessage puts a LoginResult under this request
			// ID or the timeout passes; null means no reply arrived.
			LoginResult result = (LoginResult) waitObjectResult(requestID,
					timeoutMillis);
			if (result == null) {
				result = new LoginResult(-1, "登录超时");
			}
			updateLoginResult(accountID, result.getId());
			if (0 == result.getId()) {
				// The trade type is stored under the account ID only on success; logout and the
				// capital, position and contract queries read it back from here.
				request.put(accountID, tradeType);
			}
			// Clears the reply slot so the response map does not keep it.
			response.remove(requestID);
			return result;
		} else {
			// Dual login: two requests with their own IDs, type '0' for stock and '1' for options,
			// are both sent before either one is waited on.
			String requestID2 = nextRequestID();
			String msg = StringUtil.join(10301,
					requestID, accountID, password, ip, macString, "0");
			String msgForDisplay = StringUtil.join(10301,
					requestID, accountID, hidePassword, ip, macString, "0");
			String msg2 = StringUtil.join(10301,
					requestID2, accountID, password, ip, macString, "1");
			String msgForDisplay2 = StringUtil.join(
					10301, requestID2,
					accountID, hidePassword, ip, macString, "1");
			send(msg, msgForDisplay);
			send(msg2, msgForDisplay2);
			// The waits run one after the other, so a dual login with both replies missing takes
			// up to twice timeoutMillis.
			LoginResult result = (LoginResult) waitObjectResult(requestID,
					timeoutMillis);
			LoginResult result2 = (LoginResult) waitObjectResult(requestID2,
					timeoutMillis);
			LoginResult result3 = null;
			// Both replies arrived. The stored login result is 0 only when both IDs are 0,
			// otherwise 1.
			if (!(result == null | result2 == null)) {
				int res = (result != null && result.getId() == 0)
						&& (result2 != null && result2.getId() == 0) ? 0 : 1;
				// updateLoginResult gets only 0 or 1, while the returned result keeps the failing
				// side's own ID and status text, prefixed by (A股) or (个股期权).
				updateLoginResult(accountID, res);
				if (0 == res) {
					request.put(accountID, tradeType);
					result3 = new LoginResult(0, "登录成功");
				} else {
					// When both fail, the second result's ID is used and both messages are joined.
					boolean onlyStockFailed = (result.getId() != 0)
							& (result2.getId() == 0);
					boolean onlyOptionsFailed = (result2.getId() != 0)
							& (result.getId() == 0);
					if (onlyStockFailed) {
						result3 = new LoginResult(result.getId(), "(A股)"
								+ result.getStatus());
					} else if (onlyOptionsFailed) {
						result3 = new LoginResult(result2.getId(), "(个股期权)"
								+ result2.getStatus());
					} else {
						result3 = new LoginResult(result2.getId(), "(A股)"
								+ result.getStatus() + "&(个股期权)"
								+ result2.getStatus());
					}
				}
			} else {
				// With only the first (A-share) reply in, the option login is the one reported as
				// timed out.
				boolean optionsTimedOut = (result != null) & (result2 == null);
				boolean stockTimedOut = (result2 != null) & (result == null);
				if (optionsTimedOut) {
					result3 = new LoginResult(-1, "（个股期权）登录超时");
				} else if (stockTimedOut) {
					result3 = new LoginResult(-1, "（A股）登录超时");
				} else {
					result3 = new LoginResult(-1,
							"（A股）与（个股期权）登录超时");
				}
			}
			// Both reply slots are cleared whatever the outcome.
			response.remove(requestID);
			response.remove(requestID2);
			return result3;
		}
	}

	/** 退出账户 **/
	@Override
	public int logoutAccount(String accountID, long timeoutMillis) {
		// Logout requires an earlier loginAccount call for this ID.
		AccountArg accountArg = accountArgs.get(accountID);
		if (accountArg == null) {
			throw new IllegalArgumentException("退出资金账户未找到url:" + accountID);
		}
		String requestID = nextRequestID();
		// Type '2' accounts need two logout messages, one per type; any other stored type goes out
		// as one message carrying that type.
		if (!"2".equals((String) request.get(accountID))) {
			String msg = StringUtil.join(10302,
					requestID, accountID, (String) request.get(accountID));
			send(msg);
			// The reply handler stores 0 for every logout reply, error or not.
			int result = waitForIntResult(requestID, timeoutMillis);
			updateLogoutResult(accountID, result);
			return result;
		} else {
			String requestID2 = nextRequestID();
			String msg = StringUtil.join(10302,
					requestID, accountID, "0");
			String msg2 = StringUtil.join(10302,
					requestID2, accountID, "1");
			send(msg);
			send(msg2);
			int result = waitForIntResult(requestID, timeoutMillis);
			int result2 = waitForIntResult(requestID2, timeoutMillis);
			// Combined by their sum: a sum of 0 gives 0 and any other sum gives 1. The stored
			// trade type is dropped only on 0, so after a nonzero result the account stays routed
			// as type '2'.
			int result3 = ((result + result2) == 0 ? 0 : 1);
			updateLogoutResult(accountID, result3);

			response.remove(requestID);
			response.remove(requestID2);
			if (0 == result3) {
				request.remove(accountID);
			}
			return result3;
		}
	}

	/************************************ 持仓查询 *************************************/
	/** 仓位查询(指定合约参数为空,查询全部) **/
	@Override
	public void queryPosition(String counterCode, String accountID,
			String contractCode, PosListener listener) {
		// Without an account or a listener nothing is sent.
		if ((accountID == null) || (listener == null))
			return;
		String requestID = nextRequestID();
		posListeners.put(requestID, listener);
		// Reply counter for this request, read by the position handlers. When two replies are
		// expected, they deliver only once it reaches 2.
		request.put(requestID, 0);
		String tradeType = (String) request.get(accountID);
		// A non-empty contract code selects one query by contract type, with the two-character
		// prefix stripped from the code and the exchange converted; other contract types send
		// nothing.
		if ((!("").equals(contractCode)) && (contractCode != null)) {
			if (!(contractCode == null || ("").equals(contractCode))) {
				Contract cont = Contract.valueOf(contractCode);
				String exchangeCode = Constants.convertSTPEToXSpeed(cont
						.getExchangeCode());
				ContractType contractType = cont.getContractType();
				// For type '2' the counter starts at 1 here because only one of the two queries is
				// sent, so a single finished reply lifts it to 2 and the list is delivered.
				if (tradeType.equals("2"))
					request.put(requestID, 1);
				if (contractType == ContractType.STOCK) {
					queryStockPosition(requestID, accountID, contractCode
							.substring(2, contractCode.length()), exchangeCode);
				} else if (contractType == ContractType.STOCKOPTIONS) {
					queryStockOptionsPosition(requestID, accountID, contractCode
							.substring(2, contractCode.length()), exchangeCode);
				}
			}
			return;
		} else {
			// With no contract, the stored trade type picks the stock query, the option query or
			// both. Both queries share one request ID and so one list in responseCache.
			if (tradeType.equals("0")) {
				queryStockPosition(requestID, accountID, contractCode, null);
			} else if (tradeType.equals("1")) {
				queryStockOptionsPosition(requestID, accountID, contractCode,
						null);
			} else {
				queryStockPosition(requestID, accountID, contractCode, null);
				queryStockOptionsPosition(requestID, accountID, contractCode,
						null);
			}
			return;
		}
	}

	/** 查询指定帐号的持仓 - 异步 **/
	@Override
	public void queryPosition(String counterCode, String accountID,
			PosListener listener) {
		// An empty contract code means all positions.
		this.queryPosition(counterCode, accountID, "", listener);
	};

	/** 查询指定帐号的持仓 **/
	@Override
	public List<Pos> queryPosition(String counterCode, String accountID) {
		if (accountID == null)
			return null;
		String tradeType = (String) request.get(accountID);
		List<Pos> list = null;
		String requestID = nextRequestID();
		// No listener is registered, so the position handlers put the finished list into response,
		// where waitObjectResult picks it up. A missing result becomes an empty list.
		request.put(requestID, 0);
		if (tradeType.equals("0")) {
			queryStockPosition(requestID, accountID, null, null);
		} else if (tradeType.equals("1")) {
			queryStockOptionsPosition(requestID, accountID, null, null);
		} else if (tradeType.equals("2")) {
			queryStockPosition(requestID, accountID, null, null);
			queryStockOptionsPosition(requestID, accountID, null, null);
		}
		list = (List<Pos>) waitObjectResult(requestID);
		if (list == null) {
			return new ArrayList<Pos>();
		}
		return list;
	}

	/** Stock仓位查询 **/
	private void queryStockPosition(String requestID, String accountID,
			String contractCode, String exchangeCode) {
		// Code 30004, with exchange and contract fields that are null for a full query; replies go
		// to processStockPosQueryMessage.
		String msg = join(30004, requestID, exchangeCode, accountID,
				contractCode, "1");
		send(msg);
	};

	/** SOP仓位查询 **/
	private void queryStockOptionsPosition(String requestID, String accountID,
			String contractCode, String exchangeCode) {
		// Code 40025; replies go to processSOPPosQueryMessage.
		String msg = join(40025, requestID, accountID, exchangeCode,
				contractCode);
		send(msg);
	}

	/************************************ 下单 *************************************/
	/** 下单 **/
	@Override
	public void order(Order order, OrderListener listener) {
		// Orders with no account or no listener are dropped silently. A non-positive volume, or a
		// local ID already in orders, throws.
		if ((order == null) || (order.getAccountID() == null) || (listener == null))
			return;
		if (order.getInputVol() <= 0) {
			throw new IllegalArgumentException("报单手数错误:" + order.getInputVol());
		}
		if (orders.containsKey(order.getLocalID())) {
			throw new IllegalArgumentException("报单已存在:" + order.getLocalID());
		}
		// Listener and context are stored before sending, so replies handled in messageReceived0
		// can find them by local ID.
		orderListeners.put(order.getLocalID(), listener);
		orders.put(order.getLocalID(), OrderContext.valueOf(order));
		Contract cont = Contract.valueOf(order.getContractCode());
		String exchangeCode = Constants.convertSTPEToXSpeed(cont
				.getExchangeCode());
		ContractType contractType = cont.getContractType();
		if (contractType == ContractType.STOCK) {
			orderStock(order, exchangeCode);
		} else if (contractType == ContractType.STOCKOPTIONS) {
			// Option orders record the option's trade code on the order. Contract types other than
			// stock and option send nothing, but the order stays registered.
			String actualContractCode = cont.getOption().getTradeCode();
			order.setActualContractCode(actualContractCode);
			orderSOP(order, exchangeCode);
		}
		return;
	};

	/** Stock下单 **/
	private void orderStock(Order order, String exchangeCode) {
		// Code 20001 in the stock order layout: direction and order type are converted through
		// Constants, the contract code loses its two-character prefix, and the last field is
		// empty.
		String requestId = nextRequestID();
		String contractCode = order.getContractCode();
		String msg = join(20001, requestId, order.getLocalID(), exchangeCode,
				order.getAccountID(), order.getInputPrice(), Constants
						.convertDirToXSpeed(order.getDirection()), order
						.getInputVol(), contractCode.substring(2, contractCode
						.length()), Constants.converOrderTypeToXSST(order
						.getOrderType()), order.getOrderAttribute(), "");
		send(msg);
	}

	/** SOP下单 **/
	private void orderSOP(Order order, String exchangeCode) {
		String requestId = nextRequestID();
		String contractCode = order.getContractCode();
		// Code 40001 option order: the OC type goes through convertStockOCTypeToXSpeed, while
		// order type and category are sent as their own values among the fixed '0' fields.
		String msg = join(40001, requestId, order.getLocalID(), order
				.getAccountID(), exchangeCode, contractCode.substring(2,
				contractCode.length()), "0", order.getInputVol(), order
				.getInputPrice(), Constants.convertDirToXSpeed(order
				.getDirection()), Constants.convertStockOCTypeToXSpeed(order
				.getOCType()), "0", order.getOrderType(), "0", order
				.getOrderCategory(), "0", "0", "0");
		send(msg);
	}

	/************************************ 撤单 *************************************/
	/** 撤单 **/
	@Override
	public void cancel(String localID) {
		// A cancel needs the order still in orders. It sends the exchange order number learned
		// from the order acknowledgement plus the local ID, with '0' for stock and '1' for any
		// other type. Results are handled by processStockOrderCancelResultMessage and
		// processSOPOrderCancelResultMessage.
		OrderContext order = orders.get(localID);
		if (order == null)
			log.warn("撤单未找到报单:" + localID);
		else {
			String requestId = nextRequestID();
			Contract cont = Contract.valueOf(order.getOrder().getContractCode());
			String msg = "";
			if (cont.getContractType() == ContractType.STOCK) {
				msg = join(20021, requestId, order.getOrder().getAccountID(),
						counterIDCache.get(localID), localID, "0");
			} else
				msg = join(20021, requestId, order.getOrder().getAccountID(),
						counterIDCache.get(localID), localID, "1");
			send(msg);
		}
	}

	/************************************ 查询资金账户 *************************************/
	/** 资金查询 **/
	@Override
	public void queryCapital(String accountID, CapitalListener listener) {
		// Type '1' accounts use the option capital code 40023; type '0', type '2' and an account
		// with no stored type use the stock code 30002. The listener is kept under the request ID
		// and removed by the handler after it fires.
		if (accountID == null || listener == null)
			return;
		String requestId = nextRequestID();
		capitalListeners.put(requestId, listener);
		String msg = null;
		if ("0".equals((String) request.get(accountID))) {
			msg = join(30002, requestId, accountID, "");
		} else if ("1".equals((String) request.get(accountID))) {
			msg = join(40023, requestId, accountID, "|");
		} else // 2
			msg = join(30002, requestId, accountID, "");
		send(msg);
	}

	@Override
	public Capital queryCapital(String accountID) {
		return this.queryCapital(accountID, DEFAULT_TIMEOUT_MILLIS);
	}

	/** 资金查询 **/
	@Override
	public Capital queryCapital(String accountID, long timeoutMillis) {
		// Same message choice as the listener form, but no listener is registered, so the handler
		// puts the Capital into response and this call returns it, or null on timeout.
		if (accountID == null)
			return null;
		String requestId = nextRequestID();
		String msg = null;
		if ("0".equals((String) request.get(accountID))) {
			msg = join(30002, requestId, accountID, "");
		} else if ("1".equals((String) request.get(accountID))) {
			msg = join(40023, requestId, accountID, "|");
		} else // 2
			msg = join(30002, requestId, accountID, "");
		send(msg);
		Capital capital = (Capital) waitObjectResult(requestId, timeoutMillis);
		return capital;
	}

	/************************************ 账户信息查询 *************************************/
	/** 账户信息查询 **/
	public Object queryAccountInfo(String accountID, long timeoutMillis) {
		// messageReceived0 stores the split fields of a 40021 reply under its field 1, so this
		// returns that String array, or null if none arrives in time.
		String requestID = nextRequestID();
		StringBuffer msg = new StringBuffer();
		msg.append(40021).append("|");
		msg.append(requestID).append("|");
		msg.append(accountID);

		send(msg.toString());
		return waitObjectResult(requestID, timeoutMillis);
	}

	/************************************ 股东信息查询 *************************************/
	/** 股东信息查询 **/
	public Object queryShareHolderInfo(String accountID, long timeoutMillis) {
		// Returns the raw split fields of a 40024 reply, matched by its field 1.
		String requestID = nextLocalID();
		StringBuffer msg = new StringBuffer();
		msg.append(40024).append("|");
		msg.append(requestID).append("|");
		msg.append(accountID);

		send(msg.toString());
		return waitObjectResult(requestID, timeoutMillis);
	}

	/************************************ 询价查询 *************************************/
	@Override
	public void queryEac(String accountID, String exchangeCode,
			EacListener listener) {
	}

	/************************************ 查询(相关)标的物 *************************************/
	/** 标的物查询（注意：此查询以交易所为单位） **/
	@Override
	public Set<Contract> queryStocks(String exchangeCode) {
		// Needs a logged-in account whose stored type is '0' or '2'; the first one the iterator
		// yields from loginSuccessAccounts is used.
		if (loginSuccessAccounts.isEmpty()) {
			log.warn("没有资金账户登录成功，无法查询股票:" + exchangeCode);
			return new TreeSet<Contract>();
		}
		Iterator<String> iterator = loginSuccessAccounts.iterator();
		boolean hasAccount = false;
		String accountID = "";
		while (iterator.hasNext()) {
			accountID = iterator.next();
			String tradeType = (String) request.get(accountID);
			if ("0".equals(tradeType) || "2".equals(tradeType)) {
				hasAccount = true;
				break;
			}
		}
		if (!hasAccount) {
			log.warn("没有资金账户登录成功，无法查询股票:" + exchangeCode);
			return new TreeSet<Contract>();
		}
		String requestId = nextRequestID();
		// 设置原始查询请求类型成功
		request.put(requestId, ContractType.STOCK);
		// The ContractType.STOCK entry stored under this request ID just above is what lets the
		// contract handlers accept the rows; rows with no such entry are logged and dropped.
		String msg = join(34102, requestId, accountID, "",
				QDM.convertSTPEToXSpeed(exchangeCode));
		send(msg);
		// Becomes an empty set when no final row arrives before the timeout.
		Set<Contract> contracts = (Set<Contract>) waitObjectResult(requestId,
				DEFAULT_TIMEOUT_MILLIS);
		if (contracts == null) {
			contracts = new TreeSet<Contract>();
		}
		return contracts;
	}

	/** 个股期权查询（注意：此查询以交易所为单位） **/
	@Override
	public Set<Option> queryStockOptions(String exchangeCode) {
		// Mirrors queryStocks, but for accounts of type '1' or '2'.
		if (loginSuccessAccounts.isEmpty()) {
			log.warn("没有资金账户登录成功，无法查询个股期权:" + exchangeCode);
			return new TreeSet<Option>();
		}
		Iterator<String> iterator = loginSuccessAccounts.iterator();
		boolean hasAccount = false;
		String accountID = "";
		while (iterator.hasNext()) {
			accountID = iterator.next();
			String tradeType = (String) request.get(accountID);
			if ("1".equals(tradeType) || "2".equals(tradeType)) {
				hasAccount = true;
				break;
			}
		}
		if (!hasAccount) {
			log.warn("没有资金账户登录成功，无法查询个股期权:" + exchangeCode);
			return new TreeSet<Option>();
		}
		String requestId = nextRequestID();
		// 设置原始查询请求类型成功
		request.put(requestId, ContractType.STOCKOPTIONS);
		// Code 38030 with the account and five empty fields; rows go to processContResultMessage,
		// and the finished set is returned as delivered.
		String msg = join(38030, requestId, accountID, "", "", "", "", "");
		send(msg);
		Set<Option> options = (Set<Option>) waitObjectResult(requestId, DEFAULT_TIMEOUT_MILLIS);
		return options;
	}

	/** 完成了网络层的数据解析（底层到ngstp API解析数据） **/
	@Override
	public void messageReceived0(String str) {
		// Every inbound line is logged before parsing.
		log.info(this + "，FromC:" + str);
		str = StringUtil.filterTail(str, "|");
		// The line passes through StringUtil.filterTail and is split on '|'. Field 0 is the
		// message code, and a blank code is ignored.
		String[] arr = str.split("\\|");
		if (StringUtil.isBlank(arr[0]))
			return;
		// Integer.parseInt throws on a non-numeric code, and the exception is left to the caller.
		switch (Integer.parseInt(arr[0])) {
		case 10002:
			processTradeConnectMessage(arr);
			break;
		case 65:
			processStockOrderStatusMessage(arr);
			break;
		case 64:
			processStockOrderDealMessage(arr);
			break;
		case 66:
			processStockOrderCancelResultMessage(arr);
			break;
		case 10301:
			processAccountLoginResultMessage(arr);
			break;
		case 10302:
			processAccountLogoutResultMessage(arr);
			break;
		// This code is accepted without storing anything in response.
		case 1000:
			break;
		// Account and shareholder info replies are stored raw under their request ID.
		case 40024:
		case 40021:
			response.put(arr[1], arr);
			break;
		case 30002:
			processStockCapitalDetailMessage(arr);
			break;
		case 40023:
			processSOPCapitalDetailMessage(arr);
			break;
		case 34101:
			processStockContResultMessage(arr);
			break;
		case 34102:
			processStockContMessage(arr);
			break;
		case 38030:
			processContResultMessage(arr);
			break;
		// Stock and option order acknowledgements share one handler, because both put the account,
		// local ID and exchange number in fields 2 to 4.
		case 20001:
			processOrderResponseMessage(arr);
			break;
		case 40001:
			processOrderResponseMessage(arr);
			break;
		case 30004:
			processStockPosQueryMessage(arr);
			break;
		case 40025:
			processSOPPosQueryMessage(arr);
			break;
		case 20021:
			processOrderCancelRspMessage(arr);
			break;
		case 40042:
			processSOPOrderCancelResultMessage(arr);
			break;
		case 40041:
			processSOPOrderStatusMessage(arr);
			break;
		case 40040:
			processSOPOrderDealMessage(arr);
			break;
		default:
			log.warn("C返回无效指令:" + str);
			break;
		}
	}

	/** 报单回报通知消息 **/
	private void processOrderResponseMessage(String[] arr) {
		// An acknowledgement whose last field is err becomes an order error; otherwise it reports
		// the order as TRIGGERED.
		if (error(arr)) {
			processOrderErrorMessage(arr);
		} else {
			OrderStatusResult result = new OrderStatusResult();
			result.setId(nextRequestID());
			result.setAccountID(arr[2]);
			// 由于本地报单ID为常整型，需要对其补全
			String localID = String.format("%018d", Long.parseLong(arr[3]));
			result.setLocalID(localID);
			// 交易所报单编号
			String orderSysID = arr[4];
			result.setOrderSysID(arr[4]);
			// Both ID maps are filled here: cancel reads counterIDCache, and the deal handlers
			// read localIDCache.
			counterIDCache.put(localID, orderSysID);
			// 缓存报单回执ID
			localIDCache.put(orderSysID, localID);
			// 报单状态
			result.setOrderStatus(OrderStatus.TRIGGERED);
			// Listener exceptions are caught and logged, so message processing continues after a
			// failing listener.
			if (containsOrderListener(result)) {
				try {
					OrderEvent event = new OrderEvent(this, result);
					orderListeners.get(result.getLocalID()).onOrderStatus(event);
				} catch (Throwable e) {
					log.error(null, e);
				}
			}
		}
	}

	/** 报单状态变化消息(Stock) **/
	private void processStockOrderStatusMessage(String[] arr) {
		if (error(arr)) {
			processOrderErrorMessage(arr);
		} else {
			// Field 1 holds the local ID; an empty or non-positive value skips the message.
			if (arr[1].equals("") || Integer.parseInt(arr[1]) <= 0)
				return;
			// 报单状态解析
			OrderStatusResult result = new OrderStatusResult();
			// 生成应答编码
			result.setId(nextRequestID());
			// 默认值为0，所以这里补齐18位
			String localID = String.format("%018d", Long.parseLong(arr[1]));
			result.setLocalID(localID);
			// 交易所报单编号
			result.setOrderSysID(arr[2]);
			result.setAccountID(arr[3]);
			result.setDirection(Constants.convertDirFromXSpeed(Integer
					.parseInt(arr[8])));
			// 报单状态处理
			if (arr[13].equals("2"))
				result.setOrderStatus(OrderStatus.PLACED);
			else if (arr[13].equals("1"))
				result.setOrderStatus(OrderStatus.ERROR);
			// At this point the status is PLACED for field 13 '2', ERROR for '1', and unset for
			// any other value.
			if (containsOrderListener(result)) {
				try {
					OrderEvent event = new OrderEvent(this, result);
					orderListeners.get(result.getLocalID()).onOrderStatus(event);
				} catch (Throwable e) {
					log.error(null, e);
				}
			}
		}
	}

	/** 报单状态变化消息(SOP) **/
	private void processSOPOrderStatusMessage(String[] arr) {
		if (error(arr)) {
			processOrderErrorMessage(arr);
		} else {
			if (arr[1].equals("") || Integer.parseInt(arr[1]) <= 0)
				return;
			// 报单状态解析
			OrderStatusResult result = new OrderStatusResult();
			// 生成应答编码
			result.setId(nextRequestID());
			// 默认值为0，所以这里补齐18位
			String localID = String.format("%018d", Long.parseLong(arr[1]));
			result.setLocalID(localID);
			result.setAccountID(arr[2]);
			// 交易所报单编号
			result.setOrderSysID(arr[9]);
			result.setDirection(Constants.convertDirFromXSpeed(Integer
					.parseInt(arr[10])));
			// 报单状态处理
			String operatorType = arr[arr.length - 1];
			if ("2".equals(operatorType))
				result.setOrderStatus(OrderStatus.ERROR);
			else if ("1".equals(operatorType))
				result.setOrderStatus(OrderStatus.PLACED);
			if (containsOrderListener(result)) {
				try {
					OrderEvent event = new OrderEvent(this, result);
					orderListeners.get(result.getLocalID()).onOrderStatus(event);
				} catch (Throwable e) {
					log.error(null, e);
				}
			}
		}
	}

	/** 成交回报(SOP) **/
	private void processSOPOrderDealMessage(String[] arr) {
		if (error(arr)) {
			processOrderErrorMessage(arr);
		} else {
			if (arr[1].equals("") || Integer.parseInt(arr[1]) <= 0)
				return;
			OrderDealResult result = new OrderDealResult();
			result.setId(nextRequestID());
			result.setAccountID(arr[2]);
			result.setContractCode(arr[4] + arr[5]);
			result.setOrderSysID(arr[8]);
			// Deal rows carry only the exchange order number, so the local ID comes from
			// localIDCache, which is filled when the order acknowledgement is processed.
			String localID = localIDCache.get(result.getOrderSysID());
			result.setDirection(Constants.convertDirFromXSpeed(Integer
					.parseInt(arr[9])));
			result.setLocalID(localID);
			result.setOCType(Constants
					.convertOCTypeFromXSpeed(Integer.parseInt(arr[10])));
			result.setDealPrice(Double.parseDouble(arr[12]));
			result.setDealVol(Integer.parseInt(arr[13]));
			// 成交号
			result.setDealID(arr[14]);
			OrderContext orderContext = orders.get(result.getLocalID());
			if (orderContext == null) {
				log.warn("撤单回报未找到对应报单信息:" + result.getLocalID());
				return;
			}
			// 设置成交后的报单状态信息
			orderContext.setDealVol(orderContext.getDealVol()
					+ result.getDealVol());
			// 判断报单是否完全成交还是部分成交
			if (orderContext.getOrder().getInputVol() == orderContext
					.getDealVol()) {
				// Volumes accumulate across deal rows. For an input of 10 with deals of 4 and then
				// 6, the order reports PARTIAL then FILLED, and only the filled case removes the
				// order's association.
				processOrderDealStatus0(result, OrderStatus.FILLED);
				removeOrderAssociation(result.getLocalID());
			} else {
				processOrderDealStatus0(result, OrderStatus.PARTIAL);
			}
		}
	}

	/** 成交回报(Stock) **/
	private void processStockOrderDealMessage(String[] arr) {
		if (error(arr)) {
			processOrderErrorMessage(arr);
		} else {
			if (arr[1].equals("") || Integer.parseInt(arr[1]) <= 0)
				return;
			OrderDealResult result = new OrderDealResult();
			result.setId(nextRequestID());
			result.setAccountID(arr[2]);
			// The contract code is field 4 followed by field 6; deal volume and price sit in
			// fields 17 and 18.
			result.setContractCode(arr[4] + arr[6]);
			result.setDealID(arr[9]);
			result.setOrderSysID(arr[12]);
			String localID = localIDCache.get(result.getOrderSysID());
			result.setLocalID(localID);
			result.setDirection(Constants.convertDirFromXSpeed(Integer
					.parseInt(arr[13])));
			result.setDealVol(Integer.parseInt(arr[17]));
			result.setDealPrice(Double.parseDouble(arr[18]));
			OrderContext orderContext = orders.get(result.getLocalID());
			if (orderContext == null) {
				log.warn("撤单回报未找到对应报单信息:" + result.getLocalID());
				return;
			}
			// Same accumulation and PARTIAL/FILLED choice as the option deal handler.
			orderContext.setDealVol(orderContext.getDealVol()
					+ result.getDealVol());
			if (orderContext.getOrder().getInputVol() == orderContext
					.getDealVol()) {
				processOrderDealStatus0(result, OrderStatus.FILLED);
				removeOrderAssociation(result.getLocalID());
			} else {
				processOrderDealStatus0(result, OrderStatus.PARTIAL);
			}
		}
	}

	/** 成交回报公共处理函数 **/
	private void processOrderDealStatus0(OrderDealResult result,
			OrderStatus status) {
		// A status result is built from the deal, so listeners get onOrderStatus before
		// onOrderDeal for every deal row.
		OrderStatusResult statusResult = new OrderStatusResult();
		statusResult.setId(nextRequestID());
		statusResult.setLocalID(result.getLocalID());
		statusResult.setAccountID(result.getAccountID());
		statusResult.setDirection(result.getDirection());
		statusResult.setOrderSysID(result.getOrderSysID());
		statusResult.setOrderStatus(status);
		if (containsOrderListener(result)) {
			try {
				OrderEvent event = new OrderEvent(this, result);
				OrderEvent event2 = new OrderEvent(this, statusResult);
				orderListeners.get(result.getLocalID())
						.onOrderStatus(event2);
				orderListeners.get(result.getLocalID()).onOrderDeal(event);
			} catch (Throwable e) {
				log.error(null, e);
			}
		}
	}

	/** 处理报单错误消息 **/
	private void processOrderErrorMessage(String[] arr) {
		// Error layout used for order, status, deal and cancel replies: account in field 3, error
		// ID in field 4, local ID in field 5 (padded to 18 digits), message in field 7.
		String accountID = arr[3];
		String errorID = arr[4];
		String localID = String.format("%018d", Long.parseLong(arr[5]));
		String errorMsg = arr[7];
		OrderErrorResult errorResult = new OrderErrorResult();
		errorResult.setId(nextRequestID());
		errorResult.setAccountID(accountID);
		errorResult.setErrorID(errorID);
		errorResult.setLocalID(localID);
		errorResult.setErrorMsg(errorMsg);
		if (containsOrderListener(errorResult)) {
			try {
				OrderEvent event = new OrderEvent(this, errorResult);
				orderListeners.get(errorResult.getLocalID()).onOrderError(event);
			} catch (Throwable e) {
				log.error(null, e);
			}
		}
	}

	/** 撤单响应(Stock) **/
	private void processOrderCancelRspMessage(String[] arr) {
		// Only an error reply is acted on; a successful cancel response does nothing here.
		if (error(arr))
			processOrderErrorMessage(arr);
	}

	/** 撤单结果状态(SOP) **/
	private void processSOPOrderCancelResultMessage(String[] arr) {
		// No err check here: rows with an empty or non-positive field 1 are ignored, and the local
		// ID is taken from field 2.
		if (!(arr[1].equals("") || Integer.parseInt(arr[1]) <= 0)) {
			OrderCancelResult result = new OrderCancelResult();
			result.setId(nextRequestID());
			// 默认值为0，所以这里补齐18位
			String localID = String.format("%018d", Long.parseLong(arr[2]));
			result.setLocalID(localID);
			result.setAccountID(arr[3]);
			// 获取报单对象
			OrderContext orderContext = orders.get(result.getLocalID());
			if (orderContext == null) {
				log.warn("撤单回报未找到对应报单信息:" + result.getLocalID());
				return;
			}
			// 未成交手数 = 总手数 - 已成交手数
			int remainderVol = orderContext.getOrder().getInputVol()
					- orderContext.getDealVol();
			// The remaining volume is derived locally: an input of 10 with 4 dealt gives 6.
			result.setRemainderVol(remainderVol);
			result.setDealVol(orderContext.getDealVol());
			// 发送撤单事件
			if (containsOrderListener(result)) {
				try {
					OrderEvent event = new OrderEvent(this, result);
					orderListeners.get(result.getLocalID()).onOrderCancel(event);
				} catch (Throwable e) {
					log.error(null, e);
				}
			}
			// The association is removed even when no listener is registered.
			removeOrderAssociation(result.getLocalID());
		}
	}

	/** 撤单结果状态(Stock) **/
	private void processStockOrderCancelResultMessage(String[] arr) {
		if (error(arr)) {
			processOrderErrorMessage(arr);
		} else {
			if (arr[1].equals("") || Integer.parseInt(arr[1]) <= 0)
				return;
			OrderCancelResult result = new OrderCancelResult();
			result.setId(nextRequestID());
			// 默认值为0，所以这里补齐18位
			String localID = String.format("%018d", Long.parseLong(arr[1]));
			result.setLocalID(localID);
			result.setAccountID(arr[2]);
			// 获取报单对象
			OrderContext orderContext = orders.get(result.getLocalID());
			if (orderContext == null) {
				log.warn("撤单回报未找到对应报单信息:" + result.getLocalID());
				return;
			}
			// Stock cancels take the remaining and dealt volumes from fields 8 and 9 rather than
			// from local totals.
			result.setRemainderVol(Integer.parseInt(arr[8]));
			result.setDealVol(Integer.parseInt(arr[9]));
			// 发送撤单事件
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
	}

	/** 交易通道连接回报，登录之前先执行该步骤 **/
	private void processTradeConnectMessage(String[] arr) {
		// Only a TRADE reply is logged; nothing is stored, so no caller waits on this message.
		if ("TRADE".equals(arr[1])) {
			log.info(this + "交易连接建立成功, 当前交易会话编号为: " + arr[2]);
		}
	}

	/** 账户登录结果 **/
	private void processAccountLoginResultMessage(String[] arr) {
		// Error replies: error IDs -888, -32 and -910301032 are turned into success, an error ID
		// of 0 becomes ID -2, and any other ID becomes a failed LoginResult with field 7 as its
		// text.
		if (error(arr)) {
			String requestId = arr[1];
			String errorID = arr[4];
			if ("-888".equals(errorID) || "-32".equals(errorID)
					|| "-910301032".equals(errorID)) {
				response.put(requestId, new LoginResult(
						0, "登录成功"));
			} else if (errorID.equals("0"))
				response.put(requestId,
						new LoginResult(-2,
								"错误号为0，与登录成功冲突"));
			else
				response.put(requestId, new LoginResult(Integer
						.parseInt(errorID), arr[7]));
		} else {
			// Success layout is code|requestId|skipped|status|message. The status is XORed with 1,
			// so '1' yields ID 0 (success) and '0' yields ID 1.
			int index = 1;
			String requestId = arr[index++];
			index++;
			// Msg:返回|Requestid|OrderNo|Status|
			response.put(requestId, new LoginResult(
					Integer.parseInt(arr[index++]) ^ 1, arr[index]));
		}
	}

	/** 账户退出结果 **/
	private void processAccountLogoutResultMessage(String[] arr) {
		// Every logout reply, error or not, stores 0 under field 1.
		String requestId = "";
		if (error(arr)) {
			requestId = arr[1];
			response.put(requestId, 0);
		} else {
			requestId = arr[1];
			response.put(requestId, 0);
		}
	}

	/** 处理期权合约查询结果通知 **/
	private void processContResultMessage(String[] arr) {
		// An error row finishes the query at once with an empty set.
		if (error(arr)) {
			response.put(arr[1], new LinkedHashSet<Option>());
			return;
		}
		String requestId = arr[1];
		ContractType queryType = (ContractType) request.get(requestId);
		if (queryType == null) {
			log.warn("未找到原始查询类型:" + requestId);
			return;
		}
		String optName = arr[6].trim();
		// The underlying's name is the part of field 6 before the first 购 or 沽.
		String stockName = arr[6].split("购|沽")[0];
		// 缓存期权合约
		String optCode = arr[3] + arr[4];
		String tradeCode = arr[5].trim();
		// The underlying code is field 3 plus the first six characters of field 7; the option code
		// is field 3 plus field 4.
		String stockCode = arr[3] + arr[7].substring(0, 6);
		double strikePrice = Double.parseDouble(arr[45]);

		int beginTradingDay = Integer.parseInt(arr[14]);
		int endTradingDay = Integer.parseInt(arr[15]);
		int exerciseDay = Integer.parseInt(arr[16]);
		int expireDay = Integer.parseInt(arr[17]);
		// 这里暂时写死
		double minMove = 0.001;
		// 缓存标的物合约
		ExtCategoryLoader.addStock(stockCode, stockName, minMove);
		// Both the underlying and the option are registered with ExtCategoryLoader before
		// Contract.valueOf looks the option up.
		ExtCategoryLoader.addStockOptions(optCode, tradeCode, optName,
				strikePrice, minMove, beginTradingDay, endTradingDay,
				exerciseDay, expireDay);
		Set<Option> result = (Set<Option>) responseCache.get(requestId);
		if (result == null) {
			result = new LinkedHashSet<Option>();
			responseCache.put(requestId, result);
		}
		Option option = Contract.valueOf(optCode).getOption();
		result.add(option);
		// Only a last field of '1' ends the query; the finished set then moves from responseCache
		// to response for queryStockOptions.
		String endFlag = arr[arr.length - 1];
		if (!end(endFlag))
			return;
		responseCache.remove(requestId);
		response.put(requestId, result);
	}

	/** 处理股票合约查询结果通知 **/
	private void processStockContMessage(String[] arr) {
		// Stock contract rows carry the request ID in field 2, unlike most replies, which use
		// field 1.
		String requestId = arr[2];
		if (error(arr)) {
			response.put(arr[2], new LinkedHashSet<Contract>());
			return;
		}
		ContractType queryType = (ContractType) request.get(requestId);
		if (queryType == null) {
			log.warn("未找到原始查询类型:" + requestId);
			return;
		}
		Set<Contract> result = (Set<Contract>) responseCache.get(requestId);
		if (result == null) {
			result = new LinkedHashSet<Contract>();
			responseCache.put(requestId, result);
		}
		// The code is field 6 plus field 7 and the name is field 14; each stock is registered with
		// a fixed tick of 0.01 before being added.
		String stockCode = arr[6] + arr[7];
		String stockName = arr[14];
		String endFlag = arr[arr.length - 1];
		// 这里暂时写死
		double minMove = 0.01;
		ExtCategoryLoader.addStock(stockCode, stockName, minMove);
		Contract cont = Contract.valueOf(stockCode);
		result.add(cont);
		if (!end(endFlag))
			return;
		responseCache.remove(requestId);
		response.put(requestId, result);
	}

	/** 处理股票合约查询结果 **/
	private void processStockContResultMessage(String[] arr) {
		// Same flow as processStockContMessage, but the code comes from fields 31 and 32 and the
		// name from field 39.
		String requestId = arr[2];
		if (error(arr)) {
			response.put(arr[2], new LinkedHashSet<Contract>());
			return;
		}
		ContractType queryType = (ContractType) request.get(requestId);
		if (queryType == null) {
			log.warn("未找到原始查询类型:" + requestId);
			return;
		}
		String stockCode = arr[31] + arr[32];
		String stockName = arr[39];
		// 这里暂时写死
		double minMove = 0.01;
		ExtCategoryLoader.addStock(stockCode, stockName, minMove);
		Set<Contract> result = (Set<Contract>) responseCache.get(requestId);
		if (result == null) {
			result = new LinkedHashSet<Contract>();
			responseCache.put(requestId, result);
		}
		Contract cont = Contract.valueOf(stockCode);
		result.add(cont);
		String endFlag = arr[arr.length - 1];
		if (!end(endFlag))
			return;
		responseCache.remove(requestId);
		response.put(requestId, result);
	}

	/** 处理资金查询结果 **/
	private void processStockCapitalDetailMessage(String[] arr) {
		String requestId = arr[1];
		Capital capital = new Capital();
		// On error the Capital keeps its default values and is still delivered.
		if (!error(arr)) {
			// 可用资金
			capital.setAvailableCapital(Double.parseDouble(arr[3]));
			// 已提取
			capital.setWithdraw(Double.parseDouble(arr[6]));
			// 资金账号
			capital.setAccountID(arr[8]);
			// 已占用保证金
			capital.setUsedMargin(Double.parseDouble(arr[9]));
		}
		// No listener means the synchronous queryCapital is waiting, so the result goes to
		// response; otherwise the listener fires once and is removed.
		CapitalListener v = capitalListeners.get(requestId);
		if (v == null) {
			response.put(requestId, capital);
			return;
		}
		try {
			CapitalEvent event = new CapitalEvent(this, capital);
			v.onCapital(event);
		} catch (Throwable e) {
			log.error(e);
		} finally {
			capitalListeners.remove(requestId);
		}

	}

	/** 处理资金查询结果 **/
	private void processSOPCapitalDetailMessage(String[] arr) {
		// Walks the fields with a running index: request ID in field 1, account in 2, withdrawn in
		// 5, available in 6 and used margin in 9; fields 3, 4, 7 and 8 are skipped.
		int index = 1;
		String requestId = arr[index++];
		Capital capital = new Capital();
		if (!error(arr)) {
			capital.setAccountID(arr[index++]);
			index++;
			index++;
			// 已提取
			capital.setWithdraw(Double.parseDouble(arr[index++]));
			// 可用资金
			capital.setAvailableCapital(Double.parseDouble(arr[index++]));
			index++;
			index++;
			capital.setUsedMargin(Double.parseDouble(arr[index++]));
		}
		CapitalListener v = capitalListeners.get(requestId);
		if (v == null) {
			response.put(requestId, capital);
			return;
		}
		try {
			CapitalEvent event = new CapitalEvent(this, capital);
			v.onCapital(event);
		} catch (Throwable e) {
			log.error(e);
		} finally {
			capitalListeners.remove(requestId);
		}
	}

	/** 仓位查询(Stock)回报 **/
	private void processStockPosQueryMessage(String[] arr) {
		String requestId = arr[1];
		String accountID = arr[2];
		// Stock and option rows for the same request ID append to one list.
		List<Pos> list = (List<Pos>) responseCache.get(requestId);
		if (list == null) {
			list = new ArrayList<Pos>();
			responseCache.put(requestId, list);
		}
		// An error, or an empty field 3, ends this reply without adding a row and bumps the
		// counter.
		if (error(arr) || "".equals(arr[3])) {
			int posEndFlag = ((Integer) request.get(requestId));
			posEndFlag++;
			request.put(requestId, posEndFlag);
		} else {
			Pos pos = new Pos();
			// Exchange comes from field 12 and the code from fields 12 and 15. Today's volume is
			// the total (field 19) minus yesterday's (field 14), e.g. 1000 - 600 = 400, and the
			// direction is fixed at 1.
			pos.setExchange(QDM.convertXSpeedToSTP(arr[12]));
			// 交易所证券代码
			pos.setContractCode(arr[12] + arr[15]);
			// 持股总数
			pos.setTotalVol(Integer.parseInt(arr[19]));
			// 昨仓
			pos.setYesterdayVol(Integer.parseInt(arr[14]));
			// 今仓
			pos.setTodayVol(pos.getTotalVol() - pos.getYesterdayVol());
			// 持仓成本价
			pos.setPosAvgPrice(Double.parseDouble(arr[37]));
			// 持仓浮动盈亏
			pos.setPosProfit(Double.parseDouble(arr[38]));
			// 持仓方向（粗略）使用1多仓
			pos.setDirection(1);
			// 占用保证金
			pos.setMargin(Double.parseDouble(arr[7]));
			list.add(pos);
			// Rows before the final one (last field not '1') only append to the list.
			String endFlag = arr[arr.length - 1];
			if (!end(endFlag))
				return;
			int posEndFlag = ((Integer) request.get(requestId));
			posEndFlag++;
			request.put(requestId, posEndFlag);
		}
		// Delivery check, keyed by the account in field 2: an account not of type '2' is delivered
		// now, and a type '2' account waits until the counter is 2. E.g. a full query on a '2'
		// account: stock finishes, counter 1, return; options finish, counter 2, the merged list
		// is delivered.
		if (!("2".equals((String) request.get(accountID)) && 2 != ((Integer) request
				.get(requestId)))) {
			responseCache.remove(requestId);
		} else {
			return;
		}
		// No listener means the list goes to response for the synchronous queryPosition; otherwise
		// the listener fires once and is removed.
		PosListener v = posListeners.get(requestId);
		if (v == null) {
			response.put(requestId, list);
			return;
		}
		try {
			PosEvent event = new PosEvent(this, list);
			v.onPos(event);
		} catch (Throwable e) {
			log.error(e);
		} finally {
			posListeners.remove(requestId);
		}
	}

	/** 仓位查询回报(SOP) **/
	private void processSOPPosQueryMessage(String[] arr) {
		String requestId = arr[1];
		String accountID = arr[2];
		List<Pos> list = (List<Pos>) responseCache.get(requestId);
		if (list == null) {
			list = new ArrayList<Pos>();
			responseCache.put(requestId, list);
		}
		if (error(arr) || "".equals(arr[3])) {
			int posEndFlag = ((Integer) request.get(requestId));
			posEndFlag++;
			request.put(requestId, posEndFlag);
		} else {
			Pos pos = new Pos();
			// Unlike the stock handler, the total is today's volume (field 18) plus yesterday's
			// (field 19), e.g. 3 + 5 = 8, and the direction is converted from field 8.
			pos.setExchange(QDM.convertXSpeedToSTP(arr[3]));
			// 交易所证券代码
			pos.setContractCode(arr[3] + arr[6]);
			// 持仓方向
			pos.setDirection(Constants.convertDirFromXSpeed(Integer.parseInt(arr[8])));
			// 今仓
			pos.setTodayVol(Integer.parseInt(arr[18]));
			// 昨仓
			pos.setYesterdayVol(Integer.parseInt(arr[19]));
			// 总仓位
			pos.setTotalVol(pos.getTodayVol() + pos.getYesterdayVol());
			// 保证金
			pos.setMargin(Double.parseDouble(arr[22]));
			// 持仓成本价
			pos.setPosAvgPrice(Double.parseDouble(arr[28]));
			// 持仓浮动盈亏
			pos.setPosProfit(Double.parseDouble(arr[35]));
			list.add(pos);
			String endFlag = arr[arr.length - 1];
			if (!end(endFlag))
				return;
			int posEndFlag = ((Integer) request.get(requestId));
			posEndFlag++;
			request.put(requestId, posEndFlag);
		}
		// Same delivery rule and counter check as the stock position handler.
		if (!("2".equals((String) request.get(accountID)) && 2 != ((Integer) request
				.get(requestId)))) {
			responseCache.remove(requestId);
		} else {
			return;
		}
		PosListener v = posListeners.get(requestId);
		if (v == null) {
			response.put(requestId, list);
			return;
		}
		try {
			PosEvent event = new PosEvent(this, list);
			v.onPos(event);
		} catch (Throwable e) {
			log.error(e);
		} finally {
			posListeners.remove(requestId);
		}
	}

	/** 是否结束 **/
	private static boolean end(String endFlag) {
		// Only the exact string '1' ends a multi-row reply.
		return "1".equals(endFlag);
	}

	/** 是否包含错误 **/
	private static boolean error(String[] arr) {
		// A reply is an error when its last field is err, in any letter case.
		return "err".equalsIgnoreCase(arr[arr.length - 1]);
	}

	/** 生成下一个请求ID **/
	private static String nextRequestID() {
		return ID.next();
	}

	/** 根据资金账号查找账号信息 **/
	private static Account findAccountByAccountID(String accountID) {
		// Linear scan over all accounts from the DAO; an unknown ID throws
		// IllegalArgumentException, which loginAccount does not catch.
		for (Account account : dao.findAccounts()) {
			if (accountID.equals(account.getAccountID()))
				return account;
		}
		throw new IllegalArgumentException("未找到对应账号对象:" + accountID);
	}
}
