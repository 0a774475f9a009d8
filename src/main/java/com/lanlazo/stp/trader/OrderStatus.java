/*
 * Order states, each paired with a one-character code and a label; toString prints both.
 */
package com.lanlazo.stp.trader;

public enum OrderStatus {

	STARTED("b",	"尚未触发"),
	TRIGGERED("a",	"柜台已接收"),
	PLACED("3",		"未成交还在队列中"),
	PARTIAL("1",	"部分成交还在队列中"),
	FILLED("0",		"全部成交"),
	CANCELED("5",	"已撤单"),
	ERROR("z",		"错误");

	private String id;
	private String name;

	private OrderStatus(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * Scans all seven constants; an unknown code or null yields null rather than an exception. For
	 * example, "3" gives PLACED.
	 */
	public static OrderStatus valueOfId(String id) {
		for (OrderStatus o : OrderStatus.values()) {
			if (o.getId().equals(id)) {
				return o;
			}
		}
		return null;
	}
	
	@Override
	public String toString() {
		return id + "(" + name + ")";
	}

}
