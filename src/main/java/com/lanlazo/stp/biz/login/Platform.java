/*
 * Holds one platform's code, name, description and three flags, and inherits its primary key from
 * CommonDto (UserDao sets it through setPrimaryKey). Each is* check tests platformCode, comparing
 * it case-insensitively with the three constants or passing it to XSource for the other kinds, so
 * the results depend on setPlatformCode having been called. The getters and setters expose the
 * fields, and toString prints them all.
 */
package com.lanlazo.stp.biz.login;

import com.lanlazo.stp.XSource;
import com.lanlazo.stp.biz.base.CommonDto;

/**
 * stp平台,包括esunny,wenhua,dcelevel2
 * 
 */
public class Platform extends CommonDto {
	public static final String WENHUA = "wenhua";
	public static final String ESUNNY = "esunny";
	public static final String DCELEVEL2 = "dcelevel2";// 行情

	private String platformCode;
	private String name;
	private String desc;
	private boolean mslogin;// 是否登陆m系统
	private boolean ts;// 是否t系统
	private boolean ms;// 是否m系统

	/**
	 * 是否文华客户端
	 */
	public boolean isWenhua() {
		// Calling equalsIgnoreCase on the constant returns false when platformCode is null, so an
		// unset code answers false rather than throwing. "WenHua" matches as well as "wenhua"; the
		// two checks below work the same way.
		return WENHUA.equalsIgnoreCase(platformCode);
	}

	/**
	 * 是否esunny客户端
	 */
	public boolean isEsunny() {
		return ESUNNY.equalsIgnoreCase(platformCode);
	}

	/**
	 * 是否大商所level2客户端
	 */
	public boolean isDCELevel2() {
		return DCELEVEL2.equalsIgnoreCase(platformCode);
	}

	public boolean isXSpeedFutures() {
		// The answer rests entirely on XSource; this class adds no check of its own.
		return XSource.isXSpeedFutures(platformCode);
	}

	public boolean isXSpeedSecurity() {
		return XSource.isXSpeedSecurity(platformCode);
	}

	public boolean isSPSpot() {
		return XSource.isSPSpot(platformCode);
	}
	
	/**
	 * 是否上海黄金交易所
	 */
	public boolean isSGESpot(){
		return XSource.isSGESpot(platformCode);
	}

	public String getPlatformCode() {
		return platformCode;
	}

	public void setPlatformCode(String platformCode) {
		this.platformCode = platformCode;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public boolean isMslogin() {
		return mslogin;
	}

	public void setMslogin(boolean mslogin) {
		this.mslogin = mslogin;
	}

	public boolean isTs() {
		return ts;
	}

	public void setTs(boolean ts) {
		this.ts = ts;
	}

	public boolean isMs() {
		return ms;
	}

	public void setMs(boolean ms) {
		this.ms = ms;
	}

	@Override
	public String toString() {
		return "Platform [platformCode=" + platformCode + ", name=" + name + ", desc=" + desc + ", ts=" + ts + ", ms=" + ms + ", mslogin=" + mslogin + "]";
	}

}
