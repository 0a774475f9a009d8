/*
 * Enumerates security kinds, each with a numeric id and a Chinese display name; valueOf(int) maps
 * an id back to its constant.
 */
package com.lanlazo.stp.entity;

/**
 * 股票类型
 */
public enum StockType {	
	/** A股 **/
	STOCK_A(0, "A股"),	
	/** B股 **/
	STOCK_B(1, "B股"),
	/** 港股 **/
	STOCK_H(2, "港股"),
	/** 基金**/
	FUND(3, "基金"),
	/** 债券**/
	DEBENTURE(4, "债券");
	
	private int id;
	private String name;
	
	private StockType(int id, String name) {
		this.id = id;
		this.name = name;
	}
	
	public int getId() {
		return id;
	}
	
	public String getName() {
		return name;
	}
	
	public static StockType valueOf(int id) {
		// Linear search over all constants; an unknown id returns null rather than throwing.
		for(StockType o : StockType.values()) {
			if(o.getId() == id)
				return o;
		}
		return null;
	}
}
