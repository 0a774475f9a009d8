/*
 * Sends spot trading requests as numbered function codes with their fields, and routes each
 * pipe-delimited reply by its first field to a process method. Synchronous calls (login, logout,
 * position, capital and contract queries) send under a fresh request ID, then block in
 * waitObjectResult until the matching process method puts a result into the inherited response map
 * under that ID. Asynchronous calls instead register a listener under the request ID or the order
 * local ID; the process method calls that listener and then drops it. Multi-row replies are
 * gathered in responseCache until a row's last field is "1". Order replies look up the
 * OrderContext stored by order() to track cumulative fills.
 */
package com.lanlazo.stp.trader;

import com.lanlazo.stp.AccountArg;
import com.lanlazo.stp.LoginResult;
import com.lanlazo.stp.entity.Contract;
import com.lanlazo.stp.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 现货交易实现类
 */
public class SpotTrader extends AbstractTrader {
	
	private static final long serialVersionUID = -7771589330612859921L;
	private static Log log = LogFactory.getLog(SpotTrader.class);
	private static String requestID = "0";
	private final Set<String> loginSuccessAccounts = new LinkedHashSet<String>();
	protected Map<String, EacListener> eacListeners = new ConcurrentHashMap<String, EacListener>();
	
	/**
	 * Partial results of multi-row replies (position lists, contract sets) keyed by request ID,
	 * removed once the row flagged as last arrives.
	 */
	private final Map<String, Object> responseCache = new ConcurrentHashMap<String, Object>();
	/**
	 * Contract code filter of each asynchronous position query, keyed by request ID; an empty
	 * value keeps every contract.
	 */
	private final Map<String, Object> request = new ConcurrentHashMap<String, Object>();
	
	private final Map<String, String> counterIDCache = new ConcurrentHashMap<String, String>();
	
	public SpotTrader(String counterCode, String marketCode) {
		super(counterCode, marketCode);
	}
	
	@Override
	public void queryEac(String accountID, String exchangeCode, EacListener listener) {
		
	}
	@Override
	public LoginResult loginAccount(String marketUrl, String brokerCode, String accountID, String password, boolean authRequired, String productName, String authCode, long timeout) {
		// A repeat login for an account already marked logged in sends nothing and reports success
		// with id 0.
		if (isLogin(accountID)) {
			log.info(accountID + "重复登陆，返回上一次登录结果:" + 0);
			return new LoginResult(0, "登录成功");
		}
		// Stored before sending; logoutAccount throws for any account without an entry here.
		AccountArg accountArg = new AccountArg(marketUrl, null, brokerCode, accountID, password, authRequired, productName, authCode, timeout);
		accountArgs.put(accountID, accountArg);
		
		String requestID = nextRequestId();
		String msg = join(51, requestID, marketUrl, "", accountID, password, "", "", "", "1");
		// Every character of the password becomes "*", e.g. "abc123" gives "******", so only the
		// logged copy of the request is masked while the real message is sent alongside it.
		String msg2 = password.replaceAll(".", "*");
		String logMsg = join(51, requestID, marketUrl, "", accountID, msg2, "", "", "", "1");
		send(msg, logMsg);
		// Blocks until processAccountLoginResultMessage stores a result under this request ID or
		// the timeout passes; a null result is reported as id -1.
		LoginResult result = (LoginResult) waitObjectResult(requestID, timeout);
		if (result == null) {
			result = new LoginResult(-1, "登录超时");
		}
		updateLoginResult(accountID, result.getId());
		// The ID's entry is dropped after use so the response map does not keep one result per
		// call.
		response.remove(requestID);
		return result;
	}
	
