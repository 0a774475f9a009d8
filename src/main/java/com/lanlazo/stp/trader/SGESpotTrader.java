/*
 * Trades on an exchange platform over three TCP channels. This object's own socket carries
 * length-framed XML requests for bank-number lookup, login, orders and cancels. qTrader carries
 * capital and position queries, and rTrader receives '#'-separated push reports of order status,
 * fills and cancels. Each request is tagged with a serial number in h_serial_no, and the reply is
 * matched back by it, either into the inherited response map for a caller waiting in
 * waitObjectResult or to a listener registered under the same key. loginAccount must run first for
 * an account, because every later request header reads the AccountArg it stores, and its
 * successful reply also logs the account into rTrader. Each reader loop calls disconnect and start
 * when its connection ends, and each connected channel runs a heartbeat thread every four seconds.
 */
package com.lanlazo.stp.trader;

import com.lanlazo.stp.AccountArg;
import com.lanlazo.stp.LoginResult;
import com.lanlazo.stp.entity.Contract;
import com.lanlazo.stp.entity.Option;
import com.lanlazo.stp.socket.Connector;
import com.lanlazo.stp.util.StringUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Element;

/**
 * Several maps are shared across the channels: orders and orderListeners are keyed by the local
 * order ID, request translates between that ID and the platform's order number, and responseCache
 * gathers multi-part replies until they are complete. Handlers run on the reader threads of all
 * three channels, so this shared state is touched from several threads.
 */
public class SGESpotTrader extends AbstractTrader {
	private static final long serialVersionUID = -7771589330612859921L;
	private static Log log = LogFactory.getLog(SGESpotTrader.class);
	private static String requestID = "0";
	/**
	 * Holds a reply that arrives in several parts until the last part is in, such as the growing
	 * position list for a 102002/102003 pair or the option set in processContResultMessage; the
	 * entry is removed when the result is handed over.
	 */
	private final Map<String, Object> responseCache = new ConcurrentHashMap<String, Object>();
	/**
	 * Serves two roles in one map. After an accepted order it maps the local ID to the platform's
	 * local_order_no and that number back to the local ID. For a position query it maps the
	 * request ID to an Integer count of the replies received so far.
	 */
	private final Map<String, Object> request = new ConcurrentHashMap<String, Object>();
	/**
	 * Maps each known contract code to "spot", "forward" or "defer"; findSGEExchTypeCode picks the
	 * exchange type from this category, and a code not listed here gets the empty type.
	 */
	private static Map<String, String> contractTypeCache;
	private Thread traderHBThread = null;

	/**
	 * Counts connection attempts in connect(); the count is handed to fireConnect and compared
	 * with MAX_CONNECT to decide whether to keep retrying.
	 */
	private long connectNum = 0;

	/**
	 * While true, connect() opens no socket and leaves its loop at once.
	 */
	private boolean stop;
	/**
	 * Byte stream over the trading socket, recreated by createWriter on every successful connect;
	 * send writes the encoded XML here.
	 */
	private DataOutputStream writer;
	private SGEQuerySocketConnector qTrader;
	private SGEDealRtnSocketConnector rTrader;

	// 建立合约类型与合约代码的映射
	static {
		if (null == contractTypeCache) {
			contractTypeCache = new HashMap<String, String>();
			// Keys must match the prod_code sent by order() exactly, including case and brackets,
			// e.g. "Au(T+D)".
			contractTypeCache.put("Au100g", "spot");
			contractTypeCache.put("Au99.99", "spot");
			contractTypeCache.put("Au99.95", "spot");
			contractTypeCache.put("Au50g", "spot");
			contractTypeCache.put("Pt99.95", "spot");
			contractTypeCache.put("Au(T+5)", "forward");
			contractTypeCache.put("Ag99.9", "forward");
			contractTypeCache.put("Au(T+D)", "defer");
			contractTypeCache.put("Au(T+N1)", "defer");
			contractTypeCache.put("Au(T+N2)", "defer");
			contractTypeCache.put("Ag(T+D)", "defer");
		}
	}

	public SGESpotTrader(String name, String platformCode) {
		super(name, platformCode);
	}

	public void queryEac(String accountID, String exchangeCode, EacListener listener) {
	}

	/**
	 * 平台连接成功后,定时往平台发送心跳报文
	 */
	public void fireConnect(long connectCount) {
		// Starts the heartbeat after the superclass handling. The 190201 message is built once
		// here with a single serial number, and the same XML text is resent on every beat.
		super.fireConnect(connectCount);
		final String requestId2 = nextRequestId("sgesn-");
		SGESpotHead head2 = new SGESpotHead("190201");
		final Element request2 = head2.getRequestEle();
		Element body2 = request2.addElement("body");
		body2.addElement("record");
		head2.setH_serial_no(requestId2);
		// 4 * 1000 gives 4000 milliseconds between beats.
		long timeInterval = 4 * 1000;
		// The loop has no exit condition. It ends only when fireDisconnect stops the thread or
		// when send throws, because only InterruptedException is caught.
		traderHBThread = new Thread(new Runnable() {
			public void run() {
				while (true) {
					try {
						// Sending before sleeping means the first beat goes out as soon as the
						// connection is up.
						send(request2.getDocument().asXML());
						Thread.sleep(timeInterval);
					} catch (InterruptedException e) {
						log.error(e.toString());
					}
				}
			}
		});
		traderHBThread.start();
	}

	/**
	 * 平台断开时停止发送心跳报文
	 */
	public void fireDisconnect() {
		super.fireDisconnect();
		// The thread reference is kept only so it can be stopped here; a later reconnect calls
		// fireConnect again, which replaces it with a fresh thread.
		if (null != traderHBThread) {
			traderHBThread.stop();
		}
	}

	/**
	 * Sends a 208801 request and waits, with DEFAULT_TIMEOUT_MILLIS as the limit, for
	 * processBankNoMessage to store the number under the same serial. A rejected request stores
	 * null. The entry is removed before returning so the map does not keep it.
	 */
	public String queryBankNO(String accountId) {
		final String requestId = nextRequestId("sgesn-");
		SGESpotHead head = new SGESpotHead("208801");
		head.setH_serial_no(requestId);
		head.setH_user_id(accountId);
		Element request = head.getRequestEle();
		Element body = request.addElement("body");
		body.addElement("record");
		send(request.getDocument().asXML());
		String bankNo = (String) waitObjectResult(requestId, DEFAULT_TIMEOUT_MILLIS);
		response.remove(requestId);
		return bankNo;
	}

	/**
	 * 使用用户名和password登录上海现货平台
	 * 
	 * @param accountID
	 * @param password
	 */
	public LoginResult loginAccount(String marketUrl, String brokerCode, String accountID, String password,
			boolean authRequired, String productName, String authCode, long timeoutMillis) {
		// 如果已经登陆，则不再进行登录
		if (isLogin(accountID)) {
			// An account already logged in gets a success result at once, and no message is sent
			// to the platform.
			log.info(accountID + "重复登陆，返回上一次登录结果:" + 0);
			return new LoginResult(0, "登录成功");
		}
		AccountArg accountArg = new AccountArg(marketUrl, null, brokerCode, accountID, password, authRequired,
				productName, authCode, timeoutMillis);
		// Stored before anything is sent, because processAccountLoginResultMessage looks this
		// entry up by h_user_id to record the branch ID and to read the password for the rTrader
		// login.
		accountArgs.put(accountID, accountArg);

		final String requestId = nextRequestId("sgesn-");
		SGESpotHead head = new SGESpotHead("800101");
		head.setH_serial_no(requestId);
		head.setH_user_id(accountID);
		// The bank number is fetched over the same channel before the login request goes out. It
		// goes into both the login header and the AccountArg that later order and query headers
		// read.
		String bankNo = queryBankNO(accountID);
		accountArg.setBankNo(bankNo);
		head.setH_bank_no(bankNo);
		Element request = head.getRequestEle();
		Element body = request.addElement("body");
		Element record = body.addElement("record");
		// The password is sent as MD5Util.encode of the given text, while login_ip and
		// login_server_code are sent as empty elements.
		record.addElement("user_pwd").addText(MD5Util.encode(password));
		record.addElement("login_ip").addText("");
		record.addElement("login_server_code").addText("");
		send(request.getDocument().asXML());

		// Three outcomes reach the caller. Id 0 means the platform accepted the login, and id 1
		// carries the platform's message when it refused. Id -1 means no result arrived before the
		// timeout, which also happens if handling the reply threw before it stored one.
		LoginResult result = (LoginResult) waitObjectResult(requestId, DEFAULT_TIMEOUT_MILLIS);
		if ((result == null)) {
			result = new LoginResult(-1, "登录超时");
		}
		// Records the result id for the account, whichever of the three outcomes it is.
		updateLoginResult(accountID, result.getId());
		response.remove(requestId);
		return result;
	}

	/**
	 * Only checks that loginAccount has seen the account, throwing IllegalArgumentException
	 * otherwise; no logout message is sent, and 0 is returned.
	 */
	public int logoutAccount(String accountID, long timeoutMillis) {
		AccountArg accountArg = accountArgs.get(accountID);
		if (accountArg == null) {
			throw new IllegalArgumentException("退出资金账户未找到url:" + accountID);
		}
		return 0;
	}

