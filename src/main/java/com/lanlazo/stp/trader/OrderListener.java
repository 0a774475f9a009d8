/*
 * Callback interface with one method for each kind of order report: status change, deal, cancel
 * and error.
 */
package com.lanlazo.stp.trader;

import com.lanlazo.stp.CommonEventListener;

/**
 * 委托事件监听者.
 * 
 */
public interface OrderListener extends CommonEventListener {

	public void onOrderStatus(OrderEvent event);

	public void onOrderDeal(OrderEvent event);

	public void onOrderCancel(OrderEvent event);

	public void onOrderError(OrderEvent event);

}