	@Override
	public int logoutAccount(String accountID, long timeout) {
		AccountArg accountArg = accountArgs.get(accountID);
		if (accountArg == null) {
			throw new IllegalArgumentException("退出资金账户未找到url:" + accountID);
		}
		String requestID = nextRequestId();
		String msg = join(52, requestID, accountArg.getQuotaUrl(), accountID, "1");
		send(msg);
		// Logout replies always carry 0 (see processAccountLogoutResultMessage); the value on
		// timeout depends on waitForIntResult.
		int result = waitForIntResult(requestID, timeout);
		updateLogoutResult(accountID, result);
		response.remove(requestID);
		return result;
	}
	/**
	 * 下单
	 */
	@Override
	public void order(Order order, OrderListener listener) {
		// A missing order, account or listener is ignored silently, while a non-positive volume or
		// a reused local ID throws.
		if (order == null || order.getAccountID() == null || listener == null) {
			return;
		}
		if (order.getInputVol() <= 0) {
			throw new IllegalArgumentException("报单手数错误:" + order.getInputVol());
		}
		if (orders.containsKey(order.getLocalID())) {
			throw new IllegalArgumentException("报单已存在:" + order.getLocalID());
		}
		// Listener and context are registered under the local ID before sending, so status, deal
		// and error replies that arrive at once can find them; the duplicate check above keeps a
		// live order from being overwritten.
		orderListeners.put(order.getLocalID(), listener);
		orders.put(order.getLocalID(), OrderContext.valueOf(order));
		nextRequestId();
		// Message 21 carries account, local ID, contract, price, volume, direction, open/close
		// type and the market code chosen from the contract code's shape.
		String msg = join(21, order.getAccountID(), order.getLocalID(), order.getContractCode(), order.getInputPrice(), order.getInputVol(),order.getDirection(),order.getOCType(), getMarketCodeByCont(order.getContractCode()) );
		send(msg);
	}
	/**
	 * 撤单
	 */
	@Override
	public void cancel(String localID) {
		// The cancel request reuses the account, contract and attribute of the order stored by
		// order(); an unknown local ID only logs a warning.
		OrderContext order = orders.get(localID);
		if (order == null) {
			log.warn("撤单未找到报单:" + localID);
			return;
		}
		String msg = join(22, order.getOrder().getAccountID(), localID, order.getOrder().getContractCode(), order.getOrder().getOrderAttribute());
		send(msg);
	}
	
	@Override
	public void queryPosition(String counterCode, String accountID, String contractCode, PosListener listener) {
		if (listener == null) {
			return;
		}
		// A null contract is stored as "", which processPosQueryMessage treats as no filter.
		if (contractCode == null) {
			contractCode = "";
		}
		String requestID = nextRequestId();
		// The request itself does not filter by contract; filtering happens per reply row using
		// the code saved in request.
		String msg = join(31, requestID, accountID,"","");
		// processPosQueryMessage calls this listener once the last row arrives and then removes
		// it.
		posListeners.put(requestID, listener);
		request.put(requestID, contractCode);
		send(msg);
	}
	@Override
	public void queryPosition(String counterCode, String accountID, PosListener listener) {
		queryPosition(counterCode, accountID, "", listener);
	}
	
	@Override
	public List<Pos> queryPosition(String counterCode, String accountID) {
		if (accountID == null) {
			return null;
		}
		// No filter is saved in request for this variant, so every contract in the reply is kept,
		// and with no listener the list arrives through response.
		String requestID = nextRequestId();
		String msg = join(31, requestID, accountID, "","");
		send(msg);
		@SuppressWarnings("unchecked")
		List<Pos> list = (List<Pos>) waitObjectResult(requestID);
		// A timeout yields an empty list rather than null.
		if (list == null) {
			return new ArrayList<Pos>();
		}
		return list;
	}
	/**
	 *  资金账户查询
	 */
	@Override
	public void queryCapital(String accountID, CapitalListener listener) {
		if (accountID == null || listener == null) {
			return;
		}
		String requestID = nextRequestId();
		// Registered before sending so processCapitalDetailMessage delivers to the listener
		// instead of the response map.
		capitalListeners.put(requestID, listener);
		String msg = join(30, requestID, accountID);
		send(msg);
	}
	
	@Override
	public Capital queryCapital(String accountID) {
		return queryCapital(accountID, 60000L);
	}
	
