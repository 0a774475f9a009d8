/*
 * Keeps a registry of indicators and refreshes them when market data or bars arrive. Market-data
 * indicators are grouped by contract code, bar indicators by bar cycle, and inside bar indicators
 * by bar cycle in a separate map. Registration walks each indicator's declared fields by
 * reflection and passes contracts or cycle, the shared MDBook, keys, value names, the inside flag
 * and initialization down to every nested indicator. Each update call computes the dependencies
 * held in fields before their owner, with one per-call set so each indicator is computed at most
 * once. setMDBook must be called before the first bar update, because the bar updates read their
 * series from mdBook.
 */
package com.lanlazo.stp.indicator;

import com.lanlazo.stp.exception.SeriesNotEnoughException;
import com.lanlazo.stp.market.Bar;
import com.lanlazo.stp.market.BarCycle;
import com.lanlazo.stp.market.BarSeries;
import com.lanlazo.stp.market.MD;
import com.lanlazo.stp.market.MDBook;
import com.lanlazo.stp.market.Unit;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 指标管理器，可对所有已经注册的指标进行刷新。
 * <p>
 * 在指标对应的因子有变化时，由外部调用 updateIndicators 方法，完成所有已经注册的指标的刷新。
 * <p>
 * 结构如下：
 * <ul>
 * <li>通过 addIndicator/addIndicatorInside 方法注册各个指标</li>
 * <li>内部维护若干个Map，根据合约或k线周期，分别对所有指标进行分组管理</li>
 * <li>在行情或者k线发生变更后，由外部调用 updateIndicators/updateIndicatorsInside 方法完成指标刷新。</li>
 * </ul>
 * 指标之间可以互相依赖，父指标作为子指标的成员变量出现即可，只需要将子指标注册到指标管理器，
 * 指标管理器会统一刷新父指标。在一次刷新中，同一指标只会被计算一次。
 */
public class IndicatorManager implements Serializable {
	private static final long serialVersionUID = 7757913048534448019L;
	private static Log log = LogFactory.getLog(IndicatorManager.class);

	/**
	 * Maps a contract code to the market-data indicators registered for it; an indicator
	 * registered with several codes sits in each of their lists.
	 */
	private final Map<String, List<MDIndicator>> mdIndicators = new HashMap<String, List<MDIndicator>>();
	/**
	 * Read by updateIndicators(Bar); lookups depend on BarCycle's equals and hashCode matching the
	 * cycle used at registration.
	 */
	private final Map<BarCycle, List<BarIndicator>> barIndicators = new HashMap<BarCycle, List<BarIndicator>>();
	/**
	 * Filled only by addIndicatorInside and read only by updateIndicatorsInside, which uses the
	 * inside series of the book.
	 */
	private final Map<BarCycle, List<BarIndicator>> barIndicatorsInside = new HashMap<BarCycle, List<BarIndicator>>();

	/**
	 * Passed to every indicator at registration and again to all stored ones by setMDBook; the bar
	 * updates call it directly.
	 */
	private MDBook mdBook;

	/**
	 * 注册行情指标
	 * 
	 * @param newIndicator
	 *            指标
	 * @param contractCodes
	 *            合约
	 * @return 新注册的指标
	 */
	public MDIndicator addIndicator(MDIndicator newIndicator, String... contractCodes) {
		// 指标持有关联的合约
		addContractCascade(newIndicator, contractCodes);

		// 设置mdBook
		setMDBookCascade(newIndicator, mdBook);

		// 构建key
		setKeyCascade(newIndicator);

		// 设置指标值名称
		setNamesCascade(newIndicator);

		// 初始化
		invokeInitializeCascade(newIndicator);

		// 保存指标
		for (String contract : contractCodes) {
			// The cascades above give the whole dependency tree its contracts before keys are
			// built, because MDIndicator.createKey puts the contract list in the key. Repeated
			// codes add the same instance twice to one list, and the per-call set later skips the
			// second pass. With no codes the indicator is initialized but stored nowhere, so
			// updateIndicators(MD) never reaches it.
			List<MDIndicator> indicators = mdIndicators.get(contract);
			if (indicators == null) {
				indicators = new ArrayList<MDIndicator>();
				mdIndicators.put(contract, indicators);
			}
			indicators.add(newIndicator);
		}

		return newIndicator;
	}

