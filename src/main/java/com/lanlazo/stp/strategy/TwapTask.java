/*
 * A mutable result pairing a TWAP identifier with its status; the field's RUNNING default is
 * always overwritten by the constructor, even with null.
 */
package com.lanlazo.stp.strategy;

/**
 * TWAP结果返回类。
 * 
 */
public class TwapTask {
	public TwapTask(String twapID, TwapStatus twapStatus) {
		this.twapID = twapID;
		this.twapStatus = twapStatus;
	}
	// Twap ID
	private String twapID;
	// Twap 状态
	private TwapStatus twapStatus = TwapStatus.RUNNING;
	public String getTwapID() {
		return twapID;
	}
	public void setTwapID(String twapID) {
		this.twapID = twapID;
	}
	public TwapStatus getTwapStatus() {
		return twapStatus;
	}
	public void setTwapStatus(TwapStatus twapStatus) {
		this.twapStatus = twapStatus;
	}
	@Override
	public String toString() {
		return "TwapTask [twapID=" + twapID + ", twapStatus=" + twapStatus + "]";
	}
}