	@Override
	public Capital queryCapital(String accountID, long timeout) {
		if (accountID == null) {
			return null;
		}
		String requestID = nextRequestId();
		String msg = join(30, requestID, accountID);
		send(msg);
		// Null when no reply arrives within the timeout; an error reply gives an empty Capital
		// rather than null.
		Capital capital = (Capital) waitObjectResult(requestID, timeout);
		return capital;
	}
	/**
	 * 查询现货合约
	 */
	public Set<Contract> querySpots(String accountID, String contractCode){
		if(accountID==null) {
			return null;
		}
		String requestID = nextRequestId();
		// Message 65 returns contracts one per message; processContResultMessage gathers them, and
		// the set reaches response only after the end flag, so the wait here is up to 60 seconds.
		String msg = join(65,requestID,accountID,contractCode);
		send(msg);
		@SuppressWarnings("unchecked")
		Set<Contract> cs = (Set<Contract>)waitObjectResult(requestID,60000L);
		return cs;
	}
	
	@Override
	public void messageReceived0(String str) {
		log.info(this + "，FromC:" + str);
		str = StringUtil.filterTail(str, "|");
		// The first field selects the handler; a blank one drops the message.
		String functionNo = str.split("\\|")[0];
		if (StringUtil.isBlank(functionNo)) {
			return;
		}
		String[] arr = str.split("\\|");
		// Handlers get the whole array and read fields by fixed position, with arr[0] being the
		// function code.
		switch (Integer.parseInt(functionNo)) {
		case 51:
			processAccountLoginResultMessage(arr);
			break;
		case 52:
			processAccountLogoutResultMessage(arr);
			break;
		case 21:
			processOrderStatusMessage(arr);
			break;
		/**
		 * 撤单回报
		 */
		case 22:
			processOrderCancelRspMessage(arr);
			break;
		/**
		 * 委托状态回报
		 */
		case 25:
			processOrderStatusExchangeMessage(arr);
			break;
		/**
		 * 委托成交回报
		 */
		case 26:
			processOrderDealMessage(arr);
			break;
		/**
		 * 委托撤单流水回报
		 */
		case 27:
			processOrderCancelResultMessage(arr);
			break;
		case 30:
			processCapitalDetailMessage(arr);
			break;
		case 31:
			processPosQueryMessage(arr);//循环
			break;
		/**
		 * 查询合约
		 */
		case 65:
			processContResultMessage(arr);//循环
			break;
		default:
			break;
		}
	}
	/**
	 * 账户登录响应
	 * 
	 * 51|50476|0|0  : 登录成功，用户登录正常
	 */
	private void processAccountLoginResultMessage(String[] arr) {
		// Fields: [1] request ID, [2] skipped, [3] result code; for "51|50476|0|0" code 0 gives
		// 登录成功 under request 50476. Any code other than 0-3 leaves result null, which loginAccount
		// reports as a timeout.
		int index = 1;
		String requestID = arr[index++];
		index++;
		int res =Integer.parseInt(arr[index]);	
		LoginResult result = null;
		if(0 == res) {
			result = new LoginResult(res, "登录成功");
		}else if(1 == res) {
			result = new LoginResult(res, "密码错误");
		}else if(2 == res) {
			result = new LoginResult(res, "权限不足");
		}else if(3 == res) {
			result = new LoginResult(res, "服务器拒绝");
		}
		response.put(requestID, result);
	}
	
	
	private void processAccountLogoutResultMessage(String[] arr) {
		int index=1;
		String requestID = arr[index++];	
		// Logout always completes with 0, whatever the rest of the reply holds.
		response.put(requestID, 0);
	}
	
	
	/**
	 * 委托状态回报（确认报单是否正常到达交易所、是否已成交、已全部撤销等）
	 */
	private void processOrderStatusMessage(String[] arr) {
		if (error(arr)) {
			processOrderErrorMessage(arr);
			return;
		}
		// Layout here: [2] direction, [3] local ID, [4] system ID, [6] status; message 25 carries
		// the same data in a different order.
		int direction = Integer.parseInt(arr[2]);
		String localID = arr[3];
		String sysID = arr[4];
		
		String statusID = arr[6];
		processOrderStatus0(localID, sysID, statusID, direction);
	}
	/**
	 * 委托状态回报回调通知
	 */
	private void processOrderStatus0(String localID, String sysID, String statusID, int direction) {
		OrderStatusResult result = new OrderStatusResult();
		result.setId(nextResultId());
		result.setLocalID(localID);
		trySetLocalID2Empty(result);	
		result.setOrderSysID(sysID);
		result.setDirection(direction);
		// An unrecognised status code is logged and reported as TRIGGERED, so the listener still
		// receives an event.
		OrderStatus status = OrderStatus.valueOfId(statusID);
		if (status == null) {
			log.warn("报单" + result.getLocalID() + "委托状态:" + statusID);
			status = OrderStatus.TRIGGERED;
		}
		result.setOrderStatus(status);
		// A listener's exception is logged and swallowed so reply processing continues.
		if (containsOrderListener(result)) {
			try {
				OrderEvent event = new OrderEvent(this, result);
				orderListeners.get(result.getLocalID()).onOrderStatus(event);
			} catch (Throwable e) {
				log.error(null , e);
			}
		}
	}
	/**
	 * 委托状态回报（确认报单是否正常到达交易所、是否已成交、已全部撤销等）
	 */
	private void processOrderStatusExchangeMessage(String[] arr) {
		if (error(arr)) {
			processOrderErrorMessage(arr);
			return;
		}
		// Layout: [1] local ID, [3] direction, [5] system ID, [6] status.
		String localID = arr[1];
		int direction = Integer.parseInt(arr[3]);
		String sysID = arr[5];
		String statusID = arr[6];
		processOrderStatus0(localID, sysID, statusID, direction);
	}
	
