package com.lanlazo.stp.market;

import com.lanlazo.stp.util.DoubleSeries;
import com.lanlazo.stp.util.FixedSeries;
import com.lanlazo.stp.util.Series;

import java.io.Serializable;
import java.util.Date;
import java.util.Iterator;

/**
 * BAR的有序序列集合
 */
public class BarSeries implements Iterable<Bar>, Serializable {
	/** 序列化UID */
	private static final long serialVersionUID = 5888183710934197470L;

	/** BAR集合 */
	private Series<Bar> barSeries;
	/** 最高价序列 */
	private DoubleSeries highSeries;
	/** 最低价序列 */ 
	private DoubleSeries lowSeries;
	/** 开盘价序列 */
	private DoubleSeries openSeries;
	/** 收盘价序列 */
	private DoubleSeries closeSeries;

	/**
	 * 构造函数
	 */
	public BarSeries() {
		// The price series are sized from barSeries' capacity, so barSeries must exist before
		// initHLOCSeries runs.
		barSeries = new FixedSeries<Bar>();
		initHLOCSeries();
	}

	/**
	 * 构造函数
	 * 
	 * @param initialCapacity
	 *            初始化容量大小
	 */
	public BarSeries(int initialCapacity) {
		barSeries = new FixedSeries<Bar>(initialCapacity);
		initHLOCSeries();
	}

	/**
	 * 序列大小
	 * 
	 * @return 序列大小
	 */
	public int size() {
		return barSeries.size();
	}

	/**
	 * 获取子序列的副本
	 * 
	 * @param length 从头计算的长度
	 * 
	 * @return 子序列BAR集合
	 */
	public BarSeries getSubSeries(int length) {
		return getSubSeries(0, length);
	}

	/**
	 * 获取子序列的副本
	 * 
	 * @param fromIndex 开始索引
	 * @param length 从头计算的长度
	 * 
	 * @return 子序列BAR集合
	 */
	public BarSeries getSubSeries(int fromIndex, int length) {
		// Example: fromIndex 2 and length 3 give start 5, and bars 4, 3 and 2 are added in that
		// order.
		int start = fromIndex + length;

		// Holds the same Bar objects, not copies, so changing a bar changes it in both series.
		BarSeries subSeries = new BarSeries(length);
		for (int i = start - 1; i >= fromIndex; i--) {
			subSeries.add(get(i));
		}
		return subSeries;
	}

	/**
	 * 获取最高价数组
	 * 
	 * @param length 数组长度
	 * 
	 * @return 最高价数组
	 */
	public double[] highArray(int length) {
		// Reads indices 0 to length-1. Index 0 is the element that get() and high() return.
		double[] arr = new double[length];

		for (int i = 0; i < arr.length; i++) {
			arr[i] = this.high(i);
		}

		return arr;
	}

	/**
	 * 获取最低价数组
	 * 
	 * @param length 数组长度
	 * 
	 * @return 最低价数组
	 */
	public double[] lowArray(int length) {
		double[] arr = new double[length];

		for (int i = 0; i < arr.length; i++) {
			arr[i] = this.low(i);
		}

		return arr;
	}

	/**
	 * 获取开盘价数组
	 * 
	 * @param length 数组长度
	 * 
	 * @return 开盘价数组
	 */
	public double[] openArray(int length) {
		double[] arr = new double[length];

		for (int i = 0; i < arr.length; i++) {
			arr[i] = this.open(i);
		}

		return arr;
	}

	/**
	 * 获取收盘价数组
	 * 
	 * @param length 数组长度
	 * 
	 * @return 收盘价数组
	 */
	public double[] closeArray(int length) {
		double[] arr = new double[length];

		for (int i = 0; i < arr.length; i++) {
			arr[i] = this.close(i);
		}

		return arr;
	}
	
	/**
	 * 获取子最高价序列
	 * 
	 * @return 子序列 高效引用，注意：改变该序列将影响到原序列
	 */
	public DoubleSeries getSubHighSeries() {
		// Returns the live series, not a copy. Changes made through it appear in this BarSeries
		// and can leave it out of line with the bars.
		return highSeries;
	}
	
	/**
	 * 获取子最低价序列
	 * 
	 * @return 子序列 高效引用，注意：改变该序列将影响到原序列
	 */
	public DoubleSeries getSubLowSeries() {
		return lowSeries;
	}
	
	/**
	 * 获取子开盘价序列
	 * 
	 * @return 子序列 高效引用，注意：改变该序列将影响到原序列
	 */
	public DoubleSeries getSubOpenSeries() {
		return openSeries;
	}

