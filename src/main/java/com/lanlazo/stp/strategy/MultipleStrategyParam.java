/*
 * Adds two integer settings to the inherited arbitrage parameters, each with a getter and a setter
 * marked @Property, and renders the whole parameter set, inherited fields included, as one
 * readable summary line.
 */
package com.lanlazo.stp.strategy;

import com.lanlazo.stp.annotations.Property;

/**
 * 多品种策略的相关参数
 */
public abstract class MultipleStrategyParam extends ArbitrageStrategyParam {
	private static final long serialVersionUID = -4213800656512641775L;
	
	/**活跃度评判方式*/
	protected int activeJudgeMode = 0;
	/**挂单区间常量参数，单位为tick.*/
	protected int inactiveDelta;
	
	public int getActiveJudgeMode() {
		return activeJudgeMode;
	}
	@Property
	public void setActiveJudgeMode(int activeJudgeMode) {
		this.activeJudgeMode = activeJudgeMode;
	}
	public int getInactiveDelta() {
		return inactiveDelta;
	}
	@Property
	public void setInactiveDelta(int inactiveDelta) {
		this.inactiveDelta = inactiveDelta;
	}
	/**
	 * Fields such as id, name, the four basis spreads and the open/close options are not declared
	 * here and are read straight from the parent class, so renaming them there breaks this
	 * summary.
	 */
	@Override
	public String toString() {
		return "策略@" + id + " [名=" + name + ", 类型=" + type + ", 方向=" + direction + ", 状态控制=(" + autoPauseBySystem + ", " + autoResumeBySystem + "), 合约=" + getContractCodes() + ", 价差=(" + openBasisLong
				+ ", " + closeBasisLong + ", " + openBasisShort + ", " + closeBasisShort + "), 下单量=(" + minOrderVol + ", " + maxHoldVol + "), 活跃度判断方式=" + activeJudgeMode + ", 滑点=" + inactiveDelta + ", 时间=("
				+ stopOpenTime + "," + stopCloseTime + "), 开平选项=(" + OCOption + ", " + OCType + ")]";
	}
}