	/**
	 * 报单
	 * 
	 * @param order
	 * @param listener
	 */
	public void order(Order order, OrderListener listener) {
		// A null order, account or listener is ignored silently, whereas a volume of zero or less
		// throws.
		if (order == null || order.getAccountID() == null || listener == null) {
			return;
		}
		if (order.getInputVol() <= 0) {
			throw new IllegalArgumentException("报单手数错误:" + order.getInputVol());
		}
		// 本地委托号已存在
		if (orders.containsKey(null == request.get(order.getLocalID()) ? "" : request.get(order.getLocalID()))) {
			throw new IllegalArgumentException("报单已存在:" + order.getLocalID());
		}

		// 获取账号信息
		String accountID = order.getAccountID();
		SGESpotHead head = new SGESpotHead("400101");
		// The local ID doubles as the serial number, so the 400101 reply carries it back in
		// h_serial_no, and processOrderStatusMessage uses it directly as the key of orders and
		// orderListeners.
		head.setH_serial_no(order.getLocalID());
		head.setH_user_id(accountID);
		// Needs a prior loginAccount for this account: the bank number comes from queryBankNO, and
		// the branch ID is filled in only by a successful login reply.
		head.setH_bank_no(accountArgs.get(accountID).getBankNo());
		head.setH_branch_id(accountArgs.get(accountID).getBranchId());
		Element request = head.getRequestEle();
		Element body = request.addElement("body");
		Element record = body.addElement("record");
		record.addElement("prod_code").addText(order.getContractCode());
		// Direction and open/close type are passed as text; e.g. direction 1 with OCType 0 becomes
		// "1" and "0". An unsupported combination yields an empty exch_type element.
		record.addElement("exch_type").addText(
				findSGEExchTypeCode(order.getContractCode(), order.getDirection() + "", order.getOCType() + ""));
		record.addElement("entr_price").addText(order.getInputPrice() + "");
		record.addElement("entr_amount").addText(order.getInputVol() + "");
		// nextInt(1000000) gives 0..999999, the % 9000000 leaves that unchanged, and adding
		// 1000000 gives 1000000..1999999, which always has seven digits; e.g. 42 becomes 1000042.
		record.addElement("client_serial_no").addText(
				new Random().nextInt(1000000) % (9000000) + 1000000 + ""); // 第三方系统定单编号, 为7位正整数值，请用随机数或时间戳取值
		// 存储该方法的回调监听器
		orderListeners.put(order.getLocalID(), listener);
		// 存储该方法调用请报单的信息
		orders.put(order.getLocalID(), OrderContext.valueOf(order));
		// Sent only after the listener and context above are stored, so a reply handled on a
		// reader thread finds them.
		send(request.getDocument().asXML());
	}

	/**
	 * 根据合约类型来查找对应的SGEExchTypeCode
	 * 
	 * @param contractCode
	 *            ：合约代码，如 Au99.99
	 * @param direction
	 *            ：买卖方向，如1代表买入
	 * @param OCtype
	 *            ：开平仓类型，如0表示开仓
	 * @return ：对应的交易类型代码
	 */
	private String findSGEExchTypeCode(String contractCode, String direction, String OCtype) {
		// Spot contracts ignore OCtype: direction "1" buys and anything else sells. Forward
		// contracts are handled only for OCtype "0", giving BUY_OPEN_FORWARD for "1" and
		// SELL_CLOSE_FORWARD for "-1". Defer contracts combine direction "1" or "-1" with OCtype
		// "0" or "4"; e.g. "Au(T+D)", "-1", "4" gives SELL_CLOSE_DEFER. Every other case falls
		// through to "".
		if ("spot".equals(contractTypeCache.get(contractCode))) {
			if ("1".equals(direction)) {
				return SGESpotTradeOrderType.BUY_SPOT.getId();
			} else {
				return SGESpotTradeOrderType.SELL_SPOT.getId();
			}
		} else if ("forward".equals(contractTypeCache.get(contractCode))) {
			if ("0".equals(OCtype) && "1".equals(direction)) {
				return SGESpotTradeOrderType.BUY_OPEN_FORWARD.getId();
			} else if ("0".equals(OCtype) && "-1".equals(direction)) {
				return SGESpotTradeOrderType.SELL_CLOSE_FORWARD.getId();
			}
		} else if ("defer".equals(contractTypeCache.get(contractCode))) {
			if ("1".equals(direction) && "0".equals(OCtype)) {
				return SGESpotTradeOrderType.BUY_OPEN_DEFER.getId();
			} else if ("1".equals(direction) && "4".equals(OCtype)) {
				return SGESpotTradeOrderType.BUY_CLOSE_DEFER.getId();
			} else if ("-1".equals(direction) && "0".equals(OCtype)) {
				return SGESpotTradeOrderType.SELL_OPEN_DEFER.getId();
			} else if ("-1".equals(direction) && "4".equals(OCtype)) {
				return SGESpotTradeOrderType.SELL_CLOSE_DEFER.getId();
			}
		}
		return "";// 为空则 不支持该类型合约交易
	}

	/**
	 * 撤单
	 * 
	 * @param localID
	 */
	public void cancel(String localID) {
		// request maps both ways, so passing the platform's local_order_no here yields the local
		// ID under which orders stores the context. An ID with no mapping is looked up as "", and
		// the miss is only logged.
		OrderContext order = orders.get(null == request.get(localID) ? "" : request.get(localID));
		if (order == null) {
			log.warn("撤单未找到报单:" + localID);
			return;
		}
		// The cancel reuses the order's local ID as its serial, so processOrderCancelRspMessage
		// can find the order by h_serial_no if the platform refuses it.
		SGESpotHead head = new SGESpotHead("406101");
		head.setH_serial_no(order.getOrder().getLocalID());
		head.setH_user_id(order.getOrder().getAccountID());
		head.setH_bank_no(accountArgs.get(order.getOrder().getAccountID()).getBankNo());
		head.setH_branch_id(accountArgs.get(order.getOrder().getAccountID()).getBranchId());
		Element request = head.getRequestEle();
		Element body = request.addElement("body");
		Element record = body.addElement("record");
		// order_no is the platform order number that processOrderStatusExchangeMessage copies into
		// the context from the pushed orderNo field.
		record.addElement("order_no").addText(order.getOrderSysID());
		send(request.getDocument().asXML());
	}

	/**
	 * 查询推送持仓
	 * 
	 * @param accountID
	 * @param contractCode
	 *            合约代码
	 * @param listener
	 *            为null时不查询
	 */
	public void queryPosition(String counterCode, String accountID, String contractCode, PosListener listener) {
		// Without a listener, nothing is sent.
		if (listener == null) {
			return;
		}
		if (contractCode == null) {
			contractCode = "";
		}
		String requestId = nextRequestId("sgesn-");
		// Positions come from two requests, 102002 and 102003, sent with one shared serial number;
		// processPosQueryMessage merges both replies into one list.
		SGESpotHead head = new SGESpotHead("102002");
		SGESpotHead head2 = new SGESpotHead("102003");
		head.setH_serial_no(requestId);
		head2.setH_serial_no(requestId);
		head.setH_user_id(accountID);
		head2.setH_user_id(accountID);
		head.setH_bank_no(accountArgs.get(accountID).getBankNo());
		head2.setH_bank_no(accountArgs.get(accountID).getBankNo());
		head.setH_branch_id(accountArgs.get(accountID).getBranchId());
		head2.setH_branch_id(accountArgs.get(accountID).getBranchId());
		Element requestE = head.getRequestEle();
		Element requestE2 = head2.getRequestEle();
		Element body = requestE.addElement("body");
		Element body2 = requestE2.addElement("body");
		body.addElement("record");
		body2.addElement("record");
		// The listener and the reply counter of 0 must be in place before either request is sent,
		// because processPosQueryMessage reads the counter on each reply.
		posListeners.put(requestId, listener);
		request.put(requestId, 0);
		// Both requests go out on qTrader, so setqTrader must have been called and that channel
		// must be connected.
		qTrader.send(requestE.getDocument().asXML());
		qTrader.send(requestE2.getDocument().asXML());
	}

	/**
	 * 查询推送持仓
	 * 
	 * @param accountID
	 * @param listener
	 *            为null时不查询
	 */
	public void queryPosition(String counterCode, String accountID, PosListener listener) {
		// Same as the four-argument form with an empty contract code.
		queryPosition(counterCode, accountID, "", listener);
	}