	/**
	 * 注册k线指标
	 * 
	 * @param newIndicator
	 *            指标
	 * @param contractCode
	 *            合约代码
	 * @param unit
	 *            k线单位
	 * @param num
	 *            k线数量
	 * @return 新的指标
	 */
	public BarIndicator addIndicator(BarIndicator newIndicator, String contractCode, Unit unit, int num) {
		// Builds the cycle from its parts; all registration steps live in the BarCycle overload.
		BarCycle barCycle = new BarCycle(contractCode, unit, num);
		return addIndicator(newIndicator, barCycle);
	}

	/**
	 * 注册k线周期指标
	 * 
	 * @param newIndicator
	 *            指标
	 * @param barCycle
	 *            k线周期
	 * @return 新的指标
	 */
	public BarIndicator addIndicator(BarIndicator newIndicator, BarCycle barCycle) {
		// 指标持有关联的k线周期
		setBarCycleCascade(newIndicator, barCycle);

		// 设置mdBook
		setMDBookCascade(newIndicator, mdBook);

		// 构建key
		setKeyCascade(newIndicator);

		// 设置指标值名称
		setNamesCascade(newIndicator);

		// 标记为非inside指标
		setInsideCascade(newIndicator, false);

		// 初始化
		invokeInitializeCascade(newIndicator);

		// 保存指标
		List<BarIndicator> indicators = barIndicators.get(barCycle);
		// The inside flag was set before initialization, so initialize can read it; the first
		// indicator for a cycle creates that cycle's list.
		if (indicators == null) {
			indicators = new ArrayList<BarIndicator>();
			barIndicators.put(barCycle, indicators);
		}
		indicators.add(newIndicator);

		return newIndicator;
	}

	/**
	 * Same steps as addIndicator for bars, but every reachable indicator is flagged inside and the
	 * indicator goes into barIndicatorsInside.
	 */
	public BarIndicator addIndicatorInside(BarIndicator newIndicator, String contractCode, Unit unit, int num) {
		BarCycle barCycle = new BarCycle(contractCode, unit, num);
		return addIndicatorInside(newIndicator, barCycle);
	}

	public BarIndicator addIndicatorInside(BarIndicator newIndicator, BarCycle barCycle) {
		// 指标持有关联的k线周期
		setBarCycleCascade(newIndicator, barCycle);

		// 设置mdBook
		setMDBookCascade(newIndicator, mdBook);

		// 构建key
		setKeyCascade(newIndicator);

		// 设置指标值名称
		setNamesCascade(newIndicator);

		// 标记为inside指标
		setInsideCascade(newIndicator, true);

		// 初始化
		invokeInitializeCascade(newIndicator);

		// 保存指标
		List<BarIndicator> indicators = barIndicatorsInside.get(barCycle);
		if (indicators == null) {
			indicators = new ArrayList<BarIndicator>();
			barIndicatorsInside.put(barCycle, indicators);
		}
		indicators.add(newIndicator);

		return newIndicator;
	}

	/**
	 * 设置 mdBook
	 * 
	 * @param mdBook
	 *            mdBook
	 */
	public void setMDBook(MDBook mdBook) {
		// Indicators registered later get the book during registration. This loop covers those
		// already held in mdIndicators, barIndicators and barIndicatorsInside.
		this.mdBook = mdBook;
		// 处理所有mdIndicators
		for (List<MDIndicator> indicators : mdIndicators.values()) {
			for (MDIndicator indicator : indicators) {
				setMDBookCascade(indicator, mdBook);
			}
		}
		// 处理所有barIndicators
		for (List<BarIndicator> indicators : barIndicators.values()) {
			for (BarIndicator indicator : indicators) {
				setMDBookCascade(indicator, mdBook);
			}
		}
		// 处理所有barIndicatorsInside
		for (List<BarIndicator> indicators : barIndicatorsInside.values()) {
			for (BarIndicator indicator : indicators) {
				setMDBookCascade(indicator, mdBook);
			}
		}
	}

