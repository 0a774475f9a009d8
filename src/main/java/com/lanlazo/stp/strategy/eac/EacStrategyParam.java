/*
 * EAC strategy settings that extend ArbitrageStrategyParam with an array of child contract codes.
 */
package com.lanlazo.stp.strategy.eac;

import com.lanlazo.stp.strategy.ArbitrageStrategyParam;

/**
 * EAC策略配置类。
 * 
 */
public class EacStrategyParam extends ArbitrageStrategyParam {
	private static final long serialVersionUID = 8681611426058852792L;
	/** 子合约 **/
	private String[] children;

	public String[] getChildren() {
		return children;
	}

	public void setChildren(String[] children) {
		// The array reference is stored as given, so later changes to the caller's array show
		// through getChildren.
		this.children = children;
	}

	@Override
	public String toString() {
		// The summary uses only inherited fields and leaves out the children array.
		return "策略@" + id + " [名=" + name + ", 类型=" + type + ", 方向=" + direction + ", 状态控制=(" + autoPauseBySystem + ", " + autoResumeBySystem 
							+ "), 合约=" + getContractCodes() + ", 价差=(" + openBasisLong + ", " + closeBasisLong + ", " + openBasisShort + ", " + closeBasisShort + ")" 
							+ ", 下单量=(" + minOrderVol + ", " + maxHoldVol + ")" + ", 时间=(" + stopOpenTime + ", " + stopCloseTime + ")" 
							+ ", 开平选项=(" + OCOption + ", " + OCType + ")" + "]";
	}
}
