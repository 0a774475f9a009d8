/*
 * Enumerates the three ways market data is received, each with a string id and a display name;
 * valueOfId maps an id back to its constant.
 */
package com.lanlazo.stp.core;

/** 行情接收方式 */
public enum ReceiveMode {
	MDGW("1", "行情网关"),
	FRONT("2", "行情前置"),
	OFFER("3", "报盘")
	;
	private String id;
	private String name;

	private ReceiveMode(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public static ReceiveMode valueOfId(String id) {
		for (ReceiveMode o : values()) {
			if (o.getId().equals(id))
				return o;
		}
		// Null or unknown ids reach here, since no id equals them.
		throw new IllegalArgumentException("无效枚举值:" + id);
	}

	@Override
	public String toString() {
		return id + "(" + name + ")";
	}
}