	/**
	 * 获得指定合约对应的行情指标
	 * 
	 * @param contractCode
	 *            合约代码
	 * @return 合约相关的行情指标
	 */
	public List<MDIndicator> getIndicators(String contractCode) {
		// Returns the stored list itself, so changes by the caller alter what updateIndicators
		// walks; null when nothing is registered for the code.
		return mdIndicators.get(contractCode);
	}

	/**
	 * 获得指定k线周期对应的k线指标
	 * 
	 * @param contractCode
	 *            合约代码
	 * @param unit
	 *            k线单位
	 * @param num
	 *            k线数量
	 * @return 周期相关的k线指标
	 */
	public List<BarIndicator> getIndicators(String contractCode, Unit unit, int num) {
		return getIndicators(new BarCycle(contractCode, unit, num));
	}

	/**
	 * 获得指定k线周期对应的k线指标
	 * 
	 * @param barCycle
	 *            k线周期
	 * @return barCycle 相关的k线指标
	 */
	public List<BarIndicator> getIndicators(BarCycle barCycle) {
		// Null when no ordinary bar indicator was registered for this cycle.
		return barIndicators.get(barCycle);
	}

	/**
	 * 获得指定k线周期对应的 inside k线指标
	 * 
	 * @param barCycle
	 *            k线周期
	 * @return 周期相关的 inside k线指标
	 */
	public List<BarIndicator> getIndicatorsInside(BarCycle barCycle) {
		// Null when no inside indicator was registered for this cycle.
		return barIndicatorsInside.get(barCycle);
	}

	/**
	 * 获得所有行情指标
	 * 
	 * @return 所有行情指标
	 */
	public Map<String, List<MDIndicator>> getAllMDIndicators() {
		// The internal map is returned directly, not wrapped.
		return mdIndicators;
	}

	/**
	 * 获得所有k线指标
	 * 
	 * @return 所有k线指标
	 */
	public Map<BarCycle, List<BarIndicator>> getAllBarIndicators() {
		return barIndicators;
	}

	/**
	 * 获得所有 inside k线指标
	 * 
	 * @return 所有 inside k线指标
	 */
	public Map<BarCycle, List<BarIndicator>> getAllBarIndicatorsInside() {
		return barIndicatorsInside;
	}

	/**
	 * 刷新指定行情对应的行情指标
	 * 
	 * @param md
	 *            行情
	 * @return 返回这次更新的指标
	 */
	public List<MDIndicator> updateIndicators(MD md) {
		// A contract with no indicators returns null, not an empty list.
		List<MDIndicator> indicators = mdIndicators.get(md.getContractCode());
		if (indicators == null) {
			return indicators;
		}

		// One set for the whole call, shared by every cascade below, so a dependency held by
		// several registered indicators is computed once per tick. A new set on the next call
		// allows recomputation. Membership relies on Indicator's equals and hashCode.
		Set<Indicator> processedIndicators = new HashSet<Indicator>();
		for (MDIndicator indicator : indicators) {
			// Skips an indicator whose own contract list no longer holds this code, for example
			// after setContractCodes replaced it.
			if (!indicator.getContractCodes().contains(md.getContractCode())) {
				continue;
			}
			updateMDIndicatorCascade(indicator, md, processedIndicators);
		}

		// Returns every indicator registered for the contract, including those skipped or whose
		// pre-calculation returned false.
		return indicators;
	}

	/**
	 * 刷新该 bar 对应的k线指标
	 * 
	 * @param bar
	 *            k线
	 * @return 更新的指标
	 */
	public List<BarIndicator> updateIndicators(Bar bar) {
		List<BarIndicator> indicators = barIndicators.get(bar.getBarCycle());
		if (indicators == null) {
			return indicators;
		}

		Set<Indicator> processedIndicators = new HashSet<Indicator>();
		// Fetched once and shared by all indicators and their dependencies in this call; a null
		// mdBook throws here.
		BarSeries kseries = mdBook.getBarSeries(bar.getBarCycle());
		for (BarIndicator indicator : indicators) {
			updateBarIndicatorCascade(indicator, bar, kseries, processedIndicators);
		}

		return indicators;
	}

