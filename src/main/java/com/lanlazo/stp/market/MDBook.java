/*
 * Keeps an in-memory snapshot of market data, keyed by contract code. It holds bar series per bar
 * cycle, the latest quote per contract, option quotes indexed by underlying and strike and by
 * expiry day, level-2 snapshots, and indicator values indexed by contract and indicator name. Feed
 * code pushes data through the add methods, each of which replaces any earlier entry under the
 * same key. Callers then read through the get methods, many of which return the live internal maps
 * or collections rather than copies. Lookups for unknown keys return null or empty results, except
 * the bar-series getters, which create and register an empty series on first use.
 */
package com.lanlazo.stp.market;

import com.lanlazo.stp.entity.Contract;
import com.lanlazo.stp.entity.ContractType;
import com.lanlazo.stp.entity.Option;
import com.lanlazo.stp.entity.OptionType;
import com.lanlazo.stp.util.Series;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public class MDBook implements Serializable {

	private static final long serialVersionUID = 6152125467790803361L;

	/**
	 * Closed bar series per cycle, created lazily by getNotNullBarSeries with the capacity in
	 * force at creation time.
	 */
	private Map<BarCycle, BarSeries> barSeries = new HashMap<BarCycle, BarSeries>();

	/**
	 * A second set of series per cycle, filled by addBarInSeriesInside, which updates the first
	 * element in place when its id repeats.
	 */
	private Map<BarCycle, BarSeries> barSeriesInside = new HashMap<BarCycle, BarSeries>();

	/**
	 * Most recent bar per cycle as passed to addBarInLatest, kept apart from the series so
	 * isLatestBar can compare against it.
	 */
	private Map<BarCycle, Bar> latestBars = new HashMap<BarCycle, Bar>();

	private Map<BarCycle, Bar> latestBarsInside = new HashMap<BarCycle, Bar>();

	/**
	 * Running count of bars ever passed to addBarInSeries per cycle; it keeps counting whatever
	 * number of bars the series itself retains.
	 */
	private Map<BarCycle, Long> totalBarSizes = new HashMap<BarCycle, Long>();

	/**
	 * Latest quote per contract; a LinkedHashMap, so iteration follows the order in which each
	 * contract was first added, and later updates keep that position.
	 */
	private Map<String, MD> latestMDMap = new LinkedHashMap<String, MD>();

	/**
	 * Day-bar series handed in whole by addDayBars, one per contract code, replaced on each call
	 * and emptied by clearDayBars.
	 */
	private Map<String, Series<Bar>> highPriceBarsMap = new HashMap<String, Series<Bar>>();

	/**
	 * Call quotes grouped by virtual underlying, then sorted by strike ascending so the lower,
	 * higher, first and last lookups work by navigation.
	 */
	private Map<String, TreeMap<Double, MD>> underlyingCallMap = new LinkedHashMap<String, TreeMap<Double, MD>>();

	/**
	 * Put quotes, same shape as the call map; every option that is not a CALL lands here.
	 */
	private Map<String, TreeMap<Double, MD>> underlyingPutMap = new LinkedHashMap<String, TreeMap<Double, MD>>();

	/**
	 * Expiry days sorted ascending, in natural Integer order; no comparator object, so the book
	 * stays serializable.
	 */
	private TreeMap<Integer, Map<String, MD>> expireDayCallMap = new TreeMap<Integer, Map<String, MD>>();

	/**
	 * Put quotes grouped by expiry day, then by contract code; same ordering as the call map
	 * above.
	 */
	private TreeMap<Integer, Map<String, MD>> expireDayPutMap = new TreeMap<Integer, Map<String, MD>>();

	/**
	 * Applies only to series created after a change, since getNotNullBarSeries reads it when
	 * building a new series.
	 */
	private int capacityOfBarSeries = 500;

	/**
	 * Level-2 snapshots, one per contract code; each add replaces the previous one, and as
	 * ConcurrentHashMaps they reject a null contract code.
	 */
	private Map<String, Level2MDBestQuantity> level2MDBestQuantityMap = new ConcurrentHashMap<String, Level2MDBestQuantity>();
	private Map<String, Level2MDSettlementPrice> level2MDSettlementPriceMap = new ConcurrentHashMap<String, Level2MDSettlementPrice>();
	private Map<String, Level2MDOrderStat> level2MDOrderStatMap = new ConcurrentHashMap<String, Level2MDOrderStat>();
	private Map<String, Level2MDDealStat> level2MDDealStatMap = new ConcurrentHashMap<String, Level2MDDealStat>();

	// XCube

	private Map<String, Map<String, IMPV>> latestIMPVMap = new ConcurrentHashMap<String, Map<String, IMPV>>();
	/**
	 * Like latestIMPVMap, each of these maps goes from contract code to an inner map from
	 * indicator name to the newest value, so one contract can hold several indicators of the same
	 * type.
	 */
	private Map<String, Map<String, HSV>> latestHSVMap = new ConcurrentHashMap<String, Map<String, HSV>>();
	private Map<String, Map<String, MMIMPV>> latestMMIMPVMap = new ConcurrentHashMap<String, Map<String, MMIMPV>>();
	private Map<String, Map<String, IMPVGreeks>> latestIMPVGreeksMap = new ConcurrentHashMap<String, Map<String, IMPVGreeks>>();
	private Map<String, Map<String, OTV>> latestOTVMap = new ConcurrentHashMap<String, Map<String, OTV>>();
	private Map<String, Map<String, VIX>> latestVIXMap = new ConcurrentHashMap<String, Map<String, VIX>>();
	private Map<String, Map<String, VSML>> latestVSMLMap = new ConcurrentHashMap<String, Map<String, VSML>>();
	private Map<String, Map<String, StockIndex>> latestStockIndexMap = new ConcurrentHashMap<String, Map<String, StockIndex>>();

	/**
	 * Every indicator value of every type also lands here through addPrimitiveIndicator, giving
	 * getLatestXCubeValue a single place to look regardless of type.
	 */
	private Map<String, Map<String, XCubeValue>> latestPrimitiveIndicatorMap = new ConcurrentHashMap<String, Map<String, XCubeValue>>();

	/**
	 * Each level-2 getter returns null until an object for that contract has been added.
	 */
	public Level2MDBestQuantity getLevel2MDBestQuantity(String contractCode) {
		return this.level2MDBestQuantityMap.get(contractCode);
	}

	public Level2MDSettlementPrice getLevel2MDSettlementPrice(String contractCode) {
		return this.level2MDSettlementPriceMap.get(contractCode);
	}

	public Level2MDOrderStat getLevel2MDOrderStat(String contractCode) {
		return this.level2MDOrderStatMap.get(contractCode);
	}

	public Level2MDDealStat getLevel2MDDealStat(String contractCode) {
		return this.level2MDDealStatMap.get(contractCode);
	}

	/**
	 * The overloads are chosen by the compile-time type of the argument, and each stores into its
	 * own map keyed by contract code.
	 */
	public void addLevel2(Level2MDBestQuantity obj) {
		level2MDBestQuantityMap.put(obj.getContractCode(), obj);
	}

	public void addLevel2(Level2MDSettlementPrice obj) {
		level2MDSettlementPriceMap.put(obj.getContractCode(), obj);
	}

	public void addLevel2(Level2MDOrderStat obj) {
		level2MDOrderStatMap.put(obj.getContractCode(), obj);
	}

	public void addLevel2(Level2MDDealStat obj) {
		level2MDDealStatMap.put(obj.getContractCode(), obj);
	}

	/**
	 * Existing series keep the capacity they were built with.
	 */
	public void setBarSeriesCapacity(int capacity) {
		this.capacityOfBarSeries = capacity;
	}

	/**
	 * Overwrites the previous latest bar of the same cycle, with no check of time order.
	 */
	public void addBarInLatest(Bar bar) {
		BarCycle barCycle = bar.getBarCycle();
		latestBars.put(barCycle, bar);
	}

	public void addBarInLatestInside(Bar bar) {
		BarCycle barCycle = bar.getBarCycle();
		latestBarsInside.put(barCycle, bar);
	}

	/**
	 * The bar goes into its cycle's series and the lifetime counter goes up by one; for example,
	 * three calls on a fresh cycle leave totalBarSize at 3.
	 */
	public void addBarInSeries(Bar bar) {
		BarCycle barCycle = bar.getBarCycle();
		BarSeries series = getNotNullBarSeries(barCycle);
		series.add(bar);
		// A missing count is treated as zero, so the first bar of a cycle stores 1.
		Long total = this.totalBarSizes.get(barCycle);
		if (total == null) {
			total = 0L;
		}
		total++;
		this.totalBarSizes.put(barCycle, total);
	}

	/**
	 * Lets a bar that is still forming be sent several times without piling up entries.
	 */
	public void addBarInSeriesInside(Bar bar) {
		BarCycle barCycle = bar.getBarCycle();
		BarSeries series = getNotNullBarSeriesInside(barCycle);
		// Only index 0 is checked: with a matching id the new bar replaces it and the method
		// returns; any other bar, or an empty series, is appended.
		if (series.size() > 0) {
			Bar bak = series.get(0);
			if (bak.getId().equals(bar.getId())) {
				series.set(0, bar);
				return;
			}
		}
		series.add(bar);
	}

	/**
	 * Builds a BarCycle key from the three parts, so lookups depend on BarCycle's equality over
	 * those fields.
	 */
	public BarSeries getBarSeries(String contractCode, Unit unit, int num) {
		return getBarSeries(new BarCycle(contractCode, unit, num));
	}

	/**
	 * Never returns null: an unknown cycle gets a new empty series that is also stored, so a read
	 * adds a key to the map.
	 */
	public BarSeries getBarSeries(BarCycle barCycle) {
		return getNotNullBarSeries(barCycle);
	}

	public BarSeries getBarSeriesInside(String contractCode, Unit unit, int num) {
		return getBarSeriesInside(new BarCycle(contractCode, unit, num));
	}

	public BarSeries getBarSeriesInside(BarCycle barCycle) {
		return getNotNullBarSeriesInside(barCycle);
	}

	/**
	 * Shared lazy-create step for the series getters and addBarInSeries; the new series uses the
	 * current capacityOfBarSeries.
	 */
	private BarSeries getNotNullBarSeries(BarCycle barCycle) {
		BarSeries series = barSeries.get(barCycle);
		if (series == null) {
			series = new BarSeries(capacityOfBarSeries);
			barSeries.put(barCycle, series);
		}
		return series;
	}

	private BarSeries getNotNullBarSeriesInside(BarCycle barCycle) {
		BarSeries series = barSeriesInside.get(barCycle);
		if (series == null) {
			series = new BarSeries(capacityOfBarSeries);
			barSeriesInside.put(barCycle, series);
		}
		return series;
	}

	/**
	 * Returns the live internal map, so changes made by the caller show up in the book.
	 */
	public Map<BarCycle, BarSeries> getBarSeries() {
		return barSeries;
	}

	public Map<BarCycle, BarSeries> getBarSeriesInside() {
		return barSeriesInside;
	}

	public Bar getLastBar(String contractCode, Unit unit, int num) {
		return getLastBar(new BarCycle(contractCode, unit, num));
	}

	/**
	 * Returns null until addBarInLatest has stored a bar for that cycle.
	 */
	public Bar getLastBar(BarCycle barCycle) {
		return latestBars.get(barCycle);
	}

	public Bar getLastBarInside(String contractCode, Unit unit, int num) {
		return getLastBarInside(new BarCycle(contractCode, unit, num));
	}

	public Bar getLastBarInside(BarCycle barCycle) {
		return latestBarsInside.get(barCycle);
	}

	public void addDayBars(String contractCode, Series<Bar> bars) {
		highPriceBarsMap.put(contractCode, bars);
	}

	public Series<Bar> getDayBars(String contractCode) {
		return highPriceBarsMap.get(contractCode);
	}

	public void clearDayBars() {
		highPriceBarsMap.clear();
	}

	/**
	 * Contract.valueOf parses the code to decide whether the quote is an option; options are
	 * indexed by underlying and by expiry before the plain latest-quote map is updated.
	 */
	public void addMD(MD md) {
		String contractCode = md.getContractCode();
		Contract contract = Contract.valueOf(contractCode);
		if (contract.getContractType() == ContractType.OPTIONS) {
			addOptionMD(contract, md);
		}
		// Every quote, option or not, lands here, replacing the previous one for the contract.
		latestMDMap.put(contractCode, md);
	}

	/**
	 * OptionType decides which pair of maps is used; anything other than CALL goes to the put
	 * maps.
	 */
	private void addOptionMD(Contract contract, MD md) {
		Option option = contract.getOption();
		if (option.getOptionType() == OptionType.CALL) {
			addMDByUnderlying(underlyingCallMap, option, md);
			addMDByExpireDay(expireDayCallMap, option, md);
		} else {
			addMDByUnderlying(underlyingPutMap, option, md);
			addMDByExpireDay(expireDayPutMap, option, md);
		}
	}

	/**
	 * Holds the book's monitor while it creates the strike map and stores into it; a second quote
	 * at the same strike replaces the first.
	 */
	private synchronized void addMDByUnderlying(Map<String, TreeMap<Double, MD>> underlyingMap, Option option, MD md) {
		TreeMap<Double, MD> map = underlyingMap.get(option.getVirtualUnderlying());
		if (map == null) {
			map = new TreeMap<Double, MD>();
			underlyingMap.put(option.getVirtualUnderlying(), map);
		}
		// Strike is a Double key, so exact-strike lookups later need the same double value.
		map.put(option.getStrikePrice(), md);
	}

	/**
	 * Same create-then-put pattern for the expiry index; within one expiry day each contract code
	 * keeps only its newest quote.
	 */
	private synchronized void addMDByExpireDay(Map<Integer, Map<String, MD>> expireDayMap, Option option, MD md) {
		Map<String, MD> map = expireDayMap.get(option.getExpireDay());
		if (map == null) {
			map = new HashMap<String, MD>();
			expireDayMap.put(option.getExpireDay(), map);
		}
		map.put(md.getContractCode(), md);
	}

	/**
	 * Stores under contract code and then indicator name, and mirrors the value into the
	 * primitive-indicator map; the other add methods for indicators follow the same two steps.
	 */
	public void addImpv(IMPV impv) {
		Map<String, IMPV> latestMap = null;
		String con = impv.getContractCode();
		latestMap = latestIMPVMap.get(con);
		if (latestMap == null) {
			latestMap = new ConcurrentHashMap<String, IMPV>();
			latestIMPVMap.put(con, latestMap);
		}
		// A value with the same indicator name replaces the earlier one for that contract.
		latestMap.put(impv.getIndicatorName(), impv);

		addPrimitiveIndicator(impv);
	}

	public void addHsv(HSV hsv) {
		Map<String, HSV> latestMap = null;
		String con = hsv.getContractCode();
		latestMap = latestHSVMap.get(con);
		if (latestMap == null) {
			latestMap = new ConcurrentHashMap<String, HSV>();
			latestHSVMap.put(con, latestMap);
		}
		latestMap.put(hsv.getIndicatorName(), hsv);

		addPrimitiveIndicator(hsv);
	}

	public void addMMImpv(MMIMPV mmimpv) {

		Map<String, MMIMPV> latestMap = null;
		String con = mmimpv.getContractCode();
		latestMap = latestMMIMPVMap.get(con);
		if (latestMap == null) {
			latestMap = new ConcurrentHashMap<String, MMIMPV>();
			latestMMIMPVMap.put(con, latestMap);
		}
		latestMap.put(mmimpv.getIndicatorName(), mmimpv);

		addPrimitiveIndicator(mmimpv);
	}

	public void addGreeks(IMPVGreeks greeks) {

		Map<String, IMPVGreeks> latestMap = null;
		String con = greeks.getContractCode();
		latestMap = latestIMPVGreeksMap.get(con);
		if (latestMap == null) {
			latestMap = new ConcurrentHashMap<String, IMPVGreeks>();
			latestIMPVGreeksMap.put(con, latestMap);
		}
		latestMap.put(greeks.getIndicatorName(), greeks);

		addPrimitiveIndicator(greeks);
	}

	public void addOtv(OTV otv) {

		Map<String, OTV> latestMap = null;
		String con = otv.getContractCode();
		latestMap = latestOTVMap.get(con);
		if (latestMap == null) {
			latestMap = new ConcurrentHashMap<String, OTV>();
			latestOTVMap.put(con, latestMap);
		}
		latestMap.put(otv.getIndicatorName(), otv);

		addPrimitiveIndicator(otv);
	}

	public void addVix(VIX vix) {

		Map<String, VIX> latestMap = null;
		String con = vix.getContractCode();
		latestMap = latestVIXMap.get(con);
		if (latestMap == null) {
			latestMap = new ConcurrentHashMap<String, VIX>();
			latestVIXMap.put(con, latestMap);
		}
		latestMap.put(vix.getIndicatorName(), vix);

		addPrimitiveIndicator(vix);

	}

	public void addVSML(VSML vsml) {

		Map<String, VSML> latestMap = null;
		String con = vsml.getContractCode();
		latestMap = latestVSMLMap.get(con);
		if (latestMap == null) {
			latestMap = new ConcurrentHashMap<String, VSML>();
			latestVSMLMap.put(con, latestMap);
		}
		latestMap.put(vsml.getIndicatorName(), vsml);

		addPrimitiveIndicator(vsml);
	}

	public void addStockIndex(StockIndex stockIndex) {

		Map<String, StockIndex> latestMap = null;
		String con = stockIndex.getContractCode();
		latestMap = latestStockIndexMap.get(con);
		if (latestMap == null) {
			latestMap = new ConcurrentHashMap<String, StockIndex>();
			latestStockIndexMap.put(con, latestMap);
		}
		latestMap.put(stockIndex.getIndicatorName(), stockIndex);

		addPrimitiveIndicator(stockIndex);
	}

	/**
	 * Also callable directly for indicator values with no dedicated map; they are then found only
	 * through getLatestXCubeValue.
	 */
	public void addPrimitiveIndicator(XCubeValue primIndicatorData) {
		Map<String, XCubeValue> latestMap = null;
		String con = primIndicatorData.getContractCode();
		latestMap = latestPrimitiveIndicatorMap.get(con);
		if (latestMap == null) {
			latestMap = new ConcurrentHashMap<String, XCubeValue>();
			latestPrimitiveIndicatorMap.put(con, latestMap);
		}
		// The indicator name is stored as given, while getLatestXCubeValue upper-cases its
		// argument, so only names stored in upper case can be found there.
		latestMap.put(primIndicatorData.getIndicatorName(), primIndicatorData);
	}

	/**
	 * Returns the live map, not a copy.
	 */
	public Map<String, MD> getLatestMDMap() {
		return this.latestMDMap;
	}

	public MD getLatestMD(String contractCode) {
		return latestMDMap.get(contractCode);
	}

	/**
	 * Calls come first in ascending strike, then puts; for example calls at 2.5 and 3.0 and a put
	 * at 2.5 give C2.5, C3.0, P2.5. An unknown underlying gives an empty list.
	 */
	public Collection<MD> getLatestMDByUnderlying(String underlying) {
		List<MD> list = new ArrayList<MD>();
		addLatestMD(underlyingCallMap, underlying, list);
		addLatestMD(underlyingPutMap, underlying, list);
		return list;
	}

	/**
	 * Copies values into the caller's list, so the result does not change when later quotes
	 * arrive.
	 */
	private void addLatestMD(Map<String, TreeMap<Double, MD>> underlyingMap, String underlying, List<MD> list) {
		TreeMap<Double, MD> tmp = underlyingMap.get(underlying);
		if (tmp != null) {
			for (MD md : tmp.values()) {
				list.add(md);
			}
		}
	}

	/**
	 * Unlike the two-argument overload this returns a live view of the strike map, or null when
	 * the underlying has no options of that type.
	 */
	public Collection<MD> getLatestMDByUnderlying(String underlying, OptionType optionType) {
		TreeMap<Double, MD> tmp;
		if (optionType == OptionType.CALL) {
			tmp = underlyingCallMap.get(underlying);
		} else {
			tmp = underlyingPutMap.get(underlying);
		}
		if (tmp != null) {
			return tmp.values();
		}
		return null;
	}

	/**
	 * Exact strike lookup; returns null when either the underlying or the strike is missing.
	 */
	public MD getLatestMDByUnderlying(String underlying, double strikePrice, OptionType optionType) {
		TreeMap<Double, MD> map;
		if (optionType == OptionType.CALL) {
			map = underlyingCallMap.get(underlying);
		} else {
			map = underlyingPutMap.get(underlying);
		}
		if (map != null) {
			return map.get(strikePrice);
		}
		return null;
	}

	/**
	 * Strictly lower: with strikes 2.5, 3.0 and 3.5, asking for 3.0 gives the 2.5 quote and asking
	 * for 3.2 gives 3.0; nothing below the lowest strike gives null.
	 */
	public MD getLatestMDByUnderlyingLower(String underlying, double strikePrice, OptionType optionType) {
		TreeMap<Double, MD> map;
		if (optionType == OptionType.CALL) {
			map = underlyingCallMap.get(underlying);
		} else {
			map = underlyingPutMap.get(underlying);
		}
		if (map != null) {
			Map.Entry<Double, MD> entry = map.lowerEntry(strikePrice);
			return entry == null ? null : entry.getValue();
		}
		return null;
	}

	/**
	 * Strictly higher: with strikes 2.5, 3.0 and 3.5, asking for 3.0 gives 3.5 and asking for 3.5
	 * gives null.
	 */
	public MD getLatestMDByUnderlyingHigher(String underlying, double strikePrice, OptionType optionType) {
		TreeMap<Double, MD> map;
		if (optionType == OptionType.CALL) {
			map = underlyingCallMap.get(underlying);
		} else {
			map = underlyingPutMap.get(underlying);
		}
		if (map != null) {
			Map.Entry<Double, MD> entry = map.higherEntry(strikePrice);
			return entry == null ? null : entry.getValue();
		}
		return null;
	}

	/**
	 * A strike map exists only after one put into it, so when present it is never empty and first
	 * or last entry is never null.
	 */
	public MD getLatestMDByUnderlying(String underlying, boolean max, OptionType optionType) {
		TreeMap<Double, MD> map;
		if (optionType == OptionType.CALL) {
			map = underlyingCallMap.get(underlying);
		} else {
			map = underlyingPutMap.get(underlying);
		}
		if (map != null) {
			// max picks the highest strike and otherwise the lowest.
			if (max) {
				return map.lastEntry().getValue();
			}
			return map.firstEntry().getValue();
		}
		return null;
	}

	/**
	 * Returns a live view of one expiry day's quotes in HashMap order, or null when no option of
	 * that type expires that day.
	 */
	public Collection<MD> getLatestMDByExpireDay(int expireDay, OptionType optionType) {
		Map<String, MD> map;
		if (optionType == OptionType.CALL) {
			map = expireDayCallMap.get(expireDay);
		} else {
			map = expireDayPutMap.get(expireDay);
		}
		if (map != null) {
			return map.values();
		}
		return null;
	}

	/**
	 * Picks the nearest expiry strictly before the given day; for example with days 20, 25 and 30,
	 * asking for 25 returns the day-20 quotes.
	 */
	public Collection<MD> getLatestMDByExpireDayLower(int expireDay, OptionType optionType) {
		Map.Entry<Integer, Map<String, MD>> entry;
		if (optionType == OptionType.CALL) {
			entry = expireDayCallMap.lowerEntry(expireDay);
		} else {
			entry = expireDayPutMap.lowerEntry(expireDay);
		}
		if (entry != null) {
			return entry.getValue().values();
		}
		return null;
	}

	/**
	 * Nearest expiry strictly after the given day; with days 20, 25 and 30, asking for 30 gives
	 * null.
	 */
	public Collection<MD> getLatestMDByExpireDayHigher(int expireDay, OptionType optionType) {
		Map.Entry<Integer, Map<String, MD>> entry;
		if (optionType == OptionType.CALL) {
			entry = expireDayCallMap.higherEntry(expireDay);
		} else {
			entry = expireDayPutMap.higherEntry(expireDay);
		}
		if (entry != null) {
			return entry.getValue().values();
		}
		return null;
	}

	/**
	 * Returns the quotes of the latest expiry when max is true, otherwise the earliest.
	 */
	public Collection<MD> getLatestMDByExpireDay(boolean max, OptionType optionType) {
		TreeMap<Integer, Map<String, MD>> map;
		if (optionType == OptionType.CALL) {
			map = expireDayCallMap;
		} else {
			map = expireDayPutMap;
		}
		// no option quotes of this type yet
		if (map.isEmpty()) {
			return null;
		}
		Map<String, MD> tmp;
		if (max) {
			// Without the emptiness check above, lastEntry and firstEntry would return null here
			// and getValue would throw.
			tmp = map.lastEntry().getValue();
		} else {
			tmp = map.firstEntry().getValue();
		}
		if (tmp != null) {
			return tmp.values();
		}
		return null;
	}

	/**
	 * True once any quote for the contract has been added and not cleared by clearAllMD.
	 */
	public boolean containsMD(String contractCode) {
		return latestMDMap.containsKey(contractCode);
	}

	/**
	 * Filters stored keys by matching code against each key's category code, its contract code or,
	 * for options, its underlying, or the key itself, so one category or underlying code can
	 * select many contracts.
	 */
	private List<String> parseCode(Set<String> codes, String code) {
		List<String> codeList = new ArrayList<String>();
		for (String c : codes) {
			Contract contract = Contract.valueOf(c);
			String category = contract.getCategoryCode();
			String contractCode = contract.getContractCode();
			if (contract.getContractType() == ContractType.OPTIONS) {
				contractCode = contract.getOption().getUnderlying();
			}
			// Each key is parsed with Contract.valueOf inside the loop, so the cost grows with the
			// number of stored contracts.
			if (code.equals(category) || code.equals(contractCode) || code.equals(c)) {
				codeList.add(c);
			}
		}
		return codeList;
	}

	/**
	 * Collects the IMPV_BS value of every stored contract that parseCode matches, skipping those
	 * without one.
	 */
	@Deprecated
	public List<IMPV> getLatestImpv(String code) {
		Set<String> codes = latestIMPVMap.keySet();
		List<String> codeList = parseCode(codes, code);
		List<IMPV> impvList = new ArrayList<IMPV>();
		for (String c : codeList) {
			Map<String, IMPV> latestMap = latestIMPVMap.get(c);
			if (latestMap != null) {
				IMPV impv = latestMap.get(XCubeIndicator.IMPV_BS.getName());
				if (impv != null) {
					impvList.add(impv);
				}
			}
		}
		return impvList;
	}

	/**
	 * Exact-key form of getLatestImpv: no parsing or matching, just the given contract code and
	 * IMPV_BS.
	 */
	public IMPV getLatestXCubeImpv(String code) {
		{
			Map<String, IMPV> latestMap = latestIMPVMap.get(code);
			if (latestMap != null) {
				return latestMap.get(XCubeIndicator.IMPV_BS.getName());
			}
		}
		return null;
	}

	@Deprecated
	public List<IMPV> getLatestImpv2(String code) {
		Set<String> codes = latestIMPVMap.keySet();
		List<String> codeList = parseCode(codes, code);
		List<IMPV> impvList = new ArrayList<IMPV>();
		for (String c : codeList) {
			Map<String, IMPV> latestMap = latestIMPVMap.get(c);
			if (latestMap != null) {
				IMPV impv = latestMap.get(XCubeIndicator.IMPV_BT.getName());
				if (impv != null) {
					impvList.add(impv);
				}
			}
		}
		return impvList;
	}

	/**
	 * Same exact lookup for IMPV_BT; the getLatestXCube getters below differ only in the map and
	 * indicator name used.
	 */
	public IMPV getLatestXCubeImpv2(String code) {
		Map<String, IMPV> latestMap = latestIMPVMap.get(code);
		if (latestMap != null) {
			return latestMap.get(XCubeIndicator.IMPV_BT.getName());
		}
		return null;
	}

	@Deprecated
	public List<IMPV> getLatestImpvBaw(String code) {
		Set<String> codes = latestIMPVMap.keySet();
		List<String> codeList = parseCode(codes, code);
		List<IMPV> impvList = new ArrayList<IMPV>();
		for (String c : codeList) {
			Map<String, IMPV> latestMap = latestIMPVMap.get(c);
			if (latestMap != null) {
				IMPV impv = latestMap.get(XCubeIndicator.IMPV_BAW.getName());
				if (impv != null) {
					impvList.add(impv);
				}
			}
		}
		return impvList;
	}

	public IMPV getLatestXCubeImpvBaw(String code) {
		Map<String, IMPV> latestMap = latestIMPVMap.get(code);
		if (latestMap != null) {
			return latestMap.get(XCubeIndicator.IMPV_BAW.getName());
		}
		return null;
	}

	@Deprecated
	public List<IMPV> getLatestImpv3(String code) {
		Set<String> codes = latestIMPVMap.keySet();
		List<String> codeList = parseCode(codes, code);
		List<IMPV> impvList = new ArrayList<IMPV>();
		for (String c : codeList) {
			Map<String, IMPV> latestMap = latestIMPVMap.get(c);
			if (latestMap != null) {
				IMPV impv = latestMap.get(XCubeIndicator.IMPV3.getName());
				if (impv != null) {
					impvList.add(impv);
				}
			}
		}
		return impvList;
	}

	public IMPV getLatestXCubeImpv3(String code) {
		Map<String, IMPV> latestMap = latestIMPVMap.get(code);
		if (latestMap != null) {
			return latestMap.get(XCubeIndicator.IMPV3.getName());
		}
		return null;
	}

	@Deprecated
	public List<IMPV> getLatestImpvFd(String code) {
		Set<String> codes = latestIMPVMap.keySet();
		List<String> codeList = parseCode(codes, code);
		List<IMPV> impvList = new ArrayList<IMPV>();
		for (String c : codeList) {
			Map<String, IMPV> latestMap = latestIMPVMap.get(c);
			if (latestMap != null) {
				IMPV impv = latestMap.get(XCubeIndicator.IMPV_FD.getName());
				if (impv != null) {
					impvList.add(impv);
				}
			}
		}
		return impvList;
	}

	public IMPV getLatestXCubeImpvFd(String code) {
		Map<String, IMPV> latestMap = latestIMPVMap.get(code);
		if (latestMap != null) {
			return latestMap.get(XCubeIndicator.IMPV_FD.getName());
		}
		return null;

	}

	@Deprecated
	public List<IMPV> getLatestImpvSm(String code) {
		Set<String> codes = latestIMPVMap.keySet();
		List<String> codeList = parseCode(codes, code);
		List<IMPV> impvList = new ArrayList<IMPV>();
		for (String c : codeList) {
			Map<String, IMPV> latestMap = latestIMPVMap.get(c);
			if (latestMap != null) {
				IMPV impv = latestMap.get(XCubeIndicator.IMPV_SM.getName());
				if (impv != null) {
					impvList.add(impv);
				}
			}
		}
		return impvList;
	}

	public IMPV getLatestXCubeImpvSm(String code) {
		Map<String, IMPV> latestMap = latestIMPVMap.get(code);
		if (latestMap != null) {
			return latestMap.get(XCubeIndicator.IMPV_SM.getName());
		}
		return null;
	}

	public HSV getLatestXCubeHsv(String code) {
		Map<String, HSV> latestMap = latestHSVMap.get(code);
		if (latestMap != null) {
			return latestMap.get(XCubeIndicator.HSV.getName());
		}
		return null;
	}

	public MMIMPV getLatestXCubeMmImpv(String code) {
		Map<String, MMIMPV> latestMap = latestMMIMPVMap.get(code);
		if (latestMap != null) {
			return latestMap.get(XCubeIndicator.MM_IMPV.getName());
		}
		return null;
	}

	public MMIMPV getLatestXCubeMmImpvBaw(String code) {
		Map<String, MMIMPV> latestMap = latestMMIMPVMap.get(code);
		if (latestMap != null) {
			return latestMap.get(XCubeIndicator.MM_IMPVBAW.getName());
		}
		return null;
	}

	@Deprecated
	public List<IMPVGreeks> getLatestImpvGreeks(String code) {
		Set<String> codes = latestIMPVGreeksMap.keySet();
		List<String> codeList = parseCode(codes, code);
		List<IMPVGreeks> impvGreeksList = new ArrayList<IMPVGreeks>();
		for (String c : codeList) {
			Map<String, IMPVGreeks> latestMap = latestIMPVGreeksMap.get(c);
			if (latestMap != null) {
				IMPVGreeks impvGreeks = latestMap.get(XCubeIndicator.IMPV_GREEKS_BS.getName());
				if (impvGreeks != null) {
					impvGreeksList.add(impvGreeks);
				}
			}
		}
		return impvGreeksList;
	}

	public IMPVGreeks getLatestXCubeImpvGreeks(String code) {
		Map<String, IMPVGreeks> latestMap = latestIMPVGreeksMap.get(code);
		if (latestMap != null) {
			return latestMap.get(XCubeIndicator.IMPV_GREEKS_BS.getName());
		}
		return null;
	}

	@Deprecated
	public List<IMPVGreeks> getLatestImpvGreeksBaw(String code) {
		Set<String> codes = latestIMPVGreeksMap.keySet();
		List<String> codeList = parseCode(codes, code);
		List<IMPVGreeks> impvGreeksList = new ArrayList<IMPVGreeks>();
		for (String c : codeList) {
			Map<String, IMPVGreeks> latestMap = latestIMPVGreeksMap.get(c);
			if (latestMap != null) {
				IMPVGreeks impvGreeks = latestMap.get(XCubeIndicator.IMPV_GREEKS_BAW.getName());
				if (impvGreeks != null) {
					impvGreeksList.add(impvGreeks);
				}
			}
		}
		return impvGreeksList;
	}

	public IMPVGreeks getLatestXCubeImpvGreeksBaw(String code) {
		Map<String, IMPVGreeks> latestMap = latestIMPVGreeksMap.get(code);
		if (latestMap != null) {
			return latestMap.get(XCubeIndicator.IMPV_GREEKS_BAW.getName());
		}
		return null;
	}

	public IMPVGreeks getLatestXCubeGreeks2(String code) {
		Map<String, IMPVGreeks> latestMap = latestIMPVGreeksMap.get(code);
		if (latestMap != null) {
			return latestMap.get(XCubeIndicator.GREEKS2.getName());
		}
		return null;
	}

	public IMPVGreeks getLatestXCubeGreeks3(String code) {
		Map<String, IMPVGreeks> latestMap = latestIMPVGreeksMap.get(code);
		if (latestMap != null) {
			return latestMap.get(XCubeIndicator.GREEKS3.getName());
		}
		return null;
	}

	@Deprecated
	public List<IMPVGreeks> getLatestGreeksHis(String code) {
		Set<String> codes = latestIMPVGreeksMap.keySet();
		List<String> codeList = parseCode(codes, code);
		List<IMPVGreeks> impvGreeksList = new ArrayList<IMPVGreeks>();
		for (String c : codeList) {
			Map<String, IMPVGreeks> latestMap = latestIMPVGreeksMap.get(c);
			if (latestMap != null) {
				IMPVGreeks impvGreeks = latestMap.get(XCubeIndicator.IMPV_GREEKS_HIS.getName());
				if (impvGreeks != null) {
					impvGreeksList.add(impvGreeks);
				}
			}
		}
		return impvGreeksList;
	}

	/**
	 * Returns the IMPV_GREEKS_HIS entry, which shares the Greeks map with the BS, BAW, GREEKS2 and
	 * GREEKS3 values.
	 */
	public IMPVGreeks getLatestXCubeGreeksHis(String code) {
		Map<String, IMPVGreeks> latestMap = latestIMPVGreeksMap.get(code);
		if (latestMap != null) {
			return latestMap.get(XCubeIndicator.IMPV_GREEKS_HIS.getName());
		}
		return null;
	}

	@Deprecated
	public List<OTV> getLatestOtv(String code) {
		Set<String> codes = latestOTVMap.keySet();
		List<String> codeList = parseCode(codes, code);
		List<OTV> otvList = new ArrayList<OTV>();
		for (String c : codeList) {
			Map<String, OTV> latestMap = latestOTVMap.get(c);
			if (latestMap != null) {
				OTV otv = latestMap.get(XCubeIndicator.OTV.getName());
				if (otv != null) {
					otvList.add(otv);
				}
			}
		}
		return otvList;
	}

	public OTV getLatestXCubeOtv(String code) {
		Map<String, OTV> latestMap = latestOTVMap.get(code);
		if (latestMap != null) {
			return latestMap.get(XCubeIndicator.OTV.getName());
		}
		return null;
	}

	@Deprecated
	public List<OTV> getLatestOtvBaw(String code) {
		Set<String> codes = latestOTVMap.keySet();
		List<String> codeList = parseCode(codes, code);
		List<OTV> otvList = new ArrayList<OTV>();
		for (String c : codeList) {
			Map<String, OTV> latestMap = latestOTVMap.get(c);
			if (latestMap != null) {
				OTV otv = latestMap.get(XCubeIndicator.OTVBAW.getName());
				if (otv != null) {
					otvList.add(otv);
				}
			}
		}
		return otvList;
	}

	public OTV getLatestXCubeOtvBaw(String code) {
		Map<String, OTV> latestMap = latestOTVMap.get(code);
		if (latestMap != null) {
			return latestMap.get(XCubeIndicator.OTVBAW.getName());
		}
		return null;
	}

	public OTV getLatestXCubeOtvHs(String code) {
		Map<String, OTV> latestMap = latestOTVMap.get(code);
		if (latestMap != null) {
			return latestMap.get(XCubeIndicator.OTVHS.getName());
		}
		return null;
	}

	@Deprecated
	public List<VIX> getLatestVix(String code) {
		Set<String> codes = latestVIXMap.keySet();
		List<String> codeList = parseCode(codes, code);
		List<VIX> vixList = new ArrayList<VIX>();
		for (String c : codeList) {
			Map<String, VIX> latestMap = latestVIXMap.get(c);
			if (latestVIXMap.get(c) != null) {
				VIX vix = latestMap.get(XCubeIndicator.VOLATILITY_INDEX.getName());
				if (vix != null) {
					vixList.add(vix);
				}
			}
		}
		return vixList;
	}

	public VIX getLatestXCubeVix(String code) {
		Map<String, VIX> latestMap = latestVIXMap.get(code);
		if (latestMap != null) {
			return latestMap.get(XCubeIndicator.VOLATILITY_INDEX.getName());
		}
		return null;
	}

	public VSML getLatestXCubeVsml(String code) {
		Map<String, VSML> latestMap = latestVSMLMap.get(code);
		if (latestMap != null) {
			return latestMap.get(XCubeIndicator.VSML.getName());
		}
		return null;
	}

	/**
	 * Does not go through parseCode, unlike the other deprecated list getters; it uses the code
	 * both as the outer key and as the indicator name.
	 */
	@Deprecated
	public List<StockIndex> getLatestStockIndex(String code) {
		List<StockIndex> stockList = new ArrayList<StockIndex>();
		Map<String, StockIndex> latestMap = latestStockIndexMap.get(code);
		if (latestMap != null) {
			// Adds whatever the inner lookup returns, so the list can hold a null element when the
			// contract has stock-index values under other names.
			stockList.add(latestMap.get(code));
		}
		return stockList;
	}

	/**
	 * The code is also the indicator-name key, so a value is found only when its stored indicator
	 * name equals the contract code.
	 */
	public StockIndex getLatestXCubeStockIndex(String code) {
		Map<String, StockIndex> latestMap = latestStockIndexMap.get(code);
		if (latestMap != null) {
			return latestMap.get(code);
		}
		return null;
	}

	/**
	 * Reads from the combined map filled by addPrimitiveIndicator, so one call can fetch any
	 * indicator type by name.
	 */
	public XCubeValue getLatestXCubeValue(String indicatorName, String code) {
		Map<String, XCubeValue> latestMap = latestPrimitiveIndicatorMap.get(code);
		if (latestMap != null) {
			// Upper-cases the name before lookup, so callers can pass any case as long as the
			// stored name is upper case.
			return latestMap.get(indicatorName.toUpperCase());
		}
		return null;
	}

	/**
	 * Compares against the bar from addBarInLatest, not the series; false when no latest bar
	 * exists for the cycle.
	 */
	public boolean isLatestBar(Bar bar) {
		BarCycle barCycle = bar.getBarCycle();
		Bar last = getLastBar(barCycle);
		if (last == null) {
			return false;
		}
		// Matched by begin time, so a later update of the same bar still counts as latest.
		return last.getBeginTime().equals(bar.getBeginTime());
	}

	/**
	 * Requires that a quote for the contract has already been added, since latest is used without
	 * a null check; quotes are matched by id.
	 */
	public boolean isLatestMD(MD md) {
		MD latest = getLatestMD(md.getContractCode());
		return latest.getId().equals(md.getId());
	}

	public boolean containsLengthOfBar(String contractCode, Unit unit, int num,
			int expectedSize) {
		return containsLengthOfBar(new BarCycle(contractCode, unit, num),
				expectedSize);
	}

	/**
	 * Reads the map directly instead of through getNotNullBarSeries, so checking a cycle never
	 * creates a series; an unknown cycle counts as size 0.
	 */
	public boolean containsLengthOfBar(BarCycle barCycle, int expectedSize) {
		BarSeries series = barSeries.get(barCycle);
		int realSize = series == null ? 0 : series.size();
		return realSize >= expectedSize;
	}

	public long totalBarSize(String contractCode, Unit unit, int num) {
		return totalBarSize(new BarCycle(contractCode, unit, num));
	}

	/**
	 * Returns 0 for a cycle that has never had a bar added through addBarInSeries.
	 */
	public long totalBarSize(BarCycle barCycle) {
		Long total = this.totalBarSizes.get(barCycle);
		if (total == null) {
			total = 0L;
		}
		return total;
	}

	/**
	 * Only the latest-quote map is emptied; the option indexes by underlying and expiry keep their
	 * quotes.
	 */
	public void clearAllMD() {
		this.latestMDMap.clear();
	}
}