	/**
	 * 查询请求持仓
	 * 
	 * @param accountID
	 * @return
	 */
	public List<Pos> queryPosition(String counterCode, String accountID) {
		// Sends the same two requests as the listener form. With no listener registered,
		// processPosQueryMessage puts the merged list into response, and waitObjectResult returns
		// it. A null account returns null without sending.
		if (accountID == null) {
			return null;
		}
		if (counterCode == null) {
			counterCode = "";
		}
		final String requestId = nextRequestId("sgesn-");
		SGESpotHead head = new SGESpotHead("102002");
		SGESpotHead head2 = new SGESpotHead("102003");
		head.setH_serial_no(requestId);
		head2.setH_serial_no(requestId);
		head.setH_user_id(accountID);
		head2.setH_user_id(accountID);
		head.setH_bank_no(accountArgs.get(accountID).getBankNo());
		head2.setH_bank_no(accountArgs.get(accountID).getBankNo());
		head.setH_branch_id(accountArgs.get(accountID).getBranchId());
		head2.setH_branch_id(accountArgs.get(accountID).getBranchId());
		Element requestE = head.getRequestEle();
		Element requestE2 = head2.getRequestEle();
		Element body = requestE.addElement("body");
		Element body2 = requestE2.addElement("body");
		body.addElement("record");
		body2.addElement("record");
		request.put(requestId, 0);
		qTrader.send(requestE.getDocument().asXML());
		qTrader.send(requestE2.getDocument().asXML());
		List<Pos> list = (List<Pos>) waitObjectResult(requestId);
		return list;
	}

	/**
	 * 查询推送客户资金
	 * 
	 * @param accountID
	 * @param listener
	 *            为null时不查询
	 */
	public void queryCapital(String accountID, CapitalListener listener) {
		// Sends a 102001 request on qTrader and registers the listener under its serial;
		// processCapitalDetailMessage delivers one CapitalEvent and then drops the listener.
		if (accountID == null || listener == null) {
			return;
		}
		final String requestId = nextRequestId("sgesn-");
		SGESpotHead head = new SGESpotHead("102001");
		head.setH_serial_no(requestId);
		head.setH_user_id(accountID);
		head.setH_bank_no(accountArgs.get(accountID).getBankNo());
		head.setH_branch_id(accountArgs.get(accountID).getBranchId());
		Element request = head.getRequestEle();
		Element body = request.addElement("body");
		body.addElement("record");
		capitalListeners.put(requestId, listener);
		qTrader.send(request.getDocument().asXML());
	}

	/**
	 * 查询请求客户资金
	 * 
	 * @param accountID
	 * @return
	 */
	public Capital queryCapital(String accountID) {
		return queryCapital(accountID, DEFAULT_TIMEOUT_MILLIS);
	}

	/**
	 * 查询请求客户资金
	 * 
	 * @param accountID
	 * @param timeoutMillis
	 * @return
	 */
	public Capital queryCapital(String accountID, long timeoutMillis) {
		// No listener is registered for this serial, so processCapitalDetailMessage stores the
		// Capital in response, and this method waits for it with timeoutMillis as the limit.
		if (accountID == null) {
			return null;
		}
		final String requestId = nextRequestId("sgesn-");
		SGESpotHead head = new SGESpotHead("102001");
		head.setH_serial_no(requestId);
		head.setH_user_id(accountID);
		head.setH_bank_no(accountArgs.get(accountID).getBankNo());
		head.setH_branch_id(accountArgs.get(accountID).getBranchId());
		Element request = head.getRequestEle();
		Element body = request.addElement("body");
		body.addElement("record");
		qTrader.send(request.getDocument().asXML());

		Capital v = (Capital) waitObjectResult(requestId, timeoutMillis);

		return v;
	}

	/**
	 * 查询现货合约
	 * 
	 * @param accountID
	 * @param contractCode
	 * @return
	 */
	public Set<Contract> querySpots(String accountID, String contractCode) {
		// Unlike the XML requests, this message is built with join and code 65 and tagged with the
		// prefix-free nextRequestId. It goes out on the trading channel, and the caller waits for
		// a set stored under that ID.
		if (accountID == null) {
			return null;
		}
		String requestId = nextRequestId();
		String msg = join(65, requestId, accountID, contractCode);

		send(msg);
		Set<Contract> cs = (Set<Contract>) waitObjectResult(requestId, DEFAULT_TIMEOUT_MILLIS);
		return cs;
	}

	/**
	 * 接收响应消息
	 */
	public void messageReceived(String message) {
		// Dispatches on h_exch_code: heartbeat replies are dropped, the four handled codes go to
		// their processors, and other codes are ignored. Any exception from parsing or from a
		// processor is caught and logged with one fixed text, so that message is lost and a
		// waiting caller times out.
		log.info(this + "，FromC:" + message);
		try {
			SGESpotHead head = SGESpotMsgUtil.createHeadFromXml(message);
			String type = head.getH_exch_code();
			if ("190201".equals(type)) {// 心跳处理
				return;
			} else if ("208801".equals(type)) {// 查询银行编号
				processBankNoMessage(message);
			} else if ("800101".equals(type)) {// 账户登录处理
				processAccountLoginResultMessage(message);
			} else if ("400101".equals(type)) {// 委托处理
				processOrderStatusMessage(message);
			} else if ("406101".equals(type)) {// 撤单处理
				processOrderCancelRspMessage(message);
			}
		} catch (Exception e) {
			log.error("报文xml解析错误");
		}
	}

	public void messageReceived0(String message) {

	}

	/**
	 * 查询银行编号处理
	 * 
	 * @param msgs
	 * @throws Exception
	 */
	private void processBankNoMessage(String msgs) throws Exception {
		// On a non-success code, null is stored, so queryBankNO returns null; otherwise the text
		// of the first body element is taken as the bank number.
		List<Element> elements = SGESpotMsgUtil.getHeadElements(msgs);
		Map<String, String> heads = rspHeadToMapField(elements);
		String requestId = heads.get("h_serial_no");
		String rspCode = heads.get("h_rsp_code");// 响应码
		String rspMsg = heads.get("h_rsp_msg");
		if (!SocketTraderConstants.RSPSUCCESSCODE.equals(rspCode)) {
			response.put(requestId, null);
			return;
		}
		Element bankNo = SGESpotMsgUtil.getBodyElements(msgs).get(0);
		log.info("FromC:银行编号 " + bankNo);
		response.put(requestId, bankNo.getText());
	}

	/**
	 * 响应回来的登录处理
	 * 
	 * @param msgs
	 * @throws Exception
	 */
	private void processAccountLoginResultMessage(String msgs) throws Exception {
		// A refused login stores LoginResult id 1 with the platform message. On success, the
		// branch_id body element is saved into the account's AccountArg. Then rTrader is sent a
		// '#'-separated key=value login built from that AccountArg, and only after that is id 0
		// stored. If that send throws, no result is stored, and loginAccount reports a timeout.
		List<Element> elements = SGESpotMsgUtil.getHeadElements(msgs);
		Map<String, String> heads = rspHeadToMapField(elements);
		String requestId = heads.get("h_serial_no");
		String rspCode = heads.get("h_rsp_code");// 响应码
		String rspMsg = heads.get("h_rsp_msg");
		String accountId = heads.get("h_user_id");
		LoginResult result = null;
		if (!SocketTraderConstants.RSPSUCCESSCODE.equals(rspCode)) {
			result = new LoginResult(1, rspMsg);
			response.put(requestId, result);
			return;
		}
		// 无异常，则保存BranchID信息
		List<Element> body = SGESpotMsgUtil.getBodyElements(msgs);
		for (Element element : body) {
			String elementName = element.getName();
			if ("branch_id".equals(elementName)) {
				// 保存BranchId信息
				AccountArg accountArg = accountArgs.get(accountId);
				if (null != accountArg) {
					accountArg.setBranchId(element.getText());
				}
			}
		}

		// 发送登录消息给rTrader
		String cmd = "term_type=05#" + "user_key=" + getRandomInt()// 序列号
				+ "#user_type=2#user_id=" + accountId
				+ "#user_pwd=" + accountArgs.get(accountId).getPassword() + "#branch_id="
				+ accountArgs.get(accountId).getBranchId() + "#lan_ip=172.16.16.238#";
		// The logged copy replaces every character of the password with '*', so a six-character
		// password shows as ******, and it ends after user_pwd; rTrader.send logs only this copy.
		String hidePassword = accountArgs.get(accountId).getPassword().replaceAll(".", "*");
		String cmdForDisplay = "term_type=05#" + "user_key="
				+ getRandomInt()// 序列号
				+ "#user_type=2#user_id=" + accountId
				+ "#user_pwd=" + hidePassword + "#";
		rTrader.send(cmd, cmdForDisplay);
		result = new LoginResult(0, rspMsg);
		response.put(requestId, result);
	}

	/**
	 * 产生随机整数（取绝对值）字符串
	 * 
	 * @return
	 */
	public static String getRandomInt() {
		// nextInt covers the whole int range, and negative values are negated, so -123 becomes
		// "123". -data overflows for Integer.MIN_VALUE, which comes back as "-2147483648".
		Random run = new Random();
		int data = run.nextInt(); // 获取随机数
		return data < 0 ? String.valueOf(-data) : String.valueOf(data);
	}

	/**
	 * 退出登录处理
	 * 
	 * @param arr
	 */
	private void processAccountLogoutResultMessage(String[] arr) {
		// arr[1] is the request ID, and the result stored for it is always 0.
		int index = 1;
		String requestId = arr[index++];
		response.put(requestId, 0);
	}

