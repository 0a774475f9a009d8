/*
 * Translates trading calls into pipe-delimited text commands ending in CRLF, pushes them out
 * through send(), and parses the pipe-delimited replies in messageReceived0, which dispatches on
 * the numeric code in the first field. Queries carry a request id from nextRequestId(); the
 * asynchronous variants park a listener under that id, while the blocking variants register
 * nothing and call waitObjectResult or waitForIntResult with the id, and reply handlers that find
 * no listener put their result into the response map under it. Orders are tracked by local ID in
 * the orders map (OrderContext) and orderListeners, both filled before the order command is sent;
 * deal, cancel and error replies read that context and call removeOrderAssociation once the order
 * is finished. EAC queries are grouped per exchange code in eacListeners.
 */
package com.lanlazo.stp.trader;

import com.lanlazo.stp.AccountArg;
import com.lanlazo.stp.LoginResult;
import com.lanlazo.stp.XSource;
import com.lanlazo.stp.entity.Contract;
import com.lanlazo.stp.entity.ErrorType;
import com.lanlazo.stp.entity.Exchange;
import com.lanlazo.stp.entity.Option;
import com.lanlazo.stp.entity.Time;
import com.lanlazo.stp.util.MathUtil;
import com.lanlazo.stp.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SocketTrader extends AbstractTrader {
	
	private static final long serialVersionUID = -8615330865784710888L;

	private static Log log=LogFactory.getLog(SocketTrader.class);
	
	/**
	 * Keyed by the exchange code exactly as sent in the 35 command; the reply side looks the set
	 * up by eac.getExchange().toString(), so both must yield the same string.
	 */
	private Map<String,Set<EacListener>> eacListeners=new ConcurrentHashMap<String,Set<EacListener>> ();
	
	public SocketTrader(String name,String platformCode){
		super(name,platformCode);
	}

	@Override
	public void queryPosition(String counterCode,String accountID, PosListener listener) {
		// Passes "" as the contract code, which becomes an empty last field in the 31 command.
		queryPosition(counterCode,accountID,"",listener);
	}

	@Override
	public void queryPosition(String counterCode,String accountID, String contractCode, PosListener listener) {
		// A null listener means nothing is sent at all; a null contract code is turned into "" so
		// the command never carries the text "null".
		if(listener==null) return;
		contractCode=contractCode==null?"":contractCode;
		String requestId=nextRequestId();
		// The listener is stored before sending so that processPositionDetailMessage can find it
		// however quickly the reply comes.
		this.posListeners.put(requestId, listener);
		
		String cmd=this.buildPositionQueryString(requestId,counterCode,accountID,contractCode);
		
		this.send(cmd);
	}
	
	@Override
	public List<Pos> queryPosition(String counterCode,String accountID) {
		// No listener is registered for this id, so the position reply handler puts its list into
		// response for the wait below.
		String requestId=this.nextRequestId();
		String cmd=this.buildPositionQueryString(requestId,counterCode,accountID,"");
		this.send(cmd);
		@SuppressWarnings("unchecked")
		List<Pos> list=(List<Pos>)this.waitObjectResult(requestId,10000L);//阻塞等待结果，最长10000毫秒
		// A timeout yields an empty list, so callers cannot tell a timeout apart from an account
		// with no positions.
		if (list==null){
			return new ArrayList<Pos>();
		}else{
			return list;
		}
	}
	
	@Override
	public void order(Order order, OrderListener listener) {
		// Null order, null account or null listener are ignored silently, while a bad volume or a
		// reused local ID throws before any state is touched.
		if(order==null) return;
		if(order.getAccountID()==null) return;
		if(listener==null) return;
		if(order.getInputVol()<=0){
			throw new IllegalArgumentException("报单手数错误:"+order.getInputVol());
		}
		if(this.orders.containsKey(order.getLocalID())){
			throw new IllegalArgumentException("报单已存在:"+order.getLocalID());
		}
		// Must run before the command is built, since the command carries getActualContractCode
		// rather than the submitted contract code.
		this.trySetActualContractCode(order);
		
		// Listener and context are registered before sending so that status, deal, cancel and
		// error replies for this local ID find them.
		this.orderListeners.put(order.getLocalID(), listener);

		//记录当前订单上下文信息
		this.orders.put(order.getLocalID(), OrderContext.valueOf(order));		
		
		//构造指令
		String orderType="1";
		//XSpeedFutures的组合合约使用报单类型7
		if(XSource.isXSpeedFutures(this.platformCode) && Contract.isEac(order.getContractCode())){
			orderType="7";
		}
		// Layout is 21 followed by thirteen fields (account, local ID, actual contract, price,
		// volume, direction, OC type, hedge flag, order type, attribute, stop price, declare flag,
		// category) and a final "stp" tag; empty hedge flag, attribute and declare flag are given
		// the defaults "1", "0" and "1".
		StringBuilder sb=new StringBuilder(64);
		sb.append(21).append("|");
		sb.append(order.getAccountID()).append("|");
		sb.append(order.getLocalID()).append("|");
		sb.append(order.getActualContractCode()).append("|");
		sb.append(order.getInputPrice()).append("|");
		sb.append(order.getInputVol()).append("|");
		sb.append(order.getDirection()).append("|");
		sb.append(order.getReadlOCType()).append("|");
		sb.append(StringUtil.filterEmpty(order.getHedgeFlag(),"1")).append("|");
		sb.append(orderType).append("|");
		sb.append(StringUtil.filterEmpty(order.getOrderAttribute(),"0")).append("|");
		sb.append(order.getStopPrice()).append("|");
		sb.append(StringUtil.filterEmpty(order.getDeclareFlag(),"1")).append("|");
		sb.append(order.getOrderCategory()).append("|");
		sb.append("stp");
		sb.append("\r\n");

		//发往C++
		this.send(sb.toString());
	}
	
	@Override
	public void cancel(String localID) {
		OrderContext order=this.orders.get(localID);
		// An unknown local ID is only logged, so cancelling an order never placed through this
		// trader sends nothing.
		if(order==null){
			log.warn("撤单未找到报单:"+localID);
			return;
		}
		// The flag is set before sending; processOrderStatusMessage relies on it to resend the
		// cancel for declare-flag "2" orders that are later reported PLACED.
		order.setCanceled(true);
		StringBuilder sb=new StringBuilder(50);
		sb.append(22).append("|");
		sb.append(order.getOrder().getAccountID()).append("|");
		sb.append(localID).append("|");
		sb.append(order.getOrder().getActualContractCode());
		sb.append("\r\n");
		//发往C++
		this.send(sb.toString());
	}

	@Override
	public void queryCapital(String accountID, CapitalListener listener) {
		// Same listener-by-request-id pattern as the position query; processAccountDetailMessage
		// removes the listener after one reply.
		if(accountID==null || listener==null) return;
		String requestId=this.nextRequestId();
		this.capitalListeners.put(requestId,listener);
		//发往C++
		this.send(this.buildCapitalQueryString(accountID,requestId));
	}

	@Override
	public Capital queryCapital(String accountID) {
		// Default wait is 10000 milliseconds.
		return queryCapital(accountID,10000L);
	}
	
	@Override
	public Capital queryCapital(String accountID,long timeoutMillis) {
		// The result is null both for a null account and when nothing arrives in time, since the
		// cast value is returned as is.
		if(accountID==null) return null;
		String requestId=this.nextRequestId();
		send(this.buildCapitalQueryString(accountID,requestId));
		Capital res=(Capital)waitObjectResult(requestId,timeoutMillis);
		return res;
	}

	@Override
	public LoginResult loginAccount(String tradeUrl, String brokerCode,
			String accountID, String password, boolean authRequired,
			String productName, String authCode,long timeoutMillis) {
		//CTP不检查是否已登录
		if(!"CTP".equalsIgnoreCase(this.getPlatformCode()) && this.isLogin(accountID)){
			// For any platform other than CTP an account already logged in gets an immediate code
			// 0 without a new command being sent.
			log.info(accountID+"重复登陆，返回上一次登录结果:"+0);
			return new LoginResult(0,"登录成功");
		}
		// Stored before sending and kept even if login fails, because logoutAccount needs the
		// trade URL from it.
		AccountArg accountArg=new AccountArg(null,tradeUrl,brokerCode,accountID,password,authRequired,productName,authCode,timeoutMillis);
		accountArgs.put(accountID,accountArg);
		String requestId=this.nextRequestId();
		// Two forms of the same command: the real one and one with the password masked, both
		// handed to send.
		String cmd=this.buildLoginAccountString(requestId,tradeUrl,brokerCode,accountID,password,authRequired,productName,authCode,false);
		String cmdForDisplay=this.buildLoginAccountString(requestId,tradeUrl,brokerCode,accountID,password,authRequired,productName,authCode,true);
		this.send(cmd,cmdForDisplay);
		LoginResult result=(LoginResult)waitObjectResult(requestId,timeoutMillis);
		// No reply within timeoutMillis is reported as code -1.
		if(result==null){
			result=new LoginResult(-1,"登录超时");
		}
		// Recorded with the reply code, which processAccountLoginResultMessage sets to 0 on
		// success.
		this.updateLoginResult(accountID,result.getId());
		return result;
	}
	
	@Override
	public int logoutAccount(String accountID,long timeoutMillis){
		AccountArg accountArg=accountArgs.get(accountID);
		// Logout is only possible for an account that went through loginAccount on this trader.
		if(accountArg==null){
			throw new IllegalArgumentException("退出资金账户未找到url:" + accountID);
		}
		
		String requestId=nextRequestId();
		
		//构造指令
		StringBuilder sb=new StringBuilder();
		// Layout is 52|requestId|tradeUrl|accountID; the 52 reply handler stores an Integer under
		// the same request id for waitForIntResult.
		sb.append(52).append("|");
		sb.append(requestId).append("|");
		sb.append(accountArg.getTradeUrl()).append("|");
		sb.append(accountID);
		sb.append("\r\n");
		this.send(sb.toString());
		
		int result=waitForIntResult(requestId,timeoutMillis);
		updateLogoutResult(accountID,result);
		return result;
	}
	
	@Override
	public void queryEac(String accountID,String exchangeCode,EacListener listener) {
		if (exchangeCode==null)return;
		if(listener==null)return;
		// The lock makes get-create-put atomic against other queries and against the remove done
		// when the reply arrives, so no listener is lost between the two.
		synchronized(eacListeners){
			Set<EacListener> set=eacListeners.get(exchangeCode);
			if(set==null){
				set=new CopyOnWriteArraySet<EacListener>();
			}
			set.add(listener);
			this.eacListeners.put(exchangeCode, set);
		}
		
		//构造指令
		StringBuilder sb=new StringBuilder(400);
		// A command is sent on every call even when one is already pending; one reply notifies
		// every listener registered for the exchange up to that moment.
		sb.append(35).append("|"+exchangeCode+"\r\n");
		this.send(sb.toString());
	}
	
	@Override
	public Set<Option> queryOptions(String exchangeCode) {
		// Always an empty set; no request is sent.
		return new HashSet<Option>();
	}
	
	@Override
	public void messageReceived0(String str) {
		log.info(this+"，FromC:"+str);
		// The trailing pipe is stripped before splitting on the pipe character.
		str=StringUtil.filterTail(str,"|");
		String[] arr=str.split("\\|");
		// A blank code is ignored, but a non-numeric one makes Integer.parseInt throw
		// NumberFormatException.
		if(StringUtil.isBlank(arr[0])) return;
		// Reply codes 51, 52, 30, 31 and 35 match the codes of the commands sent; 25 to 28 are
		// order events, 7 and 8 are status and clock pushes.
		switch(Integer.parseInt(arr[0])){
		case 35:
			processEacResultMessage(arr);
			break;
		case 51:
			processAccountLoginResultMessage(arr);
			break;
		case 25:
			processOrderStatusMessage(arr);
			break;
		case 26:
			processOrderDealMessage(arr);
			break;
		case 27:
			processOrderCancelMessage(arr);
			break;
		case 28:
			processOrderErrorMessage(arr);
			break;
		case 31:
			processPositionDetailMessage(arr);
			break;
		case 30:
			processAccountDetailMessage(arr);
			break;
		case 7:
			processCounterStatusMessage(arr);
			break;
		case 8:
			processExchangeClockMessage(arr);
			break;
		case 1000:
			//心跳包不用处理
			break;
		case 52:
			processAccountLogoutResultMessage(arr);
			break;
		default:
			log.warn("C返回无效指令:"+str);
		}
	}
	/**
	 * Order status返回
	 * @param arr
	 */
	private void processOrderStatusMessage(String[] arr){
		int index=1;
		OrderStatusResult result=new OrderStatusResult();
		result.setId(this.nextResultId());
		// Layout is 25|localID|orderSysID|status.
		String localID=arr[index++];
		result.setLocalID(localID);
		this.trySetLocalID2Empty(result);
		result.setOrderSysID(arr[index++]);
		String orderStatus=arr[index++];
		OrderStatus e_orderStatus=OrderStatus.valueOfId(orderStatus);
		// Unknown status ids are logged and treated as TRIGGERED so the listener still gets an
		// event.
		if(e_orderStatus==null){
			log.warn("报单"+result.getLocalID()+"委托回报返回不明状态:"+orderStatus);
			e_orderStatus=OrderStatus.TRIGGERED;
		}
		// A PLACED report for a declare-flag "2" order that was already cancelled triggers another
		// cancel command, and does so on each such report.
		if (e_orderStatus==OrderStatus.PLACED){//已撤单的开市自动单再次撤单
			OrderContext context=orders.get(localID);
			if (context!=null){
				if ("2".equals(context.getOrder().getDeclareFlag()) && 
						context.isCanceled()){
					log.warn("开市自动单撤单未成功，再次撤单"+localID);
					cancel(localID);
				}
			}
		}
		result.setOrderStatus(e_orderStatus);
		//触发本订单监听器
		if(containsOrderListener(result)){			
			// Listener exceptions are caught so that one bad listener cannot stop message
			// handling.
			try{
				OrderEvent orderEvent=new OrderEvent(this,result);
				orderListeners.get(localID).onOrderStatus(orderEvent);
			}catch(Throwable e){
				log.error(null,e);
			}
		}
	}
	/**
	 * Deal返回
	 * @param arr
	 */
	private void processOrderDealMessage(String[] arr){
		int index=1;
		OrderDealResult result=new OrderDealResult();
		result.setId(this.nextResultId());
		// Layout after the code: localID, dealID, contract, direction, OC type, price, volume,
		// three skipped fields, orderSysID, and for deals from other accounts the account ID in
		// the seventeenth field.
		result.setLocalID(arr[index++]);
		this.trySetLocalID2Empty(result);
		result.setDealID(arr[index++]);
		result.setContractCode(arr[index++]);
		result.setDirection(Integer.parseInt(arr[index++]));
		result.setOCType(Integer.parseInt(arr[index++]));
		result.setDealPrice(Double.parseDouble(arr[index++]));
		result.setDealVol(Integer.parseInt(arr[index++]));
		index+=3;//忽略3个参数
		result.setOrderSysID(arr[index++]);
		
		OrderEvent orderEvent=new OrderEvent(this,result);
		
		// Deals not marked as from STP go only to listenersOfOtherAccount of their account and
		// never touch orders; with fewer than 17 fields they are dropped.
		if(!result._fromSTP()){
			//第三方成交处理
			if(arr.length>=17){
				String accountID=arr[16];
				result.setAccountID(accountID);
				//发送给第三方
				Set<OrderListener> listeners=listenersOfOtherAccount.get(accountID);
				if(listeners==null||listeners.size()==0){
					log.warn(accountID+".listeners="+listeners);
				}else{
					for(OrderListener _listener:listeners){
						try{
							_listener.onOrderDeal(orderEvent);
						}catch(Throwable e){
							log.error(null,e);
						}
					}				
				}
			}
			return;
		}
		//STP成交处理
		OrderContext orderContext=orders.get(result.getLocalID());
		//非组合合约使用报入的合约代码
		if (orderContext!=null){
			// For plain contracts the listener sees the contract code originally submitted, not
			// the one reported back; EAC deals keep the reported leg code.
			if(!orderContext.isEac()){
				result.setContractCode(orderContext.getOrder().getContractCode());
			}
		}
		//触发本订单监听器
		if(this.containsOrderListener(result)){
			
			try{
				this.orderListeners.get(result.getLocalID()).onOrderDeal(orderEvent);
			}catch(Throwable e){
				log.error(null,e);
			}
		}
		
		//订单最终成交会触发关联
		if (orderContext==null){
			log.warn("成交回报未找到对应报单信息:"+result.getLocalID());
		}else{
			// Target volume counts both legs of an EAC order: inputVol 3 gives 6, so deals of 2, 2
			// and 2 reach 6 and end the association; removal happens only when the running total
			// equals the target exactly.
			int dealVol=orderContext.isEac()?orderContext.getOrder().getInputVol()*2:orderContext.getOrder().getInputVol();
			orderContext.setDealVol(orderContext.getDealVol()+result.getDealVol());
			if(dealVol==orderContext.getDealVol()){
				this.removeOrderAssociation(result.getLocalID());
			}
		}
	}
	/**
	 * Cancel返回
	 * @param arr
	 */
	private void processOrderCancelMessage(String[] arr){
		int index=1;
		OrderCancelResult result=new OrderCancelResult();
		result.setId(this.nextResultId());
		result.setLocalID(arr[index++]);
		this.trySetLocalID2Empty(result);
		OrderContext orderContext=orders.get(result.getLocalID());
		// Without a context there is no input volume to work from, so the listener is not called
		// either.
		if(orderContext==null){
			log.warn("撤单回报未找到对应报单信息:"+result.getLocalID());
			return ;
		}
		// The deal volume is then in the eighth field and the remainder in the ninth.
		index+=5;//忽略SysID,orderStatus,orderSubmitStatus,date,time五个参数
		String dealVolStr=arr[index++];
		// With inputVol 10, a blank deal volume and remainder 4 give dealVol 6; a deal volume of 6
		// gives remainder 4 the other way.
		if("".equals(dealVolStr.trim())){//成交数量为空时按剩余数量计算
			result.setRemainderVol(StringUtil.string2int(arr[index++]));
			result.setDealVol(orderContext.getOrder().getInputVol()-result.getRemainderVol());
		}else{
			result.setDealVol(StringUtil.string2int(dealVolStr));
			result.setRemainderVol(orderContext.getOrder().getInputVol()-result.getDealVol());
		}
		// The context total comes from deal replies and counts both EAC legs, hence the factor 2;
		// a mismatch is only logged.
		int mul=orderContext.isEac()?2:1;
		if(orderContext.getDealVol()!=result.getDealVol()*mul){
			log.error("撤单回报异常:"+orderContext.getOrder().getLocalID()+"(context.dealVol="+orderContext.getDealVol()+", result.dealVol="+result.getDealVol()+")");
		}
		//触发本订单监听器
		if(this.containsOrderListener(result)){
			
			try{
				OrderEvent orderEvent=new OrderEvent(this,result);
				this.orderListeners.get(result.getLocalID()).onOrderCancel(orderEvent);
			}catch(Throwable e){
				log.error(null,e);
			}
		}
		//订单结束会触发关联
		this.removeOrderAssociation(result.getLocalID());
	}
	/**
	 * Order error返回
	 * @param arr
	 */
	private void processOrderErrorMessage(String[] arr){
		int index=1;
		OrderErrorResult result=new OrderErrorResult();
		result.setId(this.nextResultId());
		// Layout is 28|localID|errorID|errorMsg.
		result.setLocalID(arr[index++]);
		this.trySetLocalID2Empty(result);
		result.setErrorID(arr[index++]);
		result.setErrorMsg(arr[index++]);
		//部分错误代码不能准确反应出错类型（如-1），所以需要根据错误信息内容进行进一步判定
		if("-1".equals(result.getErrorID())){
			if(result.getErrorMsg().contains("可平仓位不足")){
				result.setErrorID(ErrorType.OVER_CLOSE_POS.getErrorIDs()[0]);
			}else if(result.getErrorMsg().contains("资金不足")){
				result.setErrorID(ErrorType.MONEY_NOT_ENOUGH.getErrorIDs()[0]);
			}
		}else{
			boolean cancelLater=this.tryCancelLater(result.getLocalID(),result.getErrorMsg());
			// Returning here also skips removeOrderAssociation, so the context stays for the
			// coming cancel reply.
			if(cancelLater){
				return ;//本次报单错误，稍候会被撤单，不能触发报单错误监听器
			}
		}
		// Errors ignored by default neither reach the listener nor end the order's association.
		if(ErrorType.defaultIgnoreError(result.getErrorID())){
			//部分错误缺省忽略
		}else{
			//触发本订单监听器
			if(this.containsOrderListener(result)){
				
				try{
					OrderEvent orderEvent=new OrderEvent(this,result);
					this.orderListeners.get(result.getLocalID()).onOrderError(orderEvent);
				}catch(Throwable e){
					log.error(null,e);
				}
			}
			//订单结束会触发关联
			this.removeOrderAssociation(result.getLocalID());
		}
	}
	/**
	 * 处理交易前置和柜台的连接状态信息
	 * @param arr
	 */
	private void processCounterStatusMessage(String[] arr){
		int index=1;
		String counterStatus=arr[index++];
		CounterStatus ct=CounterStatus.valueOfId(counterStatus);
		// An unknown status leaves the previous counterStatus in place.
		if(ct==null){
			log.info("交易前置返回无效状态:"+counterStatus);
		}else{
			this.counterStatus=ct;
			log.info("交易前置和柜台连接状态:"+ct);
		}
	}
	/**
	 * 处理交易所的时钟信息
	 * @param arr
	 */
	private void processExchangeClockMessage(String[] arr){
		int index=1;
		//交易所代码
		String exchangeID=arr[index++];
		//交易所时间HHmmssSSS,
		String exchangeTime=arr[index++];
		// An empty time is skipped; a six-digit HHmmss value is padded with milliseconds, so
		// "093015" becomes "093015000".
		if(exchangeTime.length()>0){
			if(exchangeTime.length()==6) exchangeTime+="000";//补齐毫秒
			Date date=StringUtil.string2date(exchangeTime,"HHmmssSSS");
			Time exchangeCurrentTime=new Time(date);
			Exchange.valueOf(exchangeID).setTimeDiffBetweenLocalAndExchange(exchangeCurrentTime);
			log.info("当前时间校对，exchange="+exchangeCurrentTime);
		}
	}
	/**
	 * 账户登录返回
	 * @param arr
	 */
	private void processAccountLoginResultMessage(String[] arr){
		int index=1;
		String requestId=arr[index++];
		String accountID=arr[index++];
		// Code 0 means success; any other code is kept in the LoginResult as a failure.
		int res=Integer.parseInt(arr[index++]);
		LoginResult result=null;
		if(res==0){
			result=new LoginResult(res,"登录成功");
		}else{
			result=new LoginResult(res,"登录失败");
		}
		// A fifth field, when present, is handed to tryResetLocalIDSeed.
		if(arr.length>4){
			tryResetLocalIDSeed(arr[index++]);
		}
		// Picked up by the waiting loginAccount through the same request id.
		response.put(requestId,result);
	}

	private void processAccountLogoutResultMessage(String[] arr){
		int index=1;
		String requestId=arr[index++];
		String accountID=arr[index++];
		int result=Integer.parseInt(arr[index++]);
		// Boxed to an Integer for waitForIntResult in logoutAccount.
		response.put(requestId,result);
	}
	/**
	 * EAC返回
	 * @param arr
	 */
	private void processEacResultMessage(String[] arr){
		Eac eac=new Eac();
		eac.setExchange(arr[1]);
		// The contract list is comma-separated with blanks dropped, so "A,,B," yields A and B.
		String[] strs=arr[2].split(",");
		for(String str:strs){
			if(StringUtil.isBlank(str)) continue;
			eac.getContractCodes().add(str);
		}
		// Listeners for an exchange are one-shot: the whole set is removed, then all are notified.
		// Later queries register afresh.
		Set<EacListener> set;
		synchronized(eacListeners){
			set=eacListeners.remove(eac.getExchange().toString());
		}
		// With no pending listeners the reply is discarded.
		if(set==null)return;
		EacEvent event=new EacEvent(this,eac);
		for(EacListener listener:set){
			try{
				if(set.contains(listener)){
					listener.onEac(event);
				}
			}catch (Throwable e){
				log.error(e);
			}
		}
	}
	/**
	 * 账户查询返回
	 * @param arr
	 */
	private void processAccountDetailMessage(String[] arr){
		int index=1;
		Capital capital=new Capital();
		// Layout is
		// 30|requestId|account|staticEquity|closeProfit|holdProfit|dynamicEquity|usedMargin|orderMargin|availableCapital.
		String requestId=arr[index++];
		capital.setAccountID(arr[index++]);
		capital.setStaticEquity(StringUtil.string2double(arr[index++]));
		capital.setCloseProfit(StringUtil.string2double(arr[index++]));
		capital.setHoldProfit(StringUtil.string2double(arr[index++]));
		// Market profit is not sent separately and is copied from hold profit.
		capital.setMarketProfit(capital.getHoldProfit());
		capital.setDynamicEquity(StringUtil.string2double(arr[index++]));
		capital.setUsedMargin(StringUtil.string2double(arr[index++]));
		capital.setOrderMargin(StringUtil.string2double(arr[index++]));
		capital.setAvailableCapital(StringUtil.string2double(arr[index++]));
		double riskRate=0;
		// Zero dynamic equity leaves the risk rate at 0; otherwise 25000 used margin over 100000
		// equity gives 0.25.
		if (capital.getDynamicEquity()!=0){
			riskRate=capital.getUsedMargin()/capital.getDynamicEquity();
		}
		capital.setRiskRate(MathUtil.div(riskRate,1.0,6));//风险度
		
		CapitalListener listener=capitalListeners.get(requestId);
		// No listener means the caller is the blocking queryCapital, which waits for this object
		// in response.
		if(listener==null){
			this.response.put(requestId,capital);
			return;
		}
		try{
			CapitalEvent event=new CapitalEvent(this,capital);
			listener.onCapital(event);
		}catch (Throwable e){
			log.error(e);
		}finally{
			// Removed in finally so that a listener that throws is still used only once.
			capitalListeners.remove(requestId);
		}
	}
	/**
	 * 持仓查询返回
	 * @param arr
	 */
	private void processPositionDetailMessage(String[]arr){
		int index=1;
		String requestId=arr[index++];
		// The request id is the second field, the next three are skipped and the sixth holds the
		// positions.
		index+=3;//忽略3个参数
		
		String all=arr[index++];
		List<Pos> list=new ArrayList<Pos>();
		// An empty position field still delivers an empty list rather than nothing.
		if(!"".equals(all)){
			String subs[]=all.split(",");
			for(String sub:subs){
				int idx=0;
				Pos obj=new Pos();
				// Each comma-separated entry has ten colon-separated fields: contract, direction,
				// total, yesterday, today, closable volume, average price, profit, margin,
				// exchange; entries with an empty contract are skipped.
				String str[]=sub.split(":");
				String cont=str[idx++];//合约代码
				if(!"".equals(cont)){
					obj.setContractCode(cont);
					obj.setDirection(Integer.parseInt(str[idx++]));//持仓方向
					obj.setTotalVol(StringUtil.string2int(str[idx++]));//总仓
					obj.setYesterdayVol(StringUtil.string2int(str[idx++]));//昨仓
					obj.setTodayVol(StringUtil.string2int(str[idx++]));//新仓
					obj.setCloseUpperLimitVol(StringUtil.string2int(str[idx++]));//可平仓数量
					obj.setPosAvgPrice(StringUtil.string2double(str[idx++]));//开仓均价
					obj.setPosProfit(StringUtil.string2double(str[idx++]));//持仓盈亏
					obj.setMargin(StringUtil.string2double(str[idx++]));//占用保证金
					obj.setExchange(str[idx++]);//交易所
					list.add(obj);
				}
			}
		}
		// Same split as the capital reply: a registered listener gets a one-shot event, otherwise
		// the list goes to response for the blocking query.
		PosListener listener=posListeners.get(requestId);
		if(listener==null){
			this.response.put(requestId,list);
			return;
		}
		try{
			PosEvent event=new PosEvent(this,list);
			listener.onPos(event);
		}catch (Throwable e){
			log.error(e);
		}finally{
			posListeners.remove(requestId);
		}
	}
	/**
	 * 构建登录指令
	 * @param requestId
	 * @param tradeUrl
	 * @param brokerCode
	 * @param accountID
	 * @param password
	 * @param authRequired
	 * @param productName
	 * @param authCode
	 * @param hidePassword
	 * @return
	 */
	private String buildLoginAccountString(String requestId,String tradeUrl,String brokerCode,String accountID,String password,boolean authRequired,String productName,String authCode,boolean hidePassword){
		StringBuilder sb=new StringBuilder();
		sb.append(51).append("|");
		sb.append(requestId).append("|");
		sb.append(tradeUrl).append("|");
		sb.append(brokerCode).append("|");
		sb.append(accountID).append("|");
		// The masked form keeps only the length, so a six-character password shows as "******".
		if(hidePassword){
			for(int i=0;i<password.length();i++){
				sb.append("*");
			}
		}else{
			sb.append(password);
		}
		sb.append("|");
		// The flag is written as the text true or false, and without authentication the product
		// name and auth code are sent as empty fields.
		sb.append(authRequired).append("|");
		productName=authRequired?productName:"";
		authCode=authRequired?authCode:"";
		sb.append(productName).append("|");
		sb.append(authCode);
		sb.append("\r\n");
		return sb.toString();
	}
	/**
	 * 构建账户查询指令
	 * @param accountID
	 * @param requestId
	 * @return
	 */
	private String buildCapitalQueryString(String accountID,String requestId){
		// Parameters come as accountID then requestId, unlike the other builders, while the
		// command itself puts the request id first: 30|requestId|accountID.
		StringBuilder sb=new StringBuilder();
		sb.append(30).append("|");
		sb.append(requestId).append("|");
		sb.append(accountID);
		sb.append("\r\n");
		return sb.toString();
	}
	/**
	 * 构建持仓查询指令
	 * @param requestId
	 * @param counterCode
	 * @param accountID
	 * @param contractCode
	 * @return
	 */
	private String buildPositionQueryString(String requestId,String counterCode,String accountID,String contractCode){
		// Layout is 31|requestId|counterCode|accountID|contractCode, with null values written as
		// the text "null" by string concatenation.
		StringBuilder sb=new StringBuilder();
		sb.append("31|");
		sb.append(requestId+"|");
		sb.append(counterCode+"|");
		sb.append(accountID+"|");
		sb.append(contractCode+"\r\n");
		return sb.toString();
	}
	

	
}