	/**
	 * 刷新该 bar 对应的 inside 指标
	 * 
	 * @param bar
	 *            k线
	 * @return 更新的指标
	 */
	public List<BarIndicator> updateIndicatorsInside(Bar bar) {
		List<BarIndicator> indicators = barIndicatorsInside.get(bar.getBarCycle());
		if (indicators == null) {
			return indicators;
		}

		Set<Indicator> processedIndicators = new HashSet<Indicator>();
		// Reads the inside series, so inside indicators see the bar still forming.
		BarSeries kseries = mdBook.getBarSeriesInside(bar.getBarCycle());
		for (BarIndicator indicator : indicators) {
			updateBarIndicatorInsideCascade(indicator, bar, kseries, processedIndicators);
		}

		return indicators;
	}

	// 级联调用父指标
	private static void updateMDIndicatorCascade(MDIndicator parent, MD md, Set<Indicator> processedIndicators) {
		// Null fields reached during the field walk end the recursion here.
		if (parent == null) {
			return;
		}

		// Only fields declared on the runtime class are walked, not inherited ones, and only
		// MDIndicator fields. The processed check runs after the walk, so dependencies must not
		// form a cycle, or the recursion never ends.
		try {
			Class<?> clazz = parent.getClass();
			// 调用前向指标，注意！！ 被依赖的指标必须作为成员变量出现
			for (Field f : clazz.getDeclaredFields()) {
				f.setAccessible(true);
				Object o = f.get(parent);
				if (o instanceof MDIndicator) {
					updateMDIndicatorCascade((MDIndicator) o, md, processedIndicators);
				}
			}

			// 避免重复调用本指标
			if (processedIndicators.contains(parent)) {
				return;
			} else {
				processedIndicators.add(parent);
			}

			// 准备结果结构
			boolean updated = false;
			// The indicator's own array; pre-calculation and calculation write into it in place.
			double[] results = parent.getIndicatorResults();

			// 预计算，返回 false 表示不触发计算。预计算中出现任何异常都将被捕获，上层不会受到影响。
			try {
				// Cleared before each attempt, so a false or throwing pre-calculation leaves it
				// false. The calculated flag is not cleared and keeps its earlier value.
				parent.setPreCalculated(false);
				updated = parent.preCalculateMD(md, results);
			} catch (Throwable e) {
				// Any Throwable counts as false, so calculation is skipped for this tick.
				log.warn(null, e);
			}

			if (updated) {
				// SeriesNotEnoughException from any step here is only logged, and the later steps
				// are skipped: no flags, no update count, no save.
				try {
					// 刷新
					parent.calculateMD(md, results);
					parent.postCalculateMD(md, results);
					// 修改刷新和计算状态
					parent.setCalculated(true);
					parent.setPreCalculated(true);
					// 更新属性
					parent.setLastUpdateTime(new Date());
					parent.incrementUpdateCount();
					// 保存当前指标
					parent.save();
				} catch (SeriesNotEnoughException e) {
					log.warn(null, e);
				}
			}
		} catch (Throwable e) {
			// Reflection failures and exceptions from the calculation steps are wrapped and leave
			// updateIndicators, so the remaining registered indicators get no update in this call.
			throw new RuntimeException(e);
		}
	}

