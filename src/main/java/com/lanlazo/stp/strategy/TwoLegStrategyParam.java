/*
 * Abstract settings for two-leg arbitrage that add difference, slippage, chase and stop-loss
 * options to MultipleStrategyParam. Each setter carries @Property, and toString merges these with
 * inherited fields into one summary line.
 */
package com.lanlazo.stp.strategy;

import com.lanlazo.stp.annotations.Property;

/**
 * 两腿套利策略配置类。
 * 
 */
public abstract class TwoLegStrategyParam extends MultipleStrategyParam {
	private static final long serialVersionUID = 2730531512502155243L;
	/** 差值 **/
	protected int diff;
	/** 差值指定（BP：全部；BA：买入+主动；SA：卖出+主动；BS：买卖+主动； **/
	protected String diffFor = "BP";
	/** 主动滑点下单设置 **/
	protected int activeDelta;
	/** 追价选项 **/
	protected boolean chase;
	/** 追价延迟时间(ms) **/
	protected long chaseDelayTime;
	/** 自动止损设置 **/
	protected int autoStopDeficit;
	
	/**
	 * 返回主动滑点。
	 * 
	 * @return 主动滑点。
	 */
	public int getActiveDelta() {
		return activeDelta;
	}

	@Property
	public void setActiveDelta(int activeDelta) {
		this.activeDelta = activeDelta;
	}

	/**
	 * 返回单腿差值。
	 * 
	 * @return 差值。
	 */
	public int getDiff() {
		return diff;
	}
	
	@Property
	public void setDiff(int diff) {
		this.diff = diff;
	}
	
	/**
	 * 返回差值的使用场合。
	 * 
	 * @return 使用场合（BP：选择全部；BA：选择买入+主动；SA：选择卖出+主动；BS：选择卖买+主动；）。
	 */
	public String getDiffFor() {
		return diffFor;
	}
	
	@Property
	public void setDiffFor(String diffFor) {
		this.diffFor = diffFor;
	}
	
	/**
	 * 获取是否需要追价。
	 * @return true-需要追价；false-不需要追价。
	 */
	public boolean isChase() {
		return chase;
	}

	@Property
	public void setChase(boolean chase) {
		this.chase = chase;
	}

	/**
	 * 获取追价延迟时间。
	 * @return 延迟时间(ms)。
	 */
	public long getChaseDelayTime() {
		return chaseDelayTime;
	}

	@Property
	public void setChaseDelayTime(long chaseDelayTime) {
		this.chaseDelayTime = chaseDelayTime;
	}
	
	public int getAutoStopDeficit() {
		return autoStopDeficit;
	}

	@Property
	public void setAutoStopDeficit(int autoStopDeficit) {
		this.autoStopDeficit = autoStopDeficit;
	}
	
	/**
	 * Reads inherited protected fields directly and takes the contract list from
	 * getContractCodes(); the chase delay is printed with an ms suffix.
	 */
	@Override
	public String toString() {
		return "策略@" + id + " [名=" + name + ", 类型=" + type + ", 方向=" + direction + ", 状态控制=(" + autoPauseBySystem + ", " + autoResumeBySystem 
				+ "), 合约=" + getContractCodes()
				+ ", 价差=(" + openBasisLong + ", " + closeBasisLong + ", " + openBasisShort + ", " + closeBasisShort + "), 下单量=(" + minOrderVol + ", " + maxHoldVol + ")"
				+ ", 活跃度判断方式=" + activeJudgeMode + ", 滑点=(" + inactiveDelta + ", " + activeDelta + ")"
				+ ", 追价=(" + chase + ", " + chaseDelayTime + "ms" + ")"
				+ ", 差值=(" + diff + ", " + diffFor + ")"
				+ ", 止损=" + autoStopDeficit
				+ ", 时间=(" + stopOpenTime + ", " + stopCloseTime + ")"
				+ ", 开平选项=(" + OCOption + ", " + OCType + ")" + "]";
	}
	
}