	/**
	 * 委托处理
	 * 
	 * @param msgs
	 * @throws Exception
	 */
	private void processOrderStatusMessage(String msgs) throws Exception {
		// Handles the 400101 reply, whose h_serial_no is the local ID. A refusal becomes an
		// OrderErrorResult for the order listener, with HJ9999 or the empty-type message reported
		// as an unsupported contract. An acceptance carries the platform's local_order_no, which
		// is stored in request in both directions so later rTrader reports can be translated back.
		// A TRIGGERED status is then sent to the listener.
		List<Element> elements = SGESpotMsgUtil.getHeadElements(msgs);
		Map<String, String> heads = rspHeadToMapField(elements);
		String requestId = heads.get("h_serial_no");
		String rspCode = heads.get("h_rsp_code");// 响应码
		String rspMsg = heads.get("h_rsp_msg");
		String accountId = heads.get("h_user_id");
		if (!SocketTraderConstants.RSPSUCCESSCODE.equals(rspCode)) {
			OrderErrorResult errorResult = new OrderErrorResult();
			errorResult.setId(nextResultId());
			errorResult.setAccountID(accountId);
			errorResult.setErrorID(rspCode);
			errorResult.setLocalID(requestId);
			errorResult.setErrorMsg(rspMsg);
			// 当rspCode="HJ9999"或rspMsg="交易类型不能为空"时，视为"不支持交易的合约"
			if ("HJ9999".equals(rspCode) || "交易类型不能为空".equals(rspMsg)) {
				errorResult.setErrorMsg("不支持交易的合约");
			}
			// orders must hold the context for this local ID, which order() stores before sending.
			errorResult.setDirection(orders.get(requestId).getOrder().getDirection());
			if (containsOrderListener(errorResult)) {
				try {
					OrderEvent event = new OrderEvent(this, errorResult);
					orderListeners.get(errorResult.getLocalID()).onOrderError(event);
				} catch (Throwable e) {
					log.error(null, e);
				}
			}
			return;
		} else {
			OrderContext orderContext = orders.get(requestId);
			OrderListener listener = orderListeners.get(requestId);
			List<Element> body = SGESpotMsgUtil.getBodyElements(msgs);
			OrderStatusResult result = new OrderStatusResult();
			for (Element element : body) {
				String elementName = element.getName();
				if ("local_order_no".equals(elementName)) {// 获取到orderSysID
					String localID = element.getText();
					Order order = orderContext.getOrder();
					// Both directions are stored because rTrader reports name the platform number
					// and need the local ID, while cancel() and order() look up from the other
					// side.
					request.put(localID, requestId);
					request.put(requestId, localID);
					result.setLocalID(requestId);
					result.setAccountID(accountId);
					result.setOrderSysID(localID);
					result.setDirection(order.getDirection());
					result.setOrderStatus(OrderStatus.TRIGGERED);
					if (containsOrderListener(result)) {
						try {
							OrderEvent event = new OrderEvent(this, result);
							orderListeners.get(result.getLocalID()).onOrderStatus(event);
							// After the first local_order_no element has reached the listener, the
							// remaining body elements are not examined.
							return;
						} catch (Throwable e) {
							log.error(null, e);
						}
					}
				}
			}
		}
	}

	/**
	 * 状态返回
	 * 
	 * @param values
	 */
	private void processOrderStatusExchangeMessage(Map<String, String> values) {
		// Translates an rTrader order report. localOrderNo is the platform number, mapped back to
		// the local ID through request. Status letters map c to FILLED, d or s to CANCELED, o to
		// PLACED and p to PARTIAL; a missing or empty status becomes ERROR, and any other letter
		// leaves the status null. For example, status "p" with buyOrSell "s" gives PARTIAL with
		// direction -1.
		String localID = values.get("localOrderNo");// orderSysID
		String sysID = values.get("orderNo");// orderNo
		OrderStatusResult result = new OrderStatusResult();
		result.setId(nextResultId());
		result.setLocalID((String) request.get(localID));
		result.setOrderSysID(sysID);
		result.setDirection("b".equals(values.get("buyOrSell")) ? 1 : -1);
		OrderStatus status = null;
		String statusID = values.get("status");
		// Saves the platform orderNo into the context, which cancel() later sends as order_no.
		// This step needs the request mapping set by processOrderStatusMessage, and it runs before
		// any listener call.
		orders.get(request.get(localID)).setOrderSysID(sysID);
		if ("c".equals(statusID)) {
			status = OrderStatus.FILLED;
		} else if ("d".equals(statusID) || "s".equals(statusID)) {
			status = OrderStatus.CANCELED;
		} else if ("o".equals(statusID)) {
			status = OrderStatus.PLACED;
		} else if ("p".equals(statusID)) {
			status = OrderStatus.PARTIAL;
		}
		if (statusID == null || "".equals(statusID)) {
			log.warn("报单" + result.getLocalID() + "委托状态:" + OrderStatus.ERROR.getName());
			status = OrderStatus.ERROR;
		}
		result.setOrderStatus(status);
		if (containsOrderListener(result)) {
			try {
				OrderEvent event = new OrderEvent(this, result);
				orderListeners.get(result.getLocalID()).onOrderStatus(event);
			} catch (Throwable e) {
				log.error(null, e);
			}
		}
	}

	/**
	 * 成交返回
	 * 
	 * @param values
	 */
	private void processOrderDealMessage(Map<String, String> values) {
		// Turns an rTrader fill into an OrderDealResult and adds its volume to the context's
		// running total. Each fill first emits a status: FILLED when the total equals the order
		// volume, PARTIAL otherwise. E.g. an order of 10 filled by 4 and then 6 gives PARTIAL at
		// total 4 and FILLED at total 10. offSetFlag "0" becomes OCType 0, and any other value
		// becomes 4.
		OrderDealResult result = new OrderDealResult();
		result.setId(nextResultId());
		// localOrderNo holds the platform number; request maps it back to the local ID that keys
		// orders and the listeners.
		result.setLocalID((String) request.get(values.get("localOrderNo")));
		result.setDealID(values.get("matchNo"));
		result.setContractCode(values.get("instID"));
		result.setDirection("b".equals(values.get("buyOrSell")) ? 1 : -1);
		result.setOCType("0".equals(values.get("offSetFlag")) ? 0 : 4);
		// price and volume are parsed directly, so a missing field throws before any event is
		// sent.
		result.setDealPrice(Double.parseDouble(values.get("price")));
		result.setDealVol(Integer.parseInt(values.get("volume")));
		result.setOrderSysID(values.get("orderNo"));
		OrderContext orderContext = orders.get(result.getLocalID());
		orderContext.setDealVol(orderContext.getDealVol() + result.getDealVol());
		/**
		 * 在每个成交流水后添加一条状态流水信息
		 */
		if (orderContext.getOrder().getInputVol() == orderContext.getDealVol()) {// 如果全部成交
			processOrderStatus0(result.getLocalID(), result.getOrderSysID(), OrderStatus.FILLED.getId(),
					result.getDirection());
		} else {// 部分成交
			processOrderStatus0(result.getLocalID(), result.getOrderSysID(), OrderStatus.PARTIAL.getId(),
					result.getDirection());
		}
		// The deal event follows the status event for the same fill. The association is removed
		// only after onOrderDeal returns normally for the fill that completes the volume.
		OrderEvent event = new OrderEvent(this, result);
		if (containsOrderListener(result)) {
			try {
				orderListeners.get(result.getLocalID()).onOrderDeal(event);
				if (orderContext.getOrder().getInputVol() == orderContext.getDealVol()) {
					removeOrderAssociation(result.getLocalID());
				}
			} catch (Throwable e) {
				log.error(null, e);
			}
		}
	}

	/**
	 * 处理订单状态
	 * 
	 * @param localID
	 * @param sysID
	 * @param statusID
	 * @param direction
	 */
	private void processOrderStatus0(String localID, String sysID, String statusID, int direction) {
		// Sends a status built from the given values; an unknown statusID is logged and sent as
		// TRIGGERED.
		OrderStatusResult result = new OrderStatusResult();
		result.setId(nextResultId());
		result.setLocalID(localID);
		trySetLocalID2Empty(result);
		result.setOrderSysID(sysID);
		result.setDirection(direction);
		OrderStatus status = OrderStatus.valueOfId(statusID);
		if (status == null) {
			log.warn("报单" + result.getLocalID() + "委托状态:" + statusID);
			status = OrderStatus.TRIGGERED;
		}
		result.setOrderStatus(status);
		if (containsOrderListener(result)) {
			try {
				OrderEvent event = new OrderEvent(this, result);
				orderListeners.get(result.getLocalID()).onOrderStatus(event);
			} catch (Throwable e) {
				log.error(null, e);
			}
		}
	}

	/**
	 * 报单错误返回
	 * 
	 * @param arr
	 */
	private void processOrderErrorMessage(String[] arr) {
		// Reads an array message: arr[1] is the account, arr[2] the numeric order ID, arr[3] the
		// error code and arr[4] the text. The order ID is zero-padded to 18 digits, so "123"
		// becomes "000000000000000123", and a non-numeric ID throws NumberFormatException. Without
		// a stored context, the direction is left unset.
		String accountID = arr[1];
		String localID = String.format("%018d", Long.parseLong(arr[2]));
		String errorID = arr[3];
		String errorMsg = arr[4];

		OrderErrorResult errorResult = new OrderErrorResult();
		errorResult.setId(nextResultId());
		errorResult.setAccountID(accountID);
		errorResult.setErrorID(errorID);
		errorResult.setLocalID(localID);
		errorResult.setErrorMsg(errorMsg);
		OrderContext orderContext = orders.get(localID);
		if (orderContext != null) {
			errorResult.setDirection(orderContext.getOrder().getDirection());
		}
		if (containsOrderListener(errorResult)) {
			try {
				OrderEvent event = new OrderEvent(this, errorResult);
				orderListeners.get(errorResult.getLocalID()).onOrderError(event);
			} catch (Throwable e) {
				log.error(null, e);
			}
		}
	}

