/*
 * Lists the exchange kinds, each with a numeric ID and a display name, and finds a kind by its ID.
 */
package com.lanlazo.stp.entity;

/**
 * 交易所类型
 * 
 */
public enum ExchangeType {
	/**
	 * 期货
	 */
	FUTURES(0, "期货"),
	/**
	 * 证券
	 */
	SECURITY(1, "证券"),
	/**
	 * 现货
	 */
	SPOT(2, "现货"),
	;

	ExchangeType(int id, String name) {
		this.id = id;
		this.name = name;
	}

	private int id;
	private String name;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * This overloads the generated valueOf(String) with a search by numeric ID. An unknown ID
	 * returns null instead of throwing.
	 */
	public static ExchangeType valueOf(int id) {
		for (ExchangeType o : ExchangeType.values()) {
			if (o.getId() == id) {
				return o;
			}
		}
		return null;
	}

}
