/*
 * Time units, each with an id, a Chinese name, a short code and its length in milliseconds.
 */
package com.lanlazo.stp.market;

public enum Unit {
	MILLISECOND(1,"毫秒","ms",1),
	SECOND(4, "秒","s",1000),
	MINUTE(6, "分钟","m",1000*60),
	HOUR(8,"小时","h",1000*60*60),
	/**
	 * 1000*60*60*24 is computed in int as 86,400,000, well inside int range, before being stored
	 * as long.
	 */
	DAY(10, "日","d",1000*60*60*24);

	private int id;
	private String name;
	private String code;
	private long millis;
	Unit(int id, String name, String code,long millis) {
        this.id=id;
        this.name=name;
        this.code=code;
        this.millis=millis;
    }
	
	public long getMillis(){
		return millis;
	}

	/**
	 * Runs a linear, case-sensitive search by short code, so "m" gives MINUTE. An unknown code,
	 * including null, matches nothing and throws RuntimeException.
	 */
	public static Unit valueOfCode(String code) {
		for (Unit obj : Unit.values()) {
			if(obj.code.equals(code)) return obj;
		}
		throw new RuntimeException("无效枚举值:"+code);
	}
}