	/**
	 * 收到请求响应撤销报单，当rspCode不为HJ0000则推送错误信息
	 * 
	 * @param msgs
	 */
	private void processOrderCancelRspMessage(String msgs) throws Exception {
		// Only a refused cancel produces an event here: an OrderErrorResult keyed by the serial,
		// which is the local ID. An accepted cancel produces nothing in this method; cancel
		// results are handled by processOrderCancelResultMessage on the rTrader channel.
		List<Element> elements = SGESpotMsgUtil.getHeadElements(msgs);
		Map<String, String> heads = rspHeadToMapField(elements);
		String localID = heads.get("h_serial_no");
		String rspCode = heads.get("h_rsp_code");// 响应码
		String rspMsg = heads.get("h_rsp_msg");
		String accountId = heads.get("h_user_id");
		if (!SocketTraderConstants.RSPSUCCESSCODE.equals(rspCode)) {
			OrderErrorResult errorResult = new OrderErrorResult();
			errorResult.setId(nextResultId());
			errorResult.setAccountID(accountId);
			errorResult.setErrorID(rspCode);
			errorResult.setLocalID(localID);
			errorResult.setErrorMsg(rspMsg);
			OrderContext orderContext = orders.get(localID);
			if (orderContext != null) {
				errorResult.setDirection(orderContext.getOrder().getDirection());
			}
			if (containsOrderListener(errorResult)) {
				try {
					OrderEvent event = new OrderEvent(this, errorResult);
					orderListeners.get(errorResult.getLocalID()).onOrderError(event);
				} catch (Throwable e) {
					log.error(null, e);
				}
			}
			return;
		}
	}

