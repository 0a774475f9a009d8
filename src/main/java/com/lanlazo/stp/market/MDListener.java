package com.lanlazo.stp.market;

import com.lanlazo.stp.CommonEventListener;

/**
 * There is one onLevel2 overload per Level2 message type. The overload called is chosen from the
 * argument's static type at compile time.
 */
public interface MDListener extends CommonEventListener{
	void onMD(MDEvent event);
	
	/**
	 * 档位的委托价格、委托数量信息
	 * @param data 档位的委托价格、委托数量信息
	 * @see Level2MDBestQuantity
	 */
	void onLevel2(Level2MDBestQuantity data);
	/**
	 * 结算价
	 * @see Level2MDSettlementPrice
	 */
	void onLevel2(Level2MDSettlementPrice data);
	/**
	 * 委托统计信息
	 * @see Level2MDOrderStat
	 */
	void onLevel2(Level2MDOrderStat data);
	/**
	 * 成交分档信息
	 * @see Level2MDDealStat
	 */
	void onLevel2(Level2MDDealStat data);
	
	/**
	 * @param platformCode 平台
	 * @param contractID 合约
	 * @param success 订阅结果
	 * @param msg 描述信息
	 */
	void onSubResult(String platformCode,String contractID,boolean success,String msg);
	
	/**
	 * Takes the same arguments as onSubResult and reports the result of an unsubscribe.
	 */
	void onUnsubResult(String platformCode,String contractID,boolean success,String msg);
}