	/**
	 * 委托成交回报（成交处理）
	 */
	private void processOrderDealMessage(String[] arr) {
		OrderDealResult result = new OrderDealResult();
		result.setId(nextResultId());
		result.setLocalID(arr[1]);
		trySetLocalID2Empty(result);	
		result.setDealID(arr[3]);
		result.setContractCode(arr[4]);
		
		/**买卖*/
		result.setDirection(Integer.parseInt(arr[5]));
		/**开平*/
		result.setOCType(Integer.parseInt(arr[6]));
		/**成交价*/
		result.setDealPrice(Double.parseDouble(arr[7]));
		/**成交量*/
		result.setDealVol(Integer.parseInt(arr[8]));
		
		/**交易所编号*/
		result.setOrderSysID(arr[14]);
		
		/* 报单可能被拆分成交，累计成交量与报单数量一致时报单完成，否则仍可继续成交 */
		OrderContext orderContext = orders.get(result.getLocalID());
		// Fills accumulate on the order context; e.g. input 10 filled 4 then 6 gives PARTIAL at 4
		// and FILLED at 10, each status event fired before the deal event.
		orderContext.setDealVol(orderContext.getDealVol() + result.getDealVol());
		if(orderContext.getOrder().getInputVol() == orderContext.getDealVol()) {
			processOrderStatus0(result.getLocalID(), result.getOrderSysID(), OrderStatus.FILLED.getId(), result.getDirection());
		}else{
			
			processOrderStatus0(result.getLocalID(), result.getOrderSysID(), OrderStatus.PARTIAL.getId(), result.getDirection());
		}
		
		OrderEvent event = new OrderEvent(this, result);
		if (containsOrderListener(result)) {
			try {
				orderListeners.get(result.getLocalID()).onOrderDeal(event);
				// The association is removed only when fully filled and only after the deal
				// listener returns normally, so later fills or cancel replies still find a
				// partially filled order.
				if (orderContext.getOrder().getInputVol() == orderContext.getDealVol()) {
					removeOrderAssociation(result.getLocalID());
				}
			} catch (Throwable e) {
				log.error(null , e);
			}
		}
	}	
	
	/**
	 * 报单失败回报
	 */
	private void processOrderErrorMessage(String[] arr) {
		String accountID = arr[1];
		
		// The local ID is parsed and zero-padded to 18 digits before lookup, e.g. "42" becomes
		// "000000000000000042"; a non-numeric value throws NumberFormatException.
		String localID = String.format("%018d" ,  Long.parseLong(arr[2]));
		String errorID = arr[3];
		String errorMsg = arr[4];
		
		OrderErrorResult errorResult = new OrderErrorResult();
		errorResult.setId(nextResultId());
		errorResult.setAccountID(accountID);
		errorResult.setErrorID(errorID);
		errorResult.setLocalID(localID);
		errorResult.setErrorMsg(errorMsg);
		// Direction is filled in only while the order is still known; the error is still reported
		// to a listener if one exists.
		OrderContext orderContext = orders.get(localID);
		if (orderContext != null) {
			errorResult.setDirection(orderContext.getOrder().getDirection());
		}
		if (containsOrderListener(errorResult)) {
			try {
				OrderEvent event = new OrderEvent(this, errorResult);
				orderListeners.get(errorResult.getLocalID()).onOrderError(event);
			} catch (Throwable e) {
				log.error(null , e);
			}
		}
	}
	