	/**
	 * 获取子收盘价序列
	 * 
	 * @return 子序列 高效引用，注意：改变该序列将影响到原序列
	 */
	public DoubleSeries getSubCloseSeries() {
		return closeSeries;
	}

	/**
	 * 获取子最高价序列
	 * 
	 * @param length 从头计算的长度
	 * 
	 * @return 子序列
	 */
	public DoubleSeries getSubHighSeries(int length) {
		return getSubHighSeries(0, length);
	}

	/**
	 * 获取子最高价序列
	 * 
	 * @param fromIndex 开始索引
	 * @param length 从头计算的长度
	 * 
	 * @return 子序列
	 */
	public DoubleSeries getSubHighSeries(int fromIndex, int length) {
		int start = fromIndex + length;

		// Unlike the no-argument form, this returns a new series, filled in the same reverse order
		// as getSubSeries.
		DoubleSeries subSeries = new DoubleSeries(length);
		for (int i = start - 1; i >= fromIndex; i--) {
			subSeries.add(high(i));
		}
		return subSeries;
	}

	/**
	 * 获取子最低价序列
	 * 
	 * @param length 从头计算的长度
	 * 
	 * @return 子序列
	 */
	public DoubleSeries getSubLowSeries(int length) {
		return getSubLowSeries(0, length);
	}

	/**
	 * 获取子最低价序列
	 * 
	 * @param fromIndex 开始索引
	 * @param length 从头计算的长度
	 * 
	 * @return 子序列
	 */
	public DoubleSeries getSubLowSeries(int fromIndex, int length) {
		int start = fromIndex + length;

		DoubleSeries subSeries = new DoubleSeries(length);
		for (int i = start - 1; i >= fromIndex; i--) {
			subSeries.add(low(i));
		}
		return subSeries;
	}
	
	/**
	 * 获取子开盘价序列
	 * 
	 * @param length 从头计算的长度
	 * 
	 * @return 子序列
	 */
	public DoubleSeries getSubOpenSeries(int length) {
		return getSubOpenSeries(0, length);
	}

	/**
	 * 获取子开盘价序列
	 * 
	 * @param fromIndex 开始索引
	 * @param length 从头计算的长度
	 * 
	 * @return 子序列
	 */
	public DoubleSeries getSubOpenSeries(int fromIndex, int length) {
		int start = fromIndex + length;

		DoubleSeries subSeries = new DoubleSeries(length);
		for (int i = start - 1; i >= fromIndex; i--) {
			subSeries.add(open(i));
		}
		return subSeries;
	}

	/**
	 * 获取子收盘价序列
	 * 
	 * @param length 从头计算的长度
	 * 
	 * @return 子序列
	 */
	public DoubleSeries getSubCloseSeries(int length) {
		return getSubCloseSeries(0, length);
	}

	/**
	 * 获取子收盘价序列
	 * 
	 * @param fromIndex 开始索引
	 * @param length 从头计算的长度
	 * 
	 * @return 子序列
	 */
	public DoubleSeries getSubCloseSeries(int fromIndex, int length) {
		int start = fromIndex + length;

		DoubleSeries subSeries = new DoubleSeries(length);
		for (int i = start - 1; i >= fromIndex; i--) {
			subSeries.add(close(i));
		}
		return subSeries;
	}

	/**
	 * 加入元素
	 * 
	 * @param o Bar元素
	 */
	public void add(Bar o) {
		// Each add also appends the bar's four prices to the price series. These must keep the
		// same length and order as barSeries.
		barSeries.add(o);
		// Prices are copied as doubles at this point. Later changes to the Bar's high, low, open
		// or close do not reach the price series; use set to refresh them.
		addHLOCToSeries(o);
	}

	/**
	 * 获取元素
	 * 
	 * @return Bar元素
	 */
	public Bar get() {
		return get(0);
	}

	/**
	 * 获取元素
	 * 
	 * @param i 第i个元素
	 * 
	 * @return Bar元素
	 */
	public Bar get(int i) {
		return barSeries.get(i);
	}
	
	/**
	 * 设置元素
	 * 
	 * @param o 待设置的Bar元素
	 */
	public void set(Bar o){
		set(0, o);
	}

	/**
	 * 设置元素
	 * 
	 * @param i 第i个元素
	 * @param o 待设置的Bar元素
	 */
	public void set(int i, Bar o){
		// Replaces the bar and its four prices at the same index, so the parallel series stay
		// aligned.
		barSeries.set(i, o);
		setHLOCToSeries(i, o);
	}

