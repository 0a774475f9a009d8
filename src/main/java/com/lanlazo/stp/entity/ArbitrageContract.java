/*
 * Describes one leg of an arbitrage combination: a resolved Contract plus integer factors for
 * direction, quantity, offset, order and activity level. Contract code, tick size and contract
 * size are read through from the wrapped Contract. The static helpers work on a whole leg array.
 * createMinMoveArray collects each leg's tick size by index. evalOrderFactor reads the quantity
 * factors, so it must run after they are set, and it overwrites the order factor of every leg.
 * Legs sort ascending by activity level.
 */
package com.lanlazo.stp.entity;

import com.lanlazo.stp.util.MathUtil;

import java.io.Serializable;

/** 套利合约 */
public class ArbitrageContract implements Comparable<ArbitrageContract>, Serializable {

	private static final long serialVersionUID = -9140267924530800152L;
	/** 买卖因子: 1正/-1负 */
	private int directionFactor = 1;
	/** 数量因子 */
	private int quantityFactor;
	/** 报单因子 */
	private int orderFactor;
	/** 开平因子: 1/－1 */
	private int offsetFactor = 1;
	/** 活跃度 */
	private int activeLevel;

	/** 合约 */
	private Contract contract;

	/**
	 * The order factor stays 0 here until it is set directly or by evalOrderFactor.
	 */
	public ArbitrageContract(String contractCode,
			int directionFactor,
			int quantityFactor, int offsetFactor, int activeLevel) {
		this.contract = Contract.valueOf(contractCode);
		this.directionFactor = directionFactor;
		this.quantityFactor = quantityFactor;
		this.offsetFactor = offsetFactor;
		this.activeLevel = activeLevel;
	}
	public ArbitrageContract(String contractCode,
			int directionFactor,
			int quantityFactor, int offsetFactor,
			int activeLevel,
			int orderFactor) {
		this(contractCode, directionFactor, quantityFactor, offsetFactor, activeLevel);
		this.orderFactor = orderFactor;
	}
	/** 构建合约最小变动数组 */
	public static double[] createMinMoveArray(ArbitrageContract[] conts) {
		double []minMoves = new double[conts.length];
		for (int i = 0; i < conts.length; i++) {
			minMoves[i] = conts[i].getMinMove();
		}
		return minMoves;
	}
	/** 评估报单因子 */
	public static void evalOrderFactor(ArbitrageContract[] conts) {
		// 各合约乘数之积
		int unitProduct = 1;
		for (ArbitrageContract cont : conts) {
			// Contract sizes are truncated to int before they are multiplied, so any fractional
			// size loses its fraction.
			unitProduct *= (int) cont.getContractSizeValue();
		}
		int[] originalOrderFactorArr = new int[conts.length];
		for (int i = 0; i < conts.length; i++) {
			// Each leg's raw factor is its quantity factor times the product of the other legs'
			// sizes. With sizes 10 and 5 and quantity factors 1 and 2, unitProduct is 50 and the
			// raw factors are 1*5=5 and 2*10=20.
			originalOrderFactorArr[i] = conts[i].getQuantityFactor() * (unitProduct / (int) conts[i].getContractSizeValue());
		}
		// 以公约数约简得到报单因子
		int publicDivisor = MathUtil.gcd(originalOrderFactorArr);
		for (int i = 0; i < conts.length; i++) {
			conts[i].setOrderFactor(originalOrderFactorArr[i] / publicDivisor);
		}
	}
	@Override
	public String toString() {
		return "ArbitrageContract [合约=" + contract + ", 买卖因子="
				+ directionFactor + ", 数量因子=" + quantityFactor + ", 报单因子="
				+ orderFactor + ", 活跃度=" + activeLevel + "]";
	}

	// 合约相关信息

	public String getContractCode() {
		return getContract().getContractCode();
	}
	public double getMinMove() {
		return getContract().getMinMove();
	}
	public double getContractSizeValue() {
		return getContract().getContractSizeValue();
	}

	// 原始属性

	public int getDirectionFactor() {
		return directionFactor;
	}
	public void setDirectionFactor(int directionFactor) {
		this.directionFactor = directionFactor;
	}
	public int getActiveLevel() {
		return activeLevel;
	}
	public int getQuantityFactor() {
		return quantityFactor;
	}
	public void setQuantityFactor(int quantityFactor) {
		this.quantityFactor = quantityFactor;
	}
	public int getOrderFactor() {
		return orderFactor;
	}
	public void setOrderFactor(int orderFactor) {
		this.orderFactor = orderFactor;
	}
	public int getOffsetFactor() {
		return offsetFactor;
	}
	public void setOffsetFactor(int offsetFactor) {
		this.offsetFactor = offsetFactor;
	}
	/** 设置活跃度 */
	public void setActiveLevel(int activeLevel) {
		this.activeLevel = activeLevel;
	}
	public Contract getContract() {
		return contract;
	}
	public void setContract(Contract contract) {
		this.contract = contract;
	}
	@Override
	public int compareTo(ArbitrageContract o) {
		// A lower activity level sorts first. Legs with equal levels compare as equal whatever
		// their contracts.
		return Integer.valueOf(activeLevel).compareTo(o.getActiveLevel());
	}

}