	/*撤单回报*/
	private void processOrderCancelRspMessage(String[] arr) {
		// A cancel response without an error is ignored; the final outcome comes as message 27.
		if (error(arr)) {
			processOrderErrorMessage(arr);
		}
	}
	
	/**
	 * 委托撤单流水回报
	 */
	private void processOrderCancelResultMessage(String[] arr) {
		OrderCancelResult result = new OrderCancelResult();
		result.setId(nextResultId());
		result.setLocalID(arr[1]);
		trySetLocalID2Empty(result);
		OrderContext orderContext = orders.get(result.getLocalID());
		if (orderContext == null) {
			log.warn("撤单回报未找到对应报单信息:" + result.getLocalID());
			return;
		}
		// [5] is the unfilled remainder, and filled volume is input minus remainder, e.g. input 10
		// with remainder 3 gives 7.
		int remainderVol = Integer.parseInt(arr[5]);
		result.setDirection(orderContext.getOrder().getDirection());
		result.setRemainderVol(remainderVol);
				
		result.setDealVol(orderContext.getOrder().getInputVol() - result.getRemainderVol());
		
		
		// For EAC orders each fill is counted twice in the context, so with 7 filled the context
		// should hold 14; a mismatch is only logged and the cancel still proceeds.
		int dealFactor = orderContext.isEac() ? 2 : 1;
		/**EAC双边成交有两次回报, 因此这里乘以二比较*/
		if (orderContext.getDealVol() != result.getDealVol() * dealFactor) {
			log.error("撤单回报异常:" + orderContext.getOrder().getLocalID() + "(context.dealVol=" + orderContext.getDealVol() + ", result.dealVol=" + result.getDealVol() + ")");
		}
		if (containsOrderListener(result)) {
			try {
				OrderEvent event = new OrderEvent(this, result);
				orderListeners.get(result.getLocalID()).onOrderCancel(event);
			} catch (Throwable e) {	
				log.error(null , e);
			}
		}
		// The order is forgotten even if the listener threw, since a cancel ends the order.
		removeOrderAssociation(result.getLocalID());
	}
	
	/*
	 * 资金查询响应
	 */
	private void processCapitalDetailMessage(String[] arr) {
		String requestID = arr[1];
		Capital capital = new Capital();
		// On an error reply an empty Capital is still delivered, without account or amounts.
		if(!error(arr)) {
			capital.setAccountID(arr[2]);
			
			capital.setAvailableCapital(Double.parseDouble(arr[3]));
			capital.setWithdraw(Double.parseDouble(arr[4]));
			capital.setUsedMargin(Double.parseDouble(arr[5]));
		}
		
		CapitalListener listener = capitalListeners.get(requestID);
		if (listener == null) {
			// No listener means a synchronous queryCapital is waiting on this request ID.
			response.put(requestID, capital);
			return;
		}
		try {
			CapitalEvent event = new CapitalEvent(this, capital);
			listener.onCapital(event);
		} catch (Throwable e) {
			log.error(e);
			return;
		} finally {
			// The listener is removed in every case, including when it throws.
			capitalListeners.remove(requestID);
		}
	}
	
