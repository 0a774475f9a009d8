package com.lanlazo.stp.trader;

import com.lanlazo.stp.AccountArg;
import com.lanlazo.stp.LoginResult;
import com.lanlazo.stp.entity.Contract;
import com.lanlazo.stp.entity.Option;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 交易员
 */
public interface Trader extends Serializable {

	/**
	 * 获得本地登陆的账户及其密码、交易源Map
	 * @return Map(K:交易号,V:含交易号、密码、交易源的AccountArg)
	 */
	public Map<String, AccountArg> getCacheAccounts();
	
	/**
	 * 获得一个唯一的本地委托编号
	 */
	public String nextLocalID();
	
	/**
	 * 查询持仓
	 * @param accountID 交易号
	 * @param contractCode 合约代码(可空)
	 * @return 持仓列表
	 */
	public List<Pos> queryPosition(String accountID,String contractCode);

	/**
	 * 查询持仓
	 * @param accountID 交易号
	 * @param contractCode 合约代码
	 * @param posListener 持仓回调(合约个数个通知)
	 */
	public void queryPosition(String accountID,String contractCode,PosListener posListener);
	
	/**
	 * This is the listener overload above with an extra posAccountID argument.
	 */
	public void queryPosition(String accountID,String contractCode,String posAccountID,PosListener posListener);
	
	/**
	 * 监听委托，委托成交、撤单结果
	 * 
	 * @param orderListener
	 * @param contractCodes
	 *            不传递合约代码，或者传递空表示不过滤
	 */
	public void subOrder(OrderListener orderListener, String... contractCodes);
	
	
	/**
	 * This is the counterpart of subOrder and takes the same listener and contract codes.
	 */
	public void unsubOrder(OrderListener orderListener, String... contractCodes);

    /**
     * 复合式询价
     */
    public void enquiry(Order order, OrderListener orderListener);

    /**
     * 复合式应价
     */
    public void answer(Order order, OrderListener orderListener);

	/**
	 * 对询价、应价的通知进行监听
	 * 
	 * @param localID
     * @param enquiryListener
	 */

	public void addEnquiryListener(String localID,EnquiryListener enquiryListener);
    /**
     * This is the counterpart of addEnquiryListener and is keyed by the same localID.
     */
    public void removeEnquiryListener(String localID,EnquiryListener enquiryListener);
	
	/**
	 * 接收委托
	 * 
	 * @param order
	 * @param orderListener
	 */
	public void order(Order order, OrderListener orderListener);

	/**
	 * 撤单
	 * 
	 * @param localID
	 */
	public void cancel(String localID);

	/**
	 * 撤该用户的合约单
	 * 
	 * @param accountID
	 * @param contractCode
	 */
	public void cancelAll(String accountID, String contractCode);
	
	/**
	 * This is keyed by the localID the order was placed with.
	 */
	public void removeOrderListener(String localID);

	/**
	 * 释放资源
	 */
	public void release(OrderListener orderListener);
	
	
	/**
	 * 异步查询本地资金表里的信息
	 * @param accountID
	 */
	public void queryCapital(String accountID,CapitalListener capitalListener);
	
	
	/**
	 * 获取保证金信息
	 * @param accountID 
	 */
	public Capital queryCapital(String accountID);
	
	/**
	 * 获取保证金信息
	 * @param accountID
	 * @param timeout
	 */
	public Capital queryCapital(String accountID,long timeout);
	
	/**
	 *  用户登陆方法
	 * @param accountID
	 * @param password
	 * @param timeout
	 */
	public LoginResult loginAccount(String accountID,String password,String brokerName,String platformCode,boolean isSave,String ip,String mac,long timeout);
	
	/**
	 * 用户登陆方法
	 * @param accountID
	 * @param password
	 */
	public LoginResult loginAccount(String accountID, String password,String brokerName,String platformCode,boolean isSave,String ip,String mac);
	
	
	/**
	 * 登出方法
	 * @param accountID 
	 */
	public int logoutAccount(String accountID,long timeout);
	
	
	/**
	 * 登出方法
	 * @param accountId 
	 */
	public int logoutAccount(String accountId);
	/**
	 * 查询交易限额
	 * @param accountID
	 * @param contractCode
	 * @param eacListener
	 */
	public void queryEac(String accountID,String contractCode,EacListener eacListener);	
	
	/**
	 * 查询所有期权合约代码
	 */
	public Set<Option> queryOptions(String contractCode);


	/**
	 * This returns the Contract set for the given stock code.
	 */
	public Set<Contract> queryStocks(String stockCode);

	/**
	 * 查询所有期权合约的标的物
	 */
	public Set<Option> queryStockOptions(String contractCode);
	
	/**
	 * 以一个手为单位, 查询合约的手续费及交易保证金
	 * @param contractCode 合约代码
	 * @return HandChargeMargin 实例,保存了指定合约的手续费及交易保证金信息
	 */
	public HandChargeMargin queryContractMessage(String contractCode,String brokerName);
	
	/**
	 * This takes the host and port to bind.
	 */
	public void bind(String host, int port);

	/**
	 * 启动
	 */
	public void start();

	/**
	 * 停止
	 */
	public void stop();

	/**
	 * 给服务器发消息
	 * 
	 * @param message
	 */
	public void send(String message);

	/**
	 * 设置交易员的名称
	 */
	public void setName(String name);

	/**
	 * 获取交易员的名称
	 */
	public String getName();

	/**
	 * 是否建立连接
	 */
	public boolean isConnected();

	/**
	 * 断言配置正确性，如果配置错误，抛出异常
	 * 
	 * @throws Exception
	 */
	public void assertVersionCompatible() throws Exception;

	/**
	 * 获取柜台状态
	 */
	public CounterStatus getCounterStatus();
	
	public String getPlatformCode();

	/**
	 * 判断该账户是否已经登陆
	 * @param accountID
	 */
	public boolean isLogin(String accountID);

	/**
	 * 系统重置方法
	 */
	public void cleanUpDaily();
}