	/**
	 * 获取最高价
	 * 
	 * @return 最高价
	 */
	public double high() {
		return high(0);
	}
	
	/**
	 * 获取最低价
	 * 
	 * @return 最低价
	 */
	public double low() {
		return low(0);
	}
	
	/**
	 * 获取开盘价
	 * 
	 * @return 开盘价
	 */
	public double open() {
		return open(0);
	}
	
	/**
	 * 获取收盘价
	 * 
	 * @return 收盘价
	 */
	public double close() {
		return close(0);
	}

	/**
	 * 获取成交量
	 * 
	 * @return 成交量
	 */
	public double vol() {
		// Volume and open interest have no parallel series and are always read from the bars.
		return vol(0);
	}

	/**
	 * 获取持仓量
	 * 
	 * @return 持仓量
	 */
	public double openInt() {
		return openInt(0);
	}

	/**
	 * 获取开始时间
	 * 
	 * @return 开始时间
	 */
	public Date beginTime() {
		return beginTime(0);
	}

	/**
	 * 获取结束时间
	 * 
	 * @return 结束时间
	 */
	public Date endTime() {
		return endTime(0);
	}

	
	/**
	 * 获取第i个元素的最高价
	 * 
	 * @param i index
	 * @return 最高
	 */
	public double high(int i) {
		Bar bar = barSeries.get(i);
		return bar.getHigh();
	}

	/**
	 * 获取第i个元素的最低价
	 * 
	 * @param i index
	 * @return 最低
	 */
	public double low(int i) {
		Bar bar = barSeries.get(i);
		return bar.getLow();
	}

	/**
	 * 获取第i个元素的开盘价
	 * 
	 * @param i index
	 * @return 开盘
	 */
	public double open(int i) {
		Bar bar = barSeries.get(i);
		return bar.getOpen();
	}

	/**
	 * 获取第i个元素的收盘价
	 * 
	 * @param i index
	 * @return 收盘
	 */
	public double close(int i) {
		Bar bar = barSeries.get(i);
		return bar.getClose();
	}

	/**
	 * 获取第i个元素的成交量
	 * 
	 * @param i index
	 * @return 成交量
	 */
	public double vol(int i) {
		Bar bar = barSeries.get(i);
		return bar.getVol();
	}

	/**
	 * 获取第i个 总持仓量
	 * 
	 * @param i index
	 * @return 获取第i个元素的持仓量
	 */
	public double openInt(int i) {
		Bar bar = barSeries.get(i);
		return bar.getOpenInt();
	}

	/**
	 * 获取第i个元素的开始时间
	 * 
	 * @param i index
	 * @return 开始时间
	 */
	public Date beginTime(int i) {
		Bar bar = barSeries.get(i);
		return bar.getBeginTime();
	}

	/**
	 * 获取第i个元素的结束时间
	 * 
	 * @param i index
	 * @return 结束时间
	 */
	public Date endTime(int i) {
		Bar bar = barSeries.get(i);
		return bar.getEndTime();
	}

	/**
	 * 清空
	 */
	public void clear() {
		// The bars and the price series are cleared together so their lengths stay equal.
		barSeries.clear();
		clearHLOCSeries();
	}

	/**
	 * 获取迭代器
	 * 
	 * @return 迭代器
	 * @see java.lang.Iterable#iterator()
	 */
	public Iterator<Bar> iterator() {
		return barSeries.iterator();
	}

	/**
	 * 序列是否为空
	 * 
	 * @return boolean
	 */
	public boolean isEmpty() {
		return barSeries.isEmpty();
	}

	private void initHLOCSeries() {
		highSeries = new DoubleSeries(barSeries.capacity());
		lowSeries = new DoubleSeries(barSeries.capacity());
		openSeries = new DoubleSeries(barSeries.capacity());
		closeSeries = new DoubleSeries(barSeries.capacity());
	}

	private void clearHLOCSeries() {
		highSeries.clear();
		lowSeries.clear();
		openSeries.clear();
		closeSeries.clear();
	}

	private void addHLOCToSeries(Bar bar) {
		highSeries.add(bar.getHigh());
		lowSeries.add(bar.getLow());
		openSeries.add(bar.getOpen());
		closeSeries.add(bar.getClose());
	}

	private void setHLOCToSeries(int i, Bar bar) {
		highSeries.set(i, bar.getHigh());
		lowSeries.set(i, bar.getLow());
		openSeries.set(i, bar.getOpen());
		closeSeries.set(i, bar.getClose());
	}

	/**
	 * 格式化
	 * 
	 * @return toString ARRAY
	 */
	public String toString() {
		return barSeries.toString();
	}

}
