/*
 * Immutable pair of a multiplier and its measure unit; toString joins them with no space, so 10
 * with a unit named 吨 prints as 10吨.
 */
package com.lanlazo.stp.entity;

import java.io.Serializable;

/**
 * 合约乘数，例如10吨
 */
public class ContractSize implements Serializable {
	private static final long serialVersionUID = 1L;

	private final int size;
	private final MeasureUnit unit;

	public ContractSize(int size, MeasureUnit unit) {
		this.size = size;
		this.unit = unit;
	}

	public int getSize() {
		return size;
	}

	public MeasureUnit getUnit() {
		return unit;
	}

	@Override
	public String toString() {
		return size + unit.getName();
	}
}
