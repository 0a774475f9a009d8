/*
 * Base for indicators that are computed per bar of one bar cycle. Subclasses implement
 * preCalculateBar and calculateBar, which fill a result array, and may override the no-op
 * postCalculateBar. The cycle is set through either setBarCycle overload, which also caches its
 * contract code, unit and length. The inside flag decides whether addOrSetToSeries appends a value
 * or overwrites the latest one.
 */
package com.lanlazo.stp.indicator;

import com.lanlazo.stp.market.Bar;
import com.lanlazo.stp.market.BarCycle;
import com.lanlazo.stp.market.BarSeries;
import com.lanlazo.stp.market.Unit;
import com.lanlazo.stp.util.DoubleSeries;

/**
 * Bar指标信息
 * 
 *
 */
public abstract class BarIndicator extends Indicator {
	private static final long serialVersionUID = 7350278778030283879L;

	private String contractCode;
	private Unit unit;
	private int num;
	private BarCycle barCycle;
	private boolean inside;
	private double[] lastResults;

	protected BarIndicator(Object... parameters) {
		super(parameters);
	}

	// 带周期的指标key格式：{周期}-{指标名}(参数1,...,参数n)
	@Override
	public String createKey() {
		String name = getClass().getSimpleName();
		StringBuilder sb = new StringBuilder();
		// If no cycle has been set yet the prefix is the text null, so the cycle must be set
		// before the key is created.
		sb.append(barCycle + "-");
		sb.append(name);
		append(sb, getParameters());
		return sb.toString();
	}

	/**
	 * 
	 * @param bar
	 *            当前bar
	 * @param barSeries
	 *            当前已收盘的bar序列
	 * @param newIndexValue
	 *            指标结果数组
	 */
	public abstract boolean preCalculateBar(Bar bar, BarSeries barSeries,
			double[] newIndexValue);

	/**
	 * 
	 * @param bar
	 *            当前bar
	 * @param barSeries
	 *            当前已收盘的bar序列
	 * @param newIndexValue
	 *            指标结果数组
	 */
	public abstract void calculateBar(Bar bar, BarSeries barSeries,
			double[] newIndexValue);

	/**
	 * 指标计算完成后调用，默认不做任何处理
	 * 
	 * @param bar
	 *            当前bar
	 * @param barSeries
	 *            当前已收盘的bar序列
	 * @param results
	 *            指标结果数组
	 */
	public void postCalculateBar(Bar bar, BarSeries barSeries,
			double[] results) {
		return;
	}
	
	public void setBarCycle(String contractCode, Unit unit, int num) {
		// The cached fields are copied back from the new BarCycle rather than taken from the
		// arguments, so they hold whatever BarCycle stores.
		this.barCycle = new BarCycle(contractCode, unit, num);
		this.contractCode = this.barCycle.getContractCode();
		this.unit = this.barCycle.getUnit();
		this.num = this.barCycle.getUnitLength();
	}
	
	public void setBarCycle(BarCycle barCycle) {
		// Null is rejected before any field changes, so a failed call leaves the previous cycle
		// and cached fields in place.
		if (barCycle == null) {
			throw new NullPointerException();
		}
		this.barCycle = barCycle;
		this.contractCode = barCycle.getContractCode();
		this.unit = barCycle.getUnit();
		this.num = barCycle.getUnitLength();
	}

	public String getContractCode() {
		return contractCode;
	}

	public Unit getBarCycleUnit() {
		return unit;
	}

	public int getBarCycleNum() {
		return num;
	}

	public BarCycle getBarCycle() {
		return barCycle;
	}

	public boolean isInside() {
		return inside;
	}

	public void addOrSetToSeries(DoubleSeries ds, double value, Bar bar) {
		// A beginning bar, or an indicator that is not inside, appends a new entry; otherwise the
		// latest entry is replaced, so repeated updates within one bar keep the series one entry
		// per bar.
		if (bar.isBeginning() || !isInside()) {
			ds.add(value);
			return;
		}
		ds.set(value);
	}

	public void setInside(boolean inside) {
		this.inside = inside;
	}

	public void setLastResults(double[] lastResults) {
		// Stores a copy so later changes to the caller's array leave the saved values alone; a
		// null argument throws NullPointerException.
		this.lastResults = lastResults.clone();
	}

	public double[] getLastResults() {
		return lastResults;
	}
}