	// 级联调用父指标
	private static void updateBarIndicatorCascade(BarIndicator parent, Bar bar, BarSeries barSeries,
			Set<Indicator> processedIndicators) {
		// Same flow as the market-data cascade, but it walks BarIndicator fields and passes the
		// same bar series down to every dependency.
		if (parent == null) {
			return;
		}

		try {
			Class<?> clazz = parent.getClass();
			// 调用前向指标
			for (Field f : clazz.getDeclaredFields()) {
				f.setAccessible(true);
				Object o = f.get(parent);
				if (o instanceof BarIndicator) {
					updateBarIndicatorCascade((BarIndicator) o, bar, barSeries, processedIndicators);
				}
			}

			// 避免重复调用本指标
			if (processedIndicators.contains(parent)) {
				return;
			} else {
				processedIndicators.add(parent);
			}

			boolean updated = false;
			double[] results = parent.getIndicatorResults();

			// 预计算
			try {
				parent.setPreCalculated(false);
				updated = parent.preCalculateBar(bar, barSeries, results);
			} catch (Throwable e) {
				log.warn(null, e);
			}

			if (updated) {
				try {
					// 刷新
					parent.calculateBar(bar, barSeries, results);
					parent.postCalculateBar(bar, barSeries, results);
					// 修改刷新和计算状态
					parent.setCalculated(true);
					parent.setPreCalculated(true);
					// 更新属性
					parent.setLastUpdateTime(new Date());
					parent.incrementUpdateCount();
					parent.save();
				} catch (SeriesNotEnoughException e) {
					log.warn(null, e);
				}
			}
		} catch (Throwable e) {
			throw new RuntimeException(e);
		}
	}

	// 级联调用父指标
	private static void updateBarIndicatorInsideCascade(BarIndicator parent, Bar bar, BarSeries barSeries,
			Set<Indicator> processedIndicators) {
		// Like the bar cascade, but each update restarts from the stored last results and saves as
		// an inside value.
		if (parent == null) {
			return;
		}

		try {
			Class<?> clazz = parent.getClass();
			// 调用前向指标
			for (Field f : clazz.getDeclaredFields()) {
				f.setAccessible(true);
				Object o = f.get(parent);
				if (o instanceof BarIndicator) {
					updateBarIndicatorInsideCascade((BarIndicator) o, bar, barSeries, processedIndicators);
				}
			}

			// 避免重复调用本指标
			if (processedIndicators.contains(parent)) {
				return;
			} else {
				processedIndicators.add(parent);
			}

			boolean updated = false;
			double[] results = parent.getIndicatorResults();

			// On the first inside update there are no stored results yet, so they are seeded from
			// the current array before the copy below.
			if (parent.getLastResults() == null) {
				parent.setLastResults(results);
			}

			// lastResults 中缓存的是最近的一个结束了的k线数据指标结果
			for (int i = 0; i < results.length; i++) {
				results[i] = parent.getLastResults()[i];
			}

			// 预计算
			try {
				parent.setPreCalculated(false);
				updated = parent.preCalculateBar(bar, barSeries, results);
			} catch (Throwable e) {
				log.warn(null, e);
			}

			if (updated) {
				try {
					// 刷新
					parent.calculateBar(bar, barSeries, results);
					parent.postCalculateBar(bar, barSeries, results);
					// 修改刷新和计算状态
					parent.setPreCalculated(true);
					// 更新属性
					parent.setLastUpdateTime(new Date());
					parent.incrementUpdateCount();
					// Calculated is set only once the bar is finished, so an inside indicator
					// counts as calculated only after a complete bar, while preCalculated is
					// already true mid-bar.
					parent.saveInside(bar.isBeginning());
					if ( bar.isFinished()){
						parent.setCalculated(true);
					}
				} catch (SeriesNotEnoughException e) {
					log.warn(null, e);
				}
			}

			// Outside the updated branch: on a finished bar the stored results are replaced even
			// when pre-calculation returned false or the series was too short.
			if (bar.isFinished()) {
				parent.setLastResults(results);
			}
		} catch (Throwable e) {
			throw new RuntimeException(e);
		}
	}

	// 级联设置 mdBook变量
	private static void setMDBookCascade(Indicator parent, MDBook mdBook) {
		// Sets the book on the parent before its fields and follows every Indicator field, so bar
		// indicators held by a market-data indicator also get the book.
		if (parent == null) {
			return;
		}
		parent.setMDBook(mdBook);

		try {
			Class<?> clazz = parent.getClass();
			// 调用前向指标
			for (Field f : clazz.getDeclaredFields()) {
				f.setAccessible(true);
				Object o = f.get(parent);
				if (o instanceof Indicator) {
					setMDBookCascade((Indicator) o, mdBook);
				}
			}
		} catch (Throwable e) {
			throw new RuntimeException(e);
		}
	}

