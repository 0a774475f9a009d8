/*
 * List of related orders, exposed only through getOrders; add, contains and getTotalDealVol leave
 * the list untouched and return fixed values.
 */
package com.lanlazo.stp.trader;

import java.util.ArrayList;
import java.util.List;

/**
 * 相关委托的列表，尚未实现.
 * 
 */
public class OrderRelevantList {

	private List<OrderRelevant> orders = new ArrayList<OrderRelevant>(4);

	/**
	 * 尚未实现，固定返回0
	 */
	public int getTotalDealVol() {
		return 0;
	}

	/**
	 * 尚未实现，固定返回false
	 */
	public boolean contains(OrderRelevant order) {
		return false;
	}

	public List<OrderRelevant> getOrders() {
		return orders;
	}

	/**
	 * 尚未实现，不做任何操作
	 */
	public void add(OrderRelevant order) {
	}

}
