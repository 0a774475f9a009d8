/*
 * Base for indicators that keep a current result array plus its history. A subclass writes output
 * values into the array returned by getIndicatorResults, then save or saveInside copies them into
 * a fixed-capacity series of arrays and into one DoubleSeries per output name. Output names must
 * be set with setIndicatorNames before saving, because saving looks up a name for each result
 * index. Market data is read through an MDBook that must be injected with setMDBook first, and the
 * key is assigned from outside with setKey.
 */
package com.lanlazo.stp.indicator;

import com.lanlazo.stp.market.MD;
import com.lanlazo.stp.market.MDBook;
import com.lanlazo.stp.util.DoubleSeries;
import com.lanlazo.stp.util.FixedSeries;
import com.lanlazo.stp.util.NumberFormatterFactory;
import com.lanlazo.stp.util.Series;
import com.lanlazo.stp.util.StpLog;
import com.lanlazo.stp.util.StpLogImpl;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.logging.LogFactory;

/**
 * 指标信息
 */
public abstract class Indicator implements Serializable{

	private static final long serialVersionUID = 1680985337055584320L;

	/**
	 * Transient, so it is not serialized and is null after deserialization until setLog is called.
	 */
	protected transient StpLog log = new StpLogImpl(LogFactory.getLog(Indicator.class), null, true);

	// 指标区
	private String key;

	protected MDBook mdBook;
	
	// 任一输出指标值数组
	private double[] results;
	
	// 所有输出指标值数组序列
	private Series<double[]> seriesArray;
	
	// 单输出指标序列Map
	private Map<String, DoubleSeries> doubleSeries;
	
	protected final DecimalFormat df4 = NumberFormatterFactory.getNumberFormatter(4); 
	
	// 指标参数
	private Object[] parameters;
	
	// 计算过？
	private boolean calculated;
	
	// 预计算过？
	private boolean preCalculated;
	
	// 输出值名称
	private String[] names = new String[0];
	
	private Date lastUpdateTime = new Date();
	
	private final AtomicInteger UPDATE_COUNT = new AtomicInteger();
	
	private boolean init;

	/**
	 * Read by the constructor through initIndicatorSeriesSize; this initializer runs before the
	 * constructor body, so the default of 200 is in place by then.
	 */
	private int historySeriesSize = 200;

	/**
	 * 
	 * @param parameters
	 *            指标参数
	 */
	protected Indicator(Object... parameters) {
		this.parameters = parameters;
		// 初始化结果
		results = new double[initIndicatorNum()];
		// 初始化值序列
		seriesArray = new FixedSeries<double[]>(initIndicatorSeriesSize());
		// 初始化所有结果序列（key为名称,全部大写）
		doubleSeries = new LinkedHashMap<String, DoubleSeries>(initIndicatorNum());
	}

	/**
	 * 指标初始化
	 */
	public void initialize() {
	}

	/**
	 * 
	 * @return 指标结果名称
	 */
	public String[] initIndicatorNames() {
		// Produces placeholder names, e.g. three outputs give #1, #2, #3.
		String[] names = new String[initIndicatorNum()];
		for (int i = 0; i < names.length; i++)
			names[i] = "#" + (i + 1);
		return names;
	}

	/**
	 * 
	 * @return 指标输出值个数
	 */
	public int initIndicatorNum() {
		return 1;
	}

	/**
	 * 初始化指标序列长度<br>
	 * 
	 * @see #setInitIndicatorSeriesSize
	 * @return 序列容量，默认200
	 */
	public int initIndicatorSeriesSize() {
		return historySeriesSize;
	}
	
	
	/**
	 * 设置指标历史序列长度<br>
	 * 序列中已存储过值时不能重新设置<br>
	 * @param initIndicatorSeriesSize 序列容量
	 * @see #initIndicatorSeriesSize()
	 */
	public final void setInitIndicatorSeriesSize(int initIndicatorSeriesSize) {
		// Setting the current size again is a no-op even when values exist; a different size is
		// refused once history holds values.
		if (this.historySeriesSize == initIndicatorSeriesSize) {
			return;
		}
		if (seriesArray.size() > 0) {
			throw new UnsupportedOperationException("指标历史序列已经存储过值，不能重新设置初始化长度，history.series.size=" + seriesArray.size());
		}
		this.historySeriesSize = initIndicatorSeriesSize;
		// Capacity is read through initIndicatorSeriesSize(), which by default returns the field
		// just assigned.
		this.seriesArray = new FixedSeries<double[]>(initIndicatorSeriesSize());
	}