	// 级联设置 contractCodes
	private static void addContractCascade(MDIndicator parent, String... contractCodes) {
		// Only MDIndicator fields are followed. A dependency shared by several registrations
		// gathers codes from each, and addContractCodes skips codes already present.
		if (parent == null) {
			return;
		}
		parent.addContractCodes(contractCodes);

		try {
			Class<?> clazz = parent.getClass();
			// 调用前向指标
			for (Field f : clazz.getDeclaredFields()) {
				f.setAccessible(true);
				Object o = f.get(parent);
				if (o instanceof MDIndicator) {
					addContractCascade((MDIndicator) o, contractCodes);
				}
			}
		} catch (Throwable e) {
			throw new RuntimeException(e);
		}
	}

	// 级联设置 barCycle
	private static void setBarCycleCascade(BarIndicator parent, BarCycle barCycle) {
		// Overwrites rather than accumulates: a dependency shared by parents on different cycles
		// ends with the cycle of the last registration.
		if (parent == null) {
			return;
		}
		parent.setBarCycle(barCycle);

		try {
			Class<?> clazz = parent.getClass();
			// 调用前向指标
			for (Field f : clazz.getDeclaredFields()) {
				f.setAccessible(true);
				Object o = f.get(parent);
				if (o instanceof BarIndicator) {
					setBarCycleCascade((BarIndicator) o, barCycle);
				}
			}
		} catch (Throwable e) {
			throw new RuntimeException(e);
		}
	}

	// 级联设置 key，先设置成员指标的 key，再设置本指标的 key
	private static void setKeyCascade(Indicator parent) {
		// Keys are rebuilt at every registration. Example: C is registered under contract X by A,
		// then under Y by B. After B, C's key starts with "[X, Y]-" and then C's simple class
		// name.
		if (parent == null) {
			return;
		}
		try {
			Class<?> clazz = parent.getClass();
			// 调用前向指标
			for (Field f : clazz.getDeclaredFields()) {
				f.setAccessible(true);
				Object o = f.get(parent);
				if (o instanceof Indicator) {
					setKeyCascade((Indicator) o);
				}
			}

			String key = parent.createKey();
			parent.setKey(key);
		} catch (Throwable e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Members first, then the parent; initIndicatorNames runs again for every reachable indicator
	 * at each registration.
	 */
	private static void setNamesCascade(Indicator parent) {
		if (parent == null) {
			return;
		}

		try {
			Class<?> clazz = parent.getClass();
			// 调用前向指标
			for (Field f : clazz.getDeclaredFields()) {
				f.setAccessible(true);
				Object o = f.get(parent);
				if (o instanceof Indicator) {
					setNamesCascade((Indicator) o);
				}
			}

			String[] names = parent.initIndicatorNames();
			parent.setIndicatorNames(names);
		} catch (Throwable e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Members first; the flag of a shared dependency follows its last registration.
	 */
	private static void setInsideCascade(BarIndicator parent, boolean inside) {
		if (parent == null) {
			return;
		}

		try {
			Class<?> clazz = parent.getClass();
			// 调用前向指标
			for (Field f : clazz.getDeclaredFields()) {
				f.setAccessible(true);
				Object o = f.get(parent);
				if (o instanceof BarIndicator) {
					setInsideCascade((BarIndicator) o, inside);
				}
			}

			parent.setInside(inside);
		} catch (Throwable e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Dependencies are initialized before their owner, and isInit keeps initialize to one call per
	 * instance across registrations. A failure is wrapped and thrown before the add methods store
	 * the indicator.
	 */
	private static void invokeInitializeCascade(Indicator parent) {
		if (parent == null) {
			return;
		}

		try {
			Class<?> clazz = parent.getClass();
			// 调用前向指标
			for (Field f : clazz.getDeclaredFields()) {
				f.setAccessible(true);
				Object o = f.get(parent);
				if (o instanceof Indicator) {
					invokeInitializeCascade((Indicator) o);
				}
			}

			if (!parent.isInit()) {
				parent.initialize();
				parent.setInit(true);
			}
		} catch (Throwable e) {
			throw new RuntimeException(e);
		}
	}

}