	/**
	 * 撤单回报
	 * 
	 * @param values
	 */
	private void processOrderCancelResultMessage(Map<String, String> values) {
		// Builds an OrderCancelResult from an rTrader cancel report. The filled volume is the
		// order volume minus remainAmount, e.g. 10 - 6 = 4. It is compared with the context total,
		// which is expected to be doubled when isEac() is true (8 in that example), and a mismatch
		// is only logged. The association is removed whether or not a listener exists.
		OrderCancelResult result = new OrderCancelResult();
		result.setId(nextResultId());
		result.setLocalID(values.get("localOrderNo"));
		OrderContext orderContext = orders.get(result.getLocalID());
		if (orderContext == null) {
			log.warn("撤单回报未找到对应报单信息:" + result.getLocalID());
			return;
		}
		result.setDirection(orderContext.getOrder().getDirection());
		result.setRemainderVol(Integer.parseInt(values.get("remainAmount")));
		result.setDealVol(orderContext.getOrder().getInputVol() - result.getRemainderVol());
		int dealFactor = orderContext.isEac() ? 2 : 1;
		if (orderContext.getDealVol() != result.getDealVol() * dealFactor) {
			log.error("撤单回报异常:" + orderContext.getOrder().getLocalID() + "(context.dealVol="
					+ orderContext.getDealVol() + ", " + "result.dealVol=" + result.getDealVol() + ")");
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
	 * 资金查询响应处理
	 * 
	 * @param msgs
	 */
	private void processCapitalDetailMessage(String msgs) throws Exception {
		// Fills a Capital from the body fields of the 102001 reply: account, available,
		// withdrawable, margin, fee and floating profit. A refused query still yields an empty
		// Capital. If a listener is registered for the serial, the event goes there and the
		// listener is removed in finally even if it threw; otherwise the Capital is stored in
		// response for a waiting caller.
		List<Element> elements = SGESpotMsgUtil.getHeadElements(msgs);
		Map<String, String> heads = rspHeadToMapField(elements);
		String requestId = heads.get("h_serial_no");
		String rspCode = heads.get("h_rsp_code");// 响应码
		String rspMsg = heads.get("h_rsp_msg");
		String accountId = heads.get("h_user_id");
		Capital capital = new Capital();
		if (SocketTraderConstants.RSPSUCCESSCODE.equals(rspCode)) {
			List<Element> body = SGESpotMsgUtil.getBodyElements(msgs);
			for (Element element : body) {
				String elementName = element.getName();
				if ("user_id".equals(elementName)) {// 获取到账户
					capital.setAccountID(element.getText());
				} else if ("curr_can_use".equals(elementName)) {// 获取到可用资金
					// Values are parsed with Double.parseDouble, so a non-numeric field aborts the
					// whole message through the exception caught in messageReceived.
					capital.setAvailableCapital(Double.parseDouble(element.getText()));
				} else if ("curr_can_get".equals(elementName)) {// 可取资金
					capital.setWithdraw(Double.parseDouble(element.getText()));
				} else if ("posi_margin".equals(elementName)) {// 占用保证金
					capital.setUsedMargin(Double.parseDouble(element.getText()));
				} else if ("exch_fare".equals(elementName)) {// 手续费
					capital.setFee(Double.parseDouble(element.getText()));
				} else if ("float_surplus".equals(elementName)) {// 浮盈
					capital.setHoldProfit(Double.parseDouble(element.getText()));
				}
			}
		}
		CapitalListener v = capitalListeners.get(requestId);
		if (v == null) {
			response.put(requestId, capital);
		} else {
			try {
				CapitalEvent event = new CapitalEvent(this, capital);
				v.onCapital(event);
			} catch (Throwable e) {
				log.error(e);
			} finally {
				capitalListeners.remove(requestId);
			}
		}
	}

	/**
	 * 持仓查询响应处理，102002与102003两个响应都收到后再返回结果
	 * 
	 * @param msgs
	 */
	public void processPosQueryMessage(String msgs) throws Exception {
		// Merges the 102002 and 102003 replies that share one serial. 102002 records add one buy
		// Pos per known variety_id, named from SGESpotTradeOrderType; 102003 records add a buy Pos
		// and a sell Pos per prod_code. The counter in request counts replies, refused ones
		// included, and only the second reply hands the list on, to the listener or to response.
		List<Element> elements = SGESpotMsgUtil.getHeadElements(msgs);
		Map<String, String> heads = rspHeadToMapField(elements);
		String functionNo = heads.get("h_exch_code");// 功能号
		String requestId = heads.get("h_serial_no");
		String rspCode = heads.get("h_rsp_code");// 响应码
		String rspMsg = heads.get("h_rsp_msg");
		String accountId = heads.get("h_user_id");
		// The list is shared through responseCache across the two replies, whichever of them
		// arrives first.
		List<Pos> list = (List<Pos>) responseCache.get(requestId);
		if (list == null) {
			list = new ArrayList<Pos>();
			responseCache.put(requestId, list);
		}
		if (SocketTraderConstants.RSPSUCCESSCODE.equals(rspCode)) {
			if ("102002".equals(functionNo)) {// 102002 代表买持仓数量
				List<Element> records = SGESpotMsgUtil.getRecordElements(msgs);
				if (null != records && !records.isEmpty()) {
					for (Element record : records) {
						List<Element> subFields = record.elements();
						Map<String, String> fields = new HashMap<String, String>();
						Pos buy = new Pos();
						Pos sell = new Pos();
						buy.setDirection(1);// 买持仓方向为1（不设置的话为0）
						sell.setDirection(-1);// 卖持仓方向为-1（不设置的话为0）
						for (Element field : subFields) {
							fields.put(field.getName(), field.getText());
						}
						// A variety_id with no matching SGESpotTradeOrderType skips that record.
						if (null == SGESpotTradeOrderType.valueOfById(fields.get("variety_id"))) {
							continue;// 遇到未知品种则不处理
						}
						buy.setContractCode(SGESpotTradeOrderType.valueOfById(fields.get("variety_id")).getName());
						buy.setTotalVol(Integer.parseInt(fields.get("curr_amt")));// 持仓总量
						buy.setPosAvgPrice(Double.parseDouble(fields.get("storage_price")));// 持仓均价
						buy.setExchange("SGE");
						list.add(buy);
					}
				}
			} else if ("102003".equals(functionNo)) {// 102003 代表双向持仓数量
				List<Element> records = SGESpotMsgUtil.getRecordElements(msgs);
				if (null != records && !records.isEmpty()) {
					for (Element record : records) {
						List<Element> subFields = record.elements();
						Map<String, String> fields = new HashMap<String, String>();
						Pos buy = new Pos();
						Pos sell = new Pos();
						buy.setDirection(1);// 买持仓方向为1（不设置的话为0）
						sell.setDirection(-1);// 卖持仓方向为-1（不设置的话为0）
						for (Element field : subFields) {
							fields.put(field.getName(), field.getText());
						}
						buy.setContractCode(fields.get("prod_code"));// 合约代码
						buy.setExchange("SGE");
						sell.setExchange("SGE");
						sell.setContractCode(fields.get("prod_code"));// 合约代码

						buy.setTotalVol(Integer.parseInt(fields.get("long_amt")));// 买持仓总量
						sell.setTotalVol(Integer.parseInt(fields.get("short_amt")));// 卖持仓总量

						buy.setTodayVol(Integer.parseInt(fields.get("day_open_long")));// 当日买开仓量
						sell.setTodayVol(Integer.parseInt(fields.get("day_open_short")));// 当日卖开仓量

						buy.setCloseUpperLimitVol(Integer.parseInt(fields.get("can_use_long")));// 多头可平仓量
						sell.setCloseUpperLimitVol(Integer.parseInt(fields.get("can_use_short")));// 空头可平仓量

						buy.setMargin(Double.parseDouble(fields.get("long_margin")));// 买持仓保证金
						sell.setMargin(Double.parseDouble(fields.get("short_margin")));// 卖持仓保证金

						buy.setPosAvgPrice(Double.parseDouble(fields.get("long_posi_price")));// 买持仓均价
						sell.setPosAvgPrice(Double.parseDouble(fields.get("short_posi_price")));// 卖持仓均价
						list.add(buy);
						list.add(sell);
					}
				}
			}
		}
		// 计数已收到的响应，两个查询都返回后才继续
		int posEndFlag = (int) request.get(requestId);
		posEndFlag++;
		request.put(requestId, posEndFlag);
		if (2 != (int) request.get(requestId)) {
			return;
		}
		responseCache.remove(requestId);
		// 已经成功接收查询指令发送过来的数据，后续可以进行数据的推送
		request.remove(requestId);
		// Either delivery ends the query: the listener is removed in finally, and a synchronous
		// caller finds the list in response.
		PosListener v = posListeners.get(requestId);
		if (v == null) {
			response.put(requestId, list);
		} else {
			try {
				PosEvent event = new PosEvent(this, list);
				v.onPos(event);
			} catch (Throwable e) {
				log.error(e);
			} finally {
				posListeners.remove(requestId);
			}
		}
	}

	/**
	 * arr[1] is the request ID. The set in responseCache is created on the first part, and only a
	 * part whose last field is "1" moves it into response and clears the cache entry.
	 */
	public void processContResultMessage(String[] arr) {
		String requestId = arr[1];
		String exchangeCode = arr[2];
		String contractCode = arr[3];
		String marketCode = arr[5];
		Set<Option> result = (Set<Option>) responseCache.get(requestId);
		if (result == null) {
			result = new LinkedHashSet<Option>();
			responseCache.put(requestId, result);
		}

		String endFlag = arr[arr.length - 1];
		if (!end(endFlag)) {
			return;
		}
		responseCache.remove(requestId);
		response.put(requestId, result);
	}

	/**
	 * True when the last field is "err" in any letter case.
	 */
	private static boolean error(String[] arr) {
		return "err".equalsIgnoreCase(arr[arr.length - 1]);
	}

	/**
	 * "1" marks the last part of a multi-part reply; any other value, "0" included, means more
	 * parts follow.
	 */
	private static boolean end(String endFlag) {
		return "1".equals(endFlag);
	}

	/**
	 * Returns "01" when the whole code is letters, digits, an optional dot, digits and an optional
	 * g, and "10" otherwise. "Au99.99" and "Au100g" match, while "Au(T+D)" does not. Because the
	 * digits-dot-digits part needs at least two digits, "Au9" does not match either.
	 */
	private String getMarketCodeByCont(String contractCode) {
		Pattern spot_pattern = Pattern.compile("^([A-Za-z]+\\d+\\.?\\d+[g]?)$");
		Matcher matcher = spot_pattern.matcher(contractCode);
		if (matcher.find()) {
			return "01";
		}
		return "10";
	}

	/**
	 * Loops until a connection exists, stop is set or the attempts run out. Each attempt first
	 * tears down leftovers with disconnect, then opens the socket, builds the writer, sets connect
	 * and starts the heartbeat through fireConnect. A failure sleeps SLEEP_BEFORE_CONNECT and
	 * retries while connectNum is below MAX_CONNECT. synchronized keeps two callers from opening
	 * sockets at the same time.
	 */
	public synchronized void connect() {
		while (true) {
			try {
				if (!isConnected() && !stop) {
					disconnect();
					connectNum++;
					socket = new Socket(host, port);
					socket.setTcpNoDelay(true);
					socket.setKeepAlive(true);
					// 10 * 1024 * 1024 requests a 10 MiB receive buffer; the size actually granted
					// is read back and logged.
					socket.setReceiveBufferSize(10 * 1024 * 1024);
					int rbs = socket.getReceiveBufferSize();
					// 0 disables the read timeout, so readByte in run blocks until data arrives or
					// the socket closes.
					socket.setSoTimeout(0);
					writer = createWriter();
					connect = true;
					log.info(this + "启动成功:[ip=" + host + ", port=" + port + "]" + "receiveBufferSize=" + rbs);
					fireConnect(connectNum);
				}
				break;
			} catch (Throwable e) {
				if (connectNum < MAX_CONNECT) {
					log.error(this + "启动失败:" + connectNum + "次[ip=" + host + ", port=" + port + "]," + "error="
							+ e.getMessage());
					try {
						Thread.sleep(SLEEP_BEFORE_CONNECT);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				} else {
					break;
				}
			}
		}
	}

	/**
	 * Writes the XML as the int values from SGESpotMsgUtil.xmlStrEncode, each through write(int),
	 * which keeps only the low eight bits. A blank command is skipped with a warning. Any failure
	 * disconnects and is rethrown as RuntimeException, so callers such as loginAccount and the
	 * heartbeat thread see it.
	 */
	public void send(String cmd) {
		try {
			if (StringUtil.isBlank(cmd)) {
				log.warn("试图发送空串:" + cmd);
				return;
			}
			int[] xmlStrEncode = SGESpotMsgUtil.xmlStrEncode(cmd);
			for (int i : xmlStrEncode) {
				writer.write(i);
			}
			writer.flush();
			// The log shows the text with the 8-digit length prefix from getRequestLengths, not
			// the bytes actually written.
			log.info(this + "，ToC:" + getRequestLengths(cmd));
		} catch (Throwable e) {
			log.warn(this + "数据发送失败:" + getRequestLengths(cmd), e);
			disconnect();
			throw new RuntimeException(e);
		}
	}

	/**
	 * Reads frames one byte at a time. The first 8 bytes are collected as a decimal length and
	 * later bytes as payload; once the payload reaches that length, it is decoded as GBK, trimmed
	 * and passed to messageReceived. E.g. "00000005hello" delivers "hello". Read errors are
	 * swallowed, and when the connection flag drops, the loop ends, disconnects and calls start()
	 * to reconnect.
	 */
	public void run() {
		// 每个报文的前8个字节为后续数据的长度，读满该长度后作为一条完整报文处理
		StringBuffer head = new StringBuffer();
		ArrayList<Byte> bytes = new ArrayList<Byte>();
		while (isConnected()) {
			try {
				byte b = new DataInputStream(socket.getInputStream()).readByte();
				char c = (char) b;
				if (head.length() < 8) {
					head.append(c);
				} else {
					bytes.add(b);
				}
				// Checked after every byte, including the byte that completes the header, so a
				// header of "00000000" delivers an empty message at once.
				if (head.length() == 8 && bytes.size() == Integer.valueOf(head.toString())) {
					byte[] bb = new byte[bytes.size()];
					for (int i = 0; i < bytes.size(); i++) {
						bb[i] = bytes.get(i);
					}
					messageReceived(new String(bb, "GBK").trim());
					// Both buffers are cleared so the next byte starts a new header.
					head.delete(0, head.length());
					bytes.clear();
				}
			} catch (Throwable e) {
			}
		}
		disconnect();
		start();
	}

	/**
	 * Runs the superclass disconnect first and then returns if the channel is no longer marked
	 * connected. Otherwise it clears the flag, closes writer, reader and socket, logs rather than
	 * throws on close errors, and stops the heartbeat through fireDisconnect.
	 */
	public void disconnect() {
		super.disconnect();
		if (!isConnected()) {
			return;
		}
		connect = false;
		try {
			if (writer != null) {
				writer.close();
			}
			if (reader != null) {
				reader.close();
			}
			if (socket != null) {
				socket.close();
			}
		} catch (Throwable e) {
			log.warn(e);
		}
		fireDisconnect();
	}

	/**
	 * 根据请求内容生成请求长度和指令内容的组合字符串
	 * 
	 * 
	 */
	public String getRequestLengths(String request) {
		// Left-pads the decimal character count of request with zeros to eight digits and prepends
		// it; e.g. "abc" becomes "00000003abc", and a count of nine or more digits gets no
		// padding. The count is of chars, not encoded bytes. rTrader sends this string as its
		// frame, while the XML channels use it only for logging.
		int length = request.length();
		String lthValue = String.valueOf(length);
		int length2 = lthValue.length();
		StringBuffer sb = new StringBuffer(lthValue);
		for (int i = 0; i < 8 - length2; i++) {
			sb.insert(0, '0');
		}
		return sb.append(request).toString();
	}

	/**
	 * Copies only h_serial_no, h_rsp_code, h_rsp_msg, h_user_id and h_exch_code from the head
	 * elements. A field absent from the message is absent from the map, so get returns null, and a
	 * repeated element keeps its last text.
	 */
	private Map<String, String> rspHeadToMapField(List<Element> elements) {
		Map<String, String> heads = new HashMap<String, String>();
		for (Element element : elements) {
			String eleName = element.getName();
			if ("h_serial_no".equals(eleName)) {// 获取序列号
				heads.put("h_serial_no", element.getText());
			} else if ("h_rsp_code".equals(eleName)) {// 返回码
				heads.put("h_rsp_code", element.getText());
			} else if ("h_rsp_msg".equals(eleName)) {// 返回消息
				heads.put("h_rsp_msg", element.getText());
			} else if ("h_user_id".equals(eleName)) {// 获取账号ID
				heads.put("h_user_id", element.getText());
			} else if ("h_exch_code".equals(eleName)) {// 获取功能号
				heads.put("h_exch_code", element.getText());
			}
		}
		return heads;
	}

	private DataOutputStream createWriter() throws IOException {
		return new DataOutputStream(socket.getOutputStream());
	}

	public SGEQuerySocketConnector getqTrader() {
		return qTrader;
	}

	/**
	 * Both connectors must be set before loginAccount or any query, because those methods use
	 * qTrader and rTrader directly.
	 */
	public void setqTrader(SGEQuerySocketConnector qTrader) {
		this.qTrader = qTrader;
	}

	public SGEDealRtnSocketConnector getrTrader() {
		return rTrader;
	}

	public void setrTrader(SGEDealRtnSocketConnector rTrader) {
		this.rTrader = rTrader;
	}

	/**
	 * Inner class, so its handlers reach the outer trader's maps and processors, and its log lines
	 * use the outer getRequestLengths. It keeps its own socket, writer, stop flag and connection
	 * count, and it carries only capital and position queries and their replies.
	 */
	public class SGEQuerySocketConnector implements Connector {
		protected static final String CMD_TAILED = "\r\n";
		protected String host;
		protected int port;
		protected Socket socket;
		protected DataOutputStream writer;
		private boolean stop;
		protected boolean connect;
		/**
		 * Long.MAX_VALUE makes the retry count in connect() practically unbounded.
		 */
		protected static final long MAX_CONNECT = Long.MAX_VALUE;
		/**
		 * 10 * 1000 gives 10000 milliseconds between failed connection attempts.
		 */
		protected static final long SLEEP_BEFORE_CONNECT = 10 * 1000;
		protected String name = "";
		protected String charsetName = "UTF-8";
		private long connectNum = 0;
		private Thread qTraderHBThread = null;

		/**
		 * With host "" and port 0, bind must be called before start.
		 */
		public SGEQuerySocketConnector(String name) {
			this("", 0, name);
		}

		public SGEQuerySocketConnector(String host, int port) {
			this(host, port, "");
		}

		public SGEQuerySocketConnector(String host, int port, String name) {
			this.host = host;
			this.port = port;
			this.name = name;
		}

		public void bind(String host, int port) {
			this.host = host;
			this.port = port;
		}

		/**
		 * Same retry loop as the outer connect(), but using this connector's own socket, flag and
		 * counter.
		 */
		private synchronized void connect() {
			while (true) {
				try {
					if (!isConnected() && !stop) {
						disconnect();
						connectNum++;
						socket = new Socket(host, port);
						socket.setTcpNoDelay(true);
						socket.setKeepAlive(true);
						socket.setReceiveBufferSize(10 * 1024 * 1024);
						int rbs = socket.getReceiveBufferSize();
						socket.setSoTimeout(0);
						writer = createWriter();
						connect = true;
						log.info(this + "启动成功:[ip=" + host + ", port=" + port + "]" + "receiveBufferSize=" + rbs);
						fireConnect(connectNum);
					}
					break;
				} catch (Throwable e) {
					if (connectNum < MAX_CONNECT) {
						log.error(this + "启动失败:" + connectNum + "次[ip=" + host + ", port=" + port + "]," + "error="
								+ e.getMessage());
						try {
							Thread.sleep(SLEEP_BEFORE_CONNECT);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
					} else {
						break;
					}
				}
			}
		}

		/**
		 * 平台连接成功后,定时往查询通道发送心跳报文
		 */
		public void fireConnect(long connectCount) {
			// Heartbeats use the same 190201 message as the trading channel but go through the
			// outer qTrader field, so this connector must be the one passed to setqTrader.
			final String requestId2 = nextRequestId("sgesn-");
			SGESpotHead head2 = new SGESpotHead("190201");
			final Element request2 = head2.getRequestEle();
			Element body2 = request2.addElement("body");
			body2.addElement("record");
			head2.setH_serial_no(requestId2);
			long timeInterval = 4 * 1000;
			qTraderHBThread = new Thread(new Runnable() {
				public void run() {
					while (true) {
						try {
							qTrader.send(request2.getDocument().asXML());
							Thread.sleep(timeInterval);
						} catch (InterruptedException e) {
							log.error(e.toString());
						}
					}
				}
			});
			qTraderHBThread.start();
		}

		/**
		 * 平台断开时停止发送心跳报文，等待重新连接
		 */
		public void fireDisconnect() {
			if (null != qTraderHBThread) {
				qTraderHBThread.stop();
			}
		}

		public boolean isConnected() {
			return connect;
		}

		/**
		 * 接收响应消息
		 */
		public void messageReceived(String message) {
			// Routes 102001 replies to processCapitalDetailMessage and 102002 or 102003 replies to
			// processPosQueryMessage. Other codes are ignored, and any exception is logged with a
			// fixed text.
			log.info(this + "，FromC:" + message);
			try {
				SGESpotHead head = SGESpotMsgUtil.createHeadFromXml(message);
				String type = head.getH_exch_code();
				if ("102001".equals(type)) {// 账户资金信息
					processCapitalDetailMessage(message);
				} else if ("102002".equals(type) || "102003".equals(type)) {// 持仓处理
					processPosQueryMessage(message);
				}
			} catch (Exception e) {
				log.error("报文xml解析错误");
			}
		}

		public void disconnect() {
			if (!isConnected()) {
				return;
			}
			connect = false;
			try {
				if (writer != null) {
					writer.close();
				}
				if (reader != null) {
					reader.close();
				}
				if (socket != null) {
					socket.close();
				}
			} catch (Throwable e) {
				log.warn(e);
			}
			fireDisconnect();
		}

		/**
		 * connect() returns only once connected or out of retries, and startReader spawns the
		 * reading thread only if the connection exists. After stop(), both steps do nothing.
		 */
		public void start() {
			if (stop) {
				return;
			}
			log.info(this + "开始启动:[ip=" + host + ", port=" + port + "]");
			connect();
			startReader();
		}

		/**
		 * stop is set first so that, after disconnect ends the reader loop, the reader's call to
		 * start() returns at once.
		 */
		public void stop() {
			if (stop) {
				return;
			}
			stop = true;
			log.info("停止:[ip=" + host + ", port=" + port + "]");
			disconnect();
		}

		public void startReader() {
			if (isConnected()) {
				new Thread(this, toString()).start();
			}
		}

		/**
		 * Uses the same 8-byte length framing as the trading channel. When the loop ends, this
		 * thread disconnects and calls start(), which reconnects and spawns a new reader thread
		 * before this one exits.
		 */
		public void run() {
			// 每个报文的前8个字节为后续数据的长度，读满该长度后作为一条完整报文处理
			StringBuffer head = new StringBuffer();
			ArrayList<Byte> bytes = new ArrayList<Byte>();
			while (isConnected()) {
				try {
					byte b = new DataInputStream(socket.getInputStream()).readByte();
					char c = (char) b;
					if (head.length() < 8) {
						head.append(c);
					} else {
						bytes.add(b);
					}
					if (head.length() == 8 && bytes.size() == Integer.valueOf(head.toString())) {
						byte[] bb = new byte[bytes.size()];// 返回的数据长度
						for (int i = 0; i < bytes.size(); i++) {
							bb[i] = bytes.get(i);
						}
						messageReceived(new String(bb, "GBK").trim());
						head.delete(0, head.length());
						bytes.clear();
					}
				} catch (Throwable e) {
				}
			}
			disconnect();
			start();
		}

		private DataOutputStream createWriter() throws IOException {
			return new DataOutputStream(socket.getOutputStream());
		}

		private BufferedReader createReader() throws IOException {
			return new BufferedReader(new InputStreamReader(socket.getInputStream(), charsetName));
		}

		/**
		 * The command itself is also used as the logged text.
		 */
		public void send(String cmd) {
			send(cmd, cmd);
		}

		/**
		 * strForDisplay is not used here; the log shows the full command.
		 */
		public void send(String cmd, String strForDisplay) {
			try {
				if (StringUtil.isBlank(cmd)) {
					log.warn("试图发送空串:" + cmd);
					return;
				}
				int[] xmlStrEncode = SGESpotMsgUtil.xmlStrEncode(cmd);
				for (int i : xmlStrEncode) {
					writer.write(i);
				}
				writer.flush();
				log.info(this + "，ToC:" + getRequestLengths(cmd));
			} catch (Throwable e) {
				log.warn(this + "数据发送失败:" + getRequestLengths(cmd), e);
				disconnect();
				throw new RuntimeException(e);
			}
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public void setCharsetName(String charsetName) {
			this.charsetName = charsetName;
		}

		public String getCharsetName() {
			return charsetName;
		}

		public String toString() {
			return name + "[" + host + ":" + port + "]";
		}

		public BufferedReader getReader() {
			return reader;
		}
	}

	/**
	 * Text channel for pushed order reports. Outgoing frames are length-prefixed strings written
	 * through a BufferedWriter in charsetName, while incoming frames are decoded as GBK. Its
	 * heartbeat is the literal "ConnectTest", and the "ConnectTestSucceed" reply is dropped. As an
	 * inner class, it passes reports straight to the outer trader's processors.
	 */
	public class SGEDealRtnSocketConnector implements Connector {
		protected static final String CMD_TAILED = "\r\n";
		protected String host;
		protected int port;
		protected Socket socket;
		protected BufferedReader reader;
		protected BufferedWriter writer;
		private boolean stop;
		protected boolean connect;
		protected static final long MAX_CONNECT = Long.MAX_VALUE;
		protected static final long SLEEP_BEFORE_CONNECT = 10 * 1000;
		protected String name = "";
		protected String charsetName = "UTF-8";
		private long connectNum = 0;
		private Thread rTraderHBThread = null;

		public SGEDealRtnSocketConnector(String name) {
			this("", 0, name);
		}

		public SGEDealRtnSocketConnector(String host, int port) {
			this(host, port, "");
		}

		public SGEDealRtnSocketConnector(String host, int port, String name) {
			this.host = host;
			this.port = port;
			this.name = name;
		}

		public void bind(String host, int port) {
			this.host = host;
			this.port = port;
		}

		/**
		 * Same retry loop as the other channels; only the writer type differs.
		 */
		public synchronized void connect() {
			while (true) {
				try {
					if (!isConnected() && !stop) {
						disconnect();
						connectNum++;
						socket = new Socket(host, port);
						socket.setTcpNoDelay(true);
						socket.setKeepAlive(true);
						socket.setReceiveBufferSize(10 * 1024 * 1024);
						int rbs = socket.getReceiveBufferSize();
						socket.setSoTimeout(0);
						writer = createWriter();
						connect = true;
						log.info(
								this + "启动成功:[ip=" + host + ", port=" + port + "]" + "receiveBufferSize=" + rbs);
						fireConnect(connectNum);
					}
					break;
				} catch (Throwable e) {
					if (connectNum < MAX_CONNECT) {
						log.error(this + "启动失败:" + connectNum + "次[ip=" + host + ", port=" + port + "],"
								+ "error=" + e.getMessage());
						try {
							Thread.sleep(SLEEP_BEFORE_CONNECT);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
					} else {
						break;
					}
				}
			}
		}

		/**
		 * 平台连接成功后, 往rTrader发送心跳包
		 */
		public void fireConnect(long connectCount) {
			// 定时发送心跳
			long timeInterval = 4 * 1000;
			// Sends the plain "ConnectTest" every 4000 milliseconds through the outer rTrader
			// field; as with the other heartbeats, only InterruptedException is caught.
			rTraderHBThread = new Thread(new Runnable() {
				public void run() {
					while (true) {
						try {
							rTrader.send("ConnectTest");
							Thread.sleep(timeInterval);
						} catch (InterruptedException e) {
							log.error(e.toString());
						}
					}
				}
			});
			rTraderHBThread.start();
		}

		/**
		 * 平台断开时停止发送心跳包，等待重新连接
		 */
		public void fireDisconnect() {
			if (null != rTraderHBThread) {
				rTraderHBThread.stop();
			}
		}

		public boolean isConnected() {
			return connect;
		}

		/**
		 * Same 8-byte framing as the other readers; reports are decoded as GBK whatever
		 * charsetName is set to.
		 */
		public void run() {
			// 每个报文的前8个字节为后续数据的长度，读满该长度后作为一条完整报文处理
			StringBuffer head = new StringBuffer();
			ArrayList<Byte> bytes = new ArrayList<Byte>();
			while (isConnected()) {
				try {
					byte b = new DataInputStream(socket.getInputStream()).readByte();
					char c = (char) b;
					if (head.length() < 8) {
						head.append(c);
					} else {
						bytes.add(b);
					}
					if (head.length() == 8 && bytes.size() == Integer.valueOf(head.toString())) {
						byte[] bb = new byte[bytes.size()];
						for (int i = 0; i < bytes.size(); i++) {
							bb[i] = bytes.get(i);
						}
						messageReceived(new String(bb, "GBK").trim());
						head.delete(0, head.length());
						bytes.clear();
					}
				} catch (Throwable e) {
				}
			}
			disconnect();
			start();
		}

		private BufferedWriter createWriter() throws IOException {
			return new BufferedWriter(
					new OutputStreamWriter(socket.getOutputStream(), charsetName));
		}

		private BufferedReader createReader() throws IOException {
			return new BufferedReader(
					new InputStreamReader(socket.getInputStream(), charsetName));
		}

		/**
		 * Parses a report into key/value pairs. E.g. "07#2##ApiName=onRecvRtnSpotOrder#status=o#"
		 * loses its trailing '#', keeps only the second "##"-separated segment, then splits on '#'
		 * and '='. Pairs without a value, such as "status=", are dropped, and "a=b=c" keeps only
		 * "b". ApiName then selects the fill, status or cancel processor, and exceptions from them
		 * propagate to run, which swallows them.
		 */
		public void messageReceived(String message) {
			log.info(this + "，FromC:" + message);
			if ("ConnectTestSucceed".equals(message)) {
				return;// 不处理心跳响应消息
			}
			if (message.endsWith("#")) {
				message = message.substring(0, message.length() - 1);// 去尾的#号
			}
			if (message.indexOf("##") >= 0) {
				message = message.split("##")[1];// 移除头部的： 07#2##xx=xx#
			}
			String[] keyValue = message.split("#");
			Map<String, String> values = new HashMap<String, String>();
			for (String temp : keyValue) {// 遍历键值对
				String[] split = temp.split("=");
				if (split.length >= 2) {
					values.put(split[0], split[1]);
				}
			}
			String apiName = values.get("ApiName");
			// 延期和现货的成交回报会推送不同的报文，所以方法中要同时调用
			if ("onRecvRtnDeferMatch".equals(apiName) || "onRecvRtnSpotMatch".equals(apiName)) {
				processOrderDealMessage(values);
			} else
				// 延期和现货的订单状态回报会推送不同的报文，所以方法中要同时调用
				if ("onRecvRtnSpotOrder".equals(apiName) || "onRecvRtnDeferOrder".equals(apiName)) {
					processOrderStatusExchangeMessage(values);
				} else
					// 延期和现货的撤单回报会推送不同的报文，所以方法中要同时调用
					if ("onRecvRtnSpotOrderCancel".equals(apiName)
							|| "onRecvRtnDeferOrderCancel".equals(apiName)) {
						processOrderCancelResultMessage(values);
					}
		}

		/**
		 * Closes writer, reader and socket and stops the heartbeat; it does nothing if the channel
		 * is already disconnected.
		 */
		public void disconnect() {
			if (!isConnected()) {
				return;
			}
			connect = false;
			try {
				if (writer != null) {
					writer.close();
				}
				if (reader != null) {
					reader.close();
				}
				if (socket != null) {
					socket.close();
				}
			} catch (Throwable e) {
				log.warn(e);
			}
			fireDisconnect();
		}

		public void start() {
			if (stop) {
				return;
			}
			log.info(this + "开始启动:[ip=" + host + ", port=" + port + "]");
			connect();
			startReader();
		}

		public void stop() {
			if (stop) {
				return;
			}
			stop = true;
			log.info("停止:[ip=" + host + ", port=" + port + "]");
			disconnect();
		}

		public void startReader() {
			if (isConnected()) {
				new Thread(this, toString()).start();
			}
		}

		public void send(String cmd) {
			send(cmd, cmd);
		}

		/**
		 * Writes getRequestLengths(cmd) as the frame, so the 8-digit prefix counts chars, which
		 * equals the byte count only for single-byte text. strForDisplay is used only in the logs,
		 * which lets processAccountLoginResultMessage keep the password out of them.
		 */
		public void send(String cmd, String strForDisplay) {
			try {
				if (StringUtil.isBlank(cmd)) {
					log.warn("试图发送空串:" + cmd);
					return;
				}
				writer.write(getRequestLengths(cmd));
				writer.flush();
				log.info(this + "，ToC:" + getRequestLengths(strForDisplay));
			} catch (Throwable e) {
				log.warn(this + "数据发送失败:" + getRequestLengths(strForDisplay), e);
				disconnect();
				throw new RuntimeException(e);
			}
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public void setCharsetName(String charsetName) {
			this.charsetName = charsetName;
		}

		public String getCharsetName() {
			return charsetName;
		}

		public String toString() {
			return name + "[" + host + ":" + port + "]";
		}

		public BufferedReader getReader() {
			return reader;
		}

		public BufferedWriter getWriter() {
			return writer;
		}
	}
}
