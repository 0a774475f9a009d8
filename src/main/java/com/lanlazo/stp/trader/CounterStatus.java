/*
 * Enumerates counter connection states, each with a short code id and a display name; valueOfId
 * maps a code back to its constant.
 */
package com.lanlazo.stp.trader;

/**
 * 柜台状态类型
 * 
 *
 */
public enum CounterStatus {
	CONNECTED("0", "连接成功"),
	NOT_LOGGED_IN("1", "未登录"),
	DISCONNECTED("9", "连接断开");
	
	private String id;
	private String name;
	
	private CounterStatus(String id, String name) {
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
	 * Scans the constants in order; returns null for an unknown or null id.
	 */
	public static CounterStatus valueOfId(String id) {
		for (CounterStatus o : values()) {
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