	/**
	 * 设置指标值名称
	 */
	public final void setIndicatorNames(String[] names) {
		this.names = names;
	}

	public boolean isInit() {
		return init;
	}

	public void setInit(boolean init) {
		this.init = init;
	}

	/**
	 * 
	 * @return 指标值的名称
	 */
	public final String[] getIndicatorNames() {
		return names;
	}

	/**
	 * 
	 * @return 默认指标值名称
	 */
	public String getSubIndicatorName() {
		return getSubIndicatorName(0);
	}
	
	public String getSubIndicatorName(int index){
		// With the default empty names array even index 0 throws ArrayIndexOutOfBoundsException.
		return names[index];
	}

	/**
	 * 获取当前指标结果<br>
	 * 如果没有计算过，则结果是模型的默认结果值，如0
	 */
	public double[] getIndicatorResults() {
		return results;
	}
	
	/**
	 * 默认返回第一个指标结果
	 */
	public double getSubIndicatorResult() {
		return getSubIndicatorResult(0);
	}
	
	public double getSubIndicatorResult(int index){
		return results[index];
	}

	public double getSubIndicatorResult(String name) {
		// Linear, case-insensitive match where the first equal name wins; an unknown name falls
		// through to the IllegalArgumentException listing all names.
		for (int i = 0; i < names.length; i++) {
			if (names[i].equalsIgnoreCase(name))
				return results[i];
		}
		throw new IllegalArgumentException(Arrays.toString(names) + "中未找到指标值:"
				+ name);
	}
	
	public abstract String createKey();
	
	public Map<String, MD> getLatestMDMap() {
		// Requires setMDBook to have been called, otherwise getMDBook returns null and this throws
		// NullPointerException.
		return getMDBook().getLatestMDMap();
	}

	public MD getLatestMD(String contractCode) {
		return getMDBook().getLatestMD(contractCode);
	}

	/**
	 * 最新多项指标值数组序列<br>
	 * 最新值为第一个（get(0)）
	 * 
	 * @param length
	 *            获取序列长度
	 */
	public Series<double[]> getIndicatorSeriesArray(int length) {
		Series<double[]> result = new FixedSeries<double[]>(length);
		// Adds from the oldest requested entry to the newest, so the newest ends up last added
		// and, as in the source, at index 0; e.g. length 3 adds source entries 2, 1, 0.
		for (int i = length - 1; i >= 0; i--) {
			result.add(seriesArray.get(i));
		}
		return result;
	}

	/**
	 * 获取多项指标值数组序列<br>
	 * 最新值为第一个（get(0)）
	 */
	public Series<double[]> getIndicatorSeriesArray() {
		return this.seriesArray;
	}

	/**
	 * 获取默认第一个指标的历史值序列<br>
	 * 1）序列的下标0表示最新指标的值<br>
	 * 2）序列默认长度为200<br>
	 */
	public DoubleSeries getSubIndicatorSeries() {
		return getSubIndicatorSeries(0);
	}

	/**
	 * 获取指定指标的历史值序列<br>
	 * 1）序列的下标0表示最新指标的值<br>
	 * 2）序列默认长度为200<br>
	 */
	public DoubleSeries getSubIndicatorSeries(int index) {
		return getSubIndicatorSeries(getSubIndicatorName(index));
	}
	
	public DoubleSeries getSubIndicatorSeries(String name) {
		// Creates an empty series for a name never saved, so an unknown name yields an empty
		// series rather than an error.
		DoubleSeries obj = initSeriesIfNotExists(name, initIndicatorSeriesSize());
		return obj;
	}