	/**
	 * 持仓查询响应，多条返回，最后一个字段为结束标志
	 */
	private void processPosQueryMessage(String[] arr) {
		// Rows sharing a request ID accumulate in responseCache until the last one.
		String requestID = arr[1];
		if ("".equals(requestID)) {
			log.warn("持仓查询返回异常:" + Arrays.toString(arr));
			return;
		}
		@SuppressWarnings("unchecked")
		List<Pos> list = (List<Pos>) responseCache.get(requestID);
		if (list == null) {
			list = new ArrayList<Pos>();
			responseCache.put(requestID, list);
		}
		if (error(arr)) {
			// An error row adds a null entry and finishes the query at once, so consumers may find
			// null in the list.
			list.add(null);
		} else {
			String cont = arr[2];
			if(!"".equals(cont)){
				// Each row yields two positions: buy (direction 1) from fields 3, 4, 11, 13, 17
				// and sell (direction -1) from fields 5, 6, 12, 14, 18.
				Pos buy = new Pos();
				Pos sell = new Pos();
			
				buy.setContractCode(cont);
				buy.setDirection(1);
				
				buy.setCloseUpperLimitVol(Integer.parseInt(arr[3]));
				buy.setPosAvgPrice(Double.parseDouble(arr[4]));
				buy.setTotalVol(Integer.parseInt(arr[11]));
				buy.setTodayVol(Integer.parseInt(arr[13]));
				buy.setYesterdayVol(Integer.parseInt(arr[17]));
				
				sell.setContractCode(cont);
				sell.setDirection(-1);
				sell.setCloseUpperLimitVol(Integer.parseInt(arr[5]));
				sell.setPosAvgPrice(Double.parseDouble(arr[6]));
				sell.setTotalVol(Integer.parseInt(arr[12]));
				sell.setTodayVol(Integer.parseInt(arr[14]));
				sell.setYesterdayVol(Integer.parseInt(arr[18]));
								
				// A query for one contract keeps only that contract's positions.
				Object contractCode = request.get(requestID);
				if (contractCode == null || "".equals(contractCode) || cont.equals(contractCode)) {
					list.add(buy);
					list.add(sell);
				}
				
				// Only a last field of "1" finishes the query; a row with an empty contract
				// finishes without this check.
				String endFlag = arr[arr.length-1];
				if (!end(endFlag)) {
					return;
				}
			}
		}
		// Both caches are cleared before delivery, so nothing stays under this request ID even if
		// the listener fails.
		responseCache.remove(requestID);
		request.remove(requestID);
		PosListener listener = posListeners.get(requestID);
		if (listener == null) {
			response.put(requestID, list);
			return;
		}
		try {
			PosEvent event = new PosEvent(this, list);
			listener.onPos(event);
		} catch (Throwable e) {
			log.error(e);
			return;
		} finally {
			posListeners.remove(requestID);
		}
	}
	


	/**
	 * 查询合约
	 */
	public void processContResultMessage(String[] arr) {
		// Rows are gathered by request ID into a LinkedHashSet, so a repeated contract code is
		// kept once, in arrival order.
		String requestID = arr[1];
		String exchangeCode = arr[2];
		String contractCode = arr[3];
		String marketCode = arr[5];
		/**利用响应缓存汇总结果，判断是否结束*/
		@SuppressWarnings("unchecked")
		Set<Contract> result = (Set<Contract>) responseCache.get(requestID);
		if (result == null) {
			result = new LinkedHashSet<Contract>();
			responseCache.put(requestID, result);
		}		
		// An empty contract field only ends the reply.
		if (!"".equals(contractCode)) {
			result.add(Contract.valueOf(contractCode));
		}
		String endFlag = arr[arr.length-1];
		if (!end(endFlag)) {
			return;
		}
		responseCache.remove(requestID);
		// The set always goes to response, since contract queries have no listener path.
		response.put(requestID, result);
	}
	
	/*
	 * 最后一个字段为err时表示错误消息
	 */
	private static boolean error(String[] arr) {
		// A reply is an error when its last field is "err" in any letter case.
		return "err".equalsIgnoreCase(arr[arr.length - 1]);
	}
	
	/**
	 * 返回是否最后一条消息
	 */
	private static boolean end(String endFlag) {
		return "1".equals(endFlag);
	}
	/**
	 * 根据合约代码判断市场代码
	 */
	private String getMarketCodeByCont(String contractCode){
		// Letters, then a number of at least two digits with an optional dot between them, then an
		// optional "g": "Ag99.9" and "AU9999g" match and give "01", while "A1" has only one digit
		// and gives "10".
		Pattern spot_pattern = Pattern.compile("^([A-Za-z]+\\d+\\.?\\d+[g]?)$"); 
		Matcher matcher = spot_pattern.matcher(contractCode);
		boolean spotFlag = matcher.find();
		if(spotFlag) {
			return "01";
		}else {
			return "10";
		}
	}
}
