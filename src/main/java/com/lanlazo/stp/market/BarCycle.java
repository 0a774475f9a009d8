package com.lanlazo.stp.market;

/**
 * BAR周期
 */
public class BarCycle extends Cycle {
	/** 序列化UID */
	private static final long serialVersionUID = 4106630465629681914L;

	/** 契约 */
	private String contractCode;

	/**
	 * 构造函数
	 * 
	 * @param contractCode
	 *            合约代码
	 * @param unit
	 *            周期单位
	 * @param unitLength
	 *            周期长度
	 */
	public BarCycle(String contractCode, Unit unit, int unitLength) {
		super(unit, unitLength);
		this.contractCode = contractCode;
	}

	/**
	 * 构造函数
	 * 
	 * @param contractCode 合约代码
	 * @param cycle kline中的周期值
	 */
	public BarCycle(String contractCode, Cycle cycle) {
		// Copies only unit and length from cycle; the contract code comes from the argument.
		this(contractCode, cycle.getUnit(), cycle.getUnitLength());
	}

	/**
	 * 获取合约代码
	 * 
	 * @return 合约代码
	 */
	public String getContractCode() {
		return contractCode;
	}

	/**
	 * 设置合约代码属性
	 * 
	 * @param contractCode
	 *            合约代码
	 */
	public void setContractCode(String contractCode) {
		this.contractCode = contractCode;
	}

	/**
	 * 获取hash
	 * 
	 * @return hash
	 */
	public int hashCode() {
		int h = 17;
		// Upper-casing matches equals, which ignores case. "cu1601" and "CU1601" with the same
		// unit and length are equal and hash alike.
		h = 37 * h + this.getContractCode().toUpperCase().hashCode();
		h = 37 * h + this.getUnit().hashCode();
		h = 37 * h + new Integer(getUnitLength()).hashCode();
		return h;
	}

	/**
	 * 判断相等
	 * 
	 * @param o o
	 * 
	 * @return boolean
	 */
	public boolean equals(Object o) {
		if (this == o)
			return true;

		if (o instanceof BarCycle) {
			BarCycle barCycle = (BarCycle) o;
			// Throws NullPointerException if this cycle's contract code is null. Units are
			// compared by identity.
			return (getContractCode().equalsIgnoreCase(barCycle.getContractCode())
					&& this.getUnit() == barCycle.getUnit() 
					&& this.getUnitLength() == barCycle.getUnitLength());
		}

		return false;
	}

	/**
	 * 获取描述性字符串
	 * 
	 * @return 描述性字符串
	 */
	public String toString() {
		return getContractCode() + "@" + getName() + "K线";
	}
}