	/**
	 * 保存当前指标值(指标计算完成，需要保存值时调用此方法)<br>
	 * 将当前生效的指标值存入指标序列中，当前生效的指标值可以调用{@link #getIndicatorResults()}方法获取
	 */
	public final void save() {
		// Copies the results so later in-place changes to the current array do not alter the
		// stored history.
		double[] newResults = Arrays.copyOf(results, results.length);
		seriesArray.add(newResults);
		for (int i = 0; i < newResults.length; i++) {
			// Map以名称为key
			String name = names[i];
			DoubleSeries obj = initSeriesIfNotExists(name, initIndicatorSeriesSize());
			obj.add(newResults[i]);
		}
	}

	/**
	 * Within a bar, overwrites the latest stored entries instead of appending, so intra-bar
	 * updates keep one history entry per bar.
	 */
	public final void saveInside(boolean isBeginning) {
		if (isBeginning) {
			save();
			return;
		}
		double[] newResults = Arrays.copyOf(results, results.length);
		seriesArray.set(newResults);
		for (int i = 0; i < newResults.length; i++) {
			// Map以名称为key
			String name = names[i];
			DoubleSeries obj = initSeriesIfNotExists(name, initIndicatorSeriesSize());
			obj.set(newResults[i]);
		}
	}
	

	public void setKey(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}


	public void setMDBook(MDBook mdBook) {
		this.mdBook = mdBook;
	}

	public MDBook getMDBook() {
		return mdBook;
	}
	
	public boolean isCalculated() {
		return calculated;
	}
	
	public void setCalculated(boolean calculated) {
		this.calculated = calculated;
	}


	public boolean isPreCalculated() {
		return preCalculated;
	}


	public void setPreCalculated(boolean preCalculated) {
		this.preCalculated = preCalculated;
	}
	
	/**
	 * A null parameter leaves an empty slot, e.g. 5, null, 3 gives (5,,3); a null array gives ().
	 */
	protected static final StringBuilder append(StringBuilder sb, Object... parameters) {
		sb.append("(");
		if (parameters != null) {
			for (int i = 0; i < parameters.length; i++) {
				Object parameter = parameters[i];
				if (parameter != null) {
					sb.append(parameter);
				}
				if (i != parameters.length - 1) {
					sb.append(",");
				}
			}
		}
		sb.append(")");
		return sb;
	}

	public Object[] getParameters() {
		return parameters;
	}
	
	public Date getLastUpdateTime() {
		return lastUpdateTime;
	}

	public void setLastUpdateTime(Date lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}
	
	public int getUpdateCount() {
		return UPDATE_COUNT.get();
	}

	public void incrementUpdateCount() {
		UPDATE_COUNT.incrementAndGet();
	}

	@Override
	public String toString() {
		// Shows the latest saved entry if any, otherwise the current results, formatted to four
		// decimals.
		double[] data = seriesArray.isEmpty() ? results : seriesArray.get();
		StringBuilder sb = new StringBuilder();
		sb.append(getKey() + " [");
		for (int i = 0; i < data.length; i++) {
			// Outputs beyond the configured names fall back to #n labels, matching
			// initIndicatorNames.
			if (i < names.length)
				sb.append(names[i]);
			else
				sb.append("#" + (i + 1));
			sb.append("=" + df4.format(data[i]));
			if (i != data.length - 1)
				sb.append(", ");
		}
		sb.append("]");
		return sb.toString();
	}

	public StpLog getLog() {
		return log;
	}

	public void setLog(StpLog log) {
		this.log = log;
	}
	
	private DoubleSeries initSeriesIfNotExists(String name, int initialCapacity) {
		// Upper-casing makes MA and ma share one series.
		name = name.toUpperCase();
		DoubleSeries obj = doubleSeries.get(name);
		if (obj == null) {
			// The capacity is fixed when the series is first created; later size changes do not
			// resize it.
			obj = new DoubleSeries(initialCapacity);
			doubleSeries.put(name, obj);
		}
		return obj;
	}
}
