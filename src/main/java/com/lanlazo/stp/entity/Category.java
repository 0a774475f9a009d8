/*
 * Holds a trading category's static parameters together with an ordered list of intraday time
 * ranges, and answers time questions from that list. valueOf resolves a code through
 * CategoryCache, falling back to regex-matched stock and stock-option codes. The trading-time
 * checks and the second-counting methods assume the ranges are in session order: the first range's
 * start is the open and the last range's end is the close. getTradingSecondsFrom and
 * getTradingSecondsBewteen build on getTradingSecondsTo and on the stored tradingSeconds total, so
 * that total must agree with the ranges. An empty range list is treated as trading all day.
 */
package com.lanlazo.stp.entity;

import com.lanlazo.stp.cache.CategoryCache;
import com.lanlazo.stp.exception.CategoryNotFoundException;
import com.lanlazo.stp.util.setup.ContractGenerator;

import java.io.Serializable;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** 品种对象 */
public class Category implements Serializable, Cloneable {

	private static final long serialVersionUID = 7160316513860965994L;

	/** 国内股票正则表达式 */
	private static final Pattern STOCK_PATTERN_INLAND = Pattern
			.compile("^([A-Z]{2})(\\d{5,6})$");
	/** 国内股票期权正则表达式 */
	private static final Pattern STOCK_OPTIONS_PATTERN = Pattern
			.compile("^([A-Z]{2})(\\d{8})$");

	/** 品种名称 */
	private String name;

	/** 报价单位 */
	private String priceUnit;

	/** 最小变动 */
	private double minMove;
	
	/** 最小变动小数点精度 */
	private int minMoveScale;

	/** 涨跌额度 */
	private double amtIncreaseDecrease;

	/** 交割月份 */
	private int[] months;

	/** 交易时间时分段例如[0900-1015,1030-1130] */
	private LinkedList<TimeRange> tradingTimes = new LinkedList<TimeRange>();

	/** 最后交易日 */
	private int lastTradingDay;

	/** 维持合约价值百分点 */
	private double maintenance;

	/** 品种编码 */
	private String code;

	/** 交易所 */
	private Exchange exchange;

	/** 最大报单数量 */
	private int maximum;

	/** 合约乘数 */
	private ContractSize contractSize;

	/** 价格系数 */
	private double priceFactor;

	/** 计量比例 */
	@Deprecated
	private double measureRatio;

	/** 货币对象 */
	private Currency currency;

	/** 交易时长计算方式 */
	private int tradingCalculateMode;

	/** 交易时长: 交易时间换算成秒数 */
	private int tradingSeconds;

	/** 标的品种 */
	private Category underlyingCategory;

	private Category() {
	}

	/**
	 * Object.clone is shallow, so the copy shares the tradingTimes list, the months array and the
	 * other referenced objects with the original.
	 */
	@Override
	public Category clone() {
		try {
			return (Category) super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}

	public String[] allTradingConts() {
		// A category with an underlying category lists that category's contracts, recursing down
		// the chain.
		if (underlyingCategory != null) {
			return underlyingCategory.allTradingConts();
		}
		String[] conts = ContractGenerator.createContracts(getCode());
		// A null from the generator becomes an empty array, so callers never receive null.
		if (conts == null) {
			return new String[0];
		}
		return conts;
	}

	/**
	 * 根据品种编号获得品种对象; 如果品种为股票/股票期权则以正则方式匹配并转换为品种对象
	 */
	public static Category valueOf(String categoryCode) {
		// The lookup order is the main cache, then the other cache, then a code of two uppercase
		// letters plus 5 or 6 digits (such as AB12345), registered as a stock. Next comes two
		// letters plus 8 digits, registered as a stock option. Anything else throws
		// CategoryNotFoundException.
		Category category = CategoryCache.getCategory(categoryCode);
		if (category == null) {
			category = CategoryCache.getOtherCategory(categoryCode);
			if (category == null) {
				Matcher matcher = STOCK_PATTERN_INLAND.matcher(categoryCode);
				if (matcher.find()) {
					return CategoryCache.addStockCategory(categoryCode);
				}

				matcher = STOCK_OPTIONS_PATTERN.matcher(categoryCode);
				if (matcher.find()) {
					return CategoryCache.addSOPCategory(categoryCode);
				}
				throw new CategoryNotFoundException("未找到品种:" + categoryCode);
			}
		}
		return category;
	}

	/** 精准匹配交易时间 */
	public boolean _isInTradingTimeExact(Time when) {
		// With no ranges configured, every time counts as trading time.
		if (tradingTimes.isEmpty())
			return true;
		for (TimeRange timeRange : tradingTimes) {
			Time start = timeRange.getStart();
			Time end = timeRange.getEnd();
			if (Time.between(start, end, when))
				return true;
		}
		return false;
	}

	/** 是否在交易时间 */
	public boolean isInTradingTime(Time when) {
		if (tradingTimes.isEmpty())
			return true;
		// Unlike the exact variant, this one treats the final close instant itself as outside
		// trading time.
		Time closeTime = tradingTimes.getLast().getEnd();
		if (closeTime.equals(when))
			return false;
		for (TimeRange timeRange : tradingTimes) {
			Time start = timeRange.getStart();
			Time end = timeRange.getEnd();
			if (Time.between(start, end, when))
				return true;
		}
		return false;
	}

	/** 是否在交易时间 左端加上startOffsetSeconds右边加上endOffsetSeconds秒准则 */
	public boolean isInTradingTime(Time when, int startOffsetSeconds,
			int endOffsetSeconds) {
		if (tradingTimes.isEmpty())
			return true;
		for (TimeRange timeRange : tradingTimes) {
			// The bounds are cloned before they are shifted so the stored ranges stay unchanged.
			// For example, a 09:00–10:15 range with offsets -60 and 30 is tested as
			// 08:59:00–10:15:30.
			Time start = timeRange.getStart().clone();
			start.add(Calendar.SECOND, startOffsetSeconds);
			Time end = timeRange.getEnd().clone();
			end.add(Calendar.SECOND, endOffsetSeconds);
			if (Time.between(start, end, when))
				return true;
		}
		return false;
	}

	public boolean isNight() {
		if (tradingTimes.isEmpty())
			return false;
		Time start = tradingTimes.getFirst().getStart();
		Time end = tradingTimes.getLast().getEnd();
		// A first open later than the last close means the session wraps past midnight, as in
		// 21:00 to 02:30.
		return start.after(end);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPriceUnit() {
		return priceUnit;
	}

	public void setPriceUnit(String priceUnit) {
		this.priceUnit = priceUnit;
	}

	public double getMinMove() {
		return minMove;
	}

	public void setMinMove(double minMove) {
		this.minMove = minMove;
	}

	public double getAmtIncreaseDecrease() {
		return amtIncreaseDecrease;
	}

	public void setAmtIncreaseDecrease(double amtIncreaseDecrease) {
		this.amtIncreaseDecrease = amtIncreaseDecrease;
	}

	public int[] getMonths() {
		return months;
	}

	public void setMonths(int[] months) {
		this.months = months;
	}

	public int getLastTradingDay() {
		return lastTradingDay;
	}

	public void setLastTradingDay(int lastTradingDay) {
		this.lastTradingDay = lastTradingDay;
	}

	public double getMaintenance() {
		return maintenance;
	}

	public void setMaintenance(double maintenance) {
		this.maintenance = maintenance;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public Exchange getExchange() {
		return exchange;
	}

	public void setExchange(Exchange exchange) {
		this.exchange = exchange;
	}

	public int getMaximum() {
		return maximum;
	}

	public void setMaximum(int maximum) {
		this.maximum = maximum;
	}

	public ContractSize getContractSize() {
		return contractSize;
	}

	public void setContractSize(ContractSize contractSize) {
		this.contractSize = contractSize;
	}

	public double getPriceFactor() {
		return priceFactor;
	}

	public void setPriceFactor(double priceFactor) {
		this.priceFactor = priceFactor;
	}

	public double getMeasureRatio() {
		return measureRatio;
	}

	public void setMeasureRatio(double measureRatio) {
		this.measureRatio = measureRatio;
	}

	public LinkedList<TimeRange> getTradingTimes() {
		return tradingTimes;
	}

	public void setTradingTimes(LinkedList<TimeRange> tradingTimes) {
		this.tradingTimes = tradingTimes;
	}

	public Currency getCurrency() {
		return currency;
	}

	public void setCurrency(Currency currency) {
		this.currency = currency;
	}

	public int getTradingCalculateMode() {
		return tradingCalculateMode;
	}

	public void setTradingCalculateMode(int tradingCalculateMode) {
		this.tradingCalculateMode = tradingCalculateMode;
	}

	public int getMinMoveScale() {
		return minMoveScale;
	}

	public void setMinMoveScale(int minMoveScale) {
		this.minMoveScale = minMoveScale;
	}

	public int getTradingSeconds() {
		return tradingSeconds;
	}

	public void setTradingSeconds(int tradingSeconds) {
		this.tradingSeconds = tradingSeconds;
	}

	public Category getUnderlyingCategory() {
		return underlyingCategory;
	}

	public void setUnderlyingCategory(Category underlyingCategory) {
		this.underlyingCategory = underlyingCategory;
	}

	/** 自开盘到指定时间的交易时长(秒) */
	public int getTradingSecondsTo(Time time) {
		if (tradingTimes.isEmpty()) {// 无交易时间段
			Time t0 = Time.valueOfHHmmss("000000");
			// Without ranges, the result is the number of seconds since 00:00:00.
			return (int) (time.getTime() - t0.getTime()) / 1000;
		} else {
			int totalMilliseconds = 0;
			Time tempOpen = getTradingTimes().getFirst().getStart();
			Time tempClose = getTradingTimes().getLast().getEnd();
			Time end = tempOpen;
			// The loop adds whole ranges until it meets the range holding the time, then adds the
			// part of that range up to the time. For ranges 09:00–10:15 and 10:30–11:30, the time
			// 10:45 gives 75+15 minutes, which is 5400 s.
			if (Time.between(tempOpen, tempClose, time)) {
				for (TimeRange range : getTradingTimes()) {
					// 命中时段
					if (Time.between(range.getStart(), range.getEnd(), time)) {
						totalMilliseconds += new TimeRange(range.getStart(),
								time).getIntervalMillis();
						break;
					}

					// 落在两个时段之间的休市时间
					if (!end.equals(range.getStart())
							&& Time.between(end, range.getStart(), time)) {
						break;
					} else {
						totalMilliseconds += range.getIntervalMillis();
						end = range.getEnd();
					}
				}
			} else {
				// For a day session, a time after the close counts the full session. Any other
				// time outside the session counts 0.
				if (tempOpen.before(tempClose) && time.after(tempClose)) {
					return getTradingSeconds();
				}
				return totalMilliseconds;
			}
			return totalMilliseconds / 1000;
		}
	}

	/** 自指定时间到收盘的交易时长(秒) */
	public int getTradingSecondsFrom(Time time) {
		if (tradingTimes.isEmpty()) {// 无交易时间段(按全天计)
			Time t0 = Time.valueOfHHmmss("235959");
			// Without ranges, the count runs to 23:59:59 inclusive, so 23:59:59 itself yields 1.
			return (int) (t0.getTime() - time.getTime()) / 1000 + 1;
		} else {
			int totalMilliseconds = 0;
			Time tempOpen = getTradingTimes().getFirst().getStart();
			Time temoClose = getTradingTimes().getLast().getEnd();
			if (!Time.between(tempOpen, temoClose, time)) {
				// 交易时间跨越00:00时间
				if (tempOpen.after(temoClose) && time.before(tempOpen)) {
					return 0;
				}
			}
			// The seconds remaining are the stored total minus the seconds elapsed, so they are
			// correct only if tradingSeconds matches the ranges.
			totalMilliseconds = getTradingSeconds() - getTradingSecondsTo(time);
			return totalMilliseconds;
		}
	}

	/** 两时间之间的交易时长(秒) */
	public int getTradingSecondsBewteen(Time start, Time end) {
		int r = 0;
		if (getTradingTimes().isEmpty()) {
			int a = getTradingSecondsTo(start);
			int b = getTradingSecondsFrom(end);
			// Without ranges, the span is the stored total minus the time before start and the
			// time after end.
			r = tradingSeconds - a - b;
			return r;
		} else {
			Time tempOpen = getTradingTimes().getFirst().getStart();// 最初开盘时间
			Time tempClose = getTradingTimes().getLast().getEnd();// 最后收盘时间
			boolean accross = tempOpen.after(tempClose);
			if (!accross && start.after(end)) { // 非跨天交易时间描述startTime晚于endTime
				return 0; // 默认0逻辑
			}

			boolean startIn = Time.between(tempOpen, tempClose, start);
			boolean endIn = Time.between(tempOpen, tempClose, end);
			// When both times are inside the session, the result is the difference of their
			// elapsed counts. When only one is inside, the part before or after that time is used.
			if (startIn && endIn) {
				r = getTradingSecondsTo(end) - getTradingSecondsTo(start);
			} else if (!startIn && endIn) {
				r = getTradingSecondsTo(end);
			} else if (startIn && !endIn) {
				r = getTradingSeconds() - getTradingSecondsTo(start);
			} else {
				// 两时间都在收盘后到下次开盘前
				if (Time.between(tempClose, start, end) && !start.equals(end))
					r = getTradingSeconds();
			}
			// Negative differences, such as a start later than end within a wrapping session, are
			// clamped to 0.
			return r > 0 ? r : 0;
		}
	}

	/**
	 * 获得开盘时间
	 */
	public Time getOpenTime() {
		TimeRange timeRange = tradingTimes.peekFirst();
		if (timeRange != null) {
			// A clone is returned so callers can change it without altering the stored range. An
			// empty list throws instead.
			return timeRange.getStart().clone();
		}
		throw new NoSuchElementException("未找到开盘时间:" + code);
	}

	/**
	 * 获得收盘时间
	 */
	public Time getCloseTime() {
		TimeRange timeRange = tradingTimes.peekLast();
		if (timeRange != null) {
			return timeRange.getEnd().clone();
		}
		throw new NoSuchElementException("未找到收盘时间:" + code);
	}

	/** 反查交易时间段 */
	public TimeRange findTimeRange(Time when) {
		// The range holding the time is returned as a new range built from cloned bounds. Null
		// means the time falls in no range.
		for (TimeRange timeRange : tradingTimes) {
			Time start = timeRange.getStart();
			Time end = timeRange.getEnd();
			if (Time.between(start, end, when))
				return new TimeRange(start.clone(), end.clone());
		}
		return null;
	}

	@Override
	public String toString() {
		return new StringBuilder()
			.append("Category [")
			.append(name).append("(").append(code).append(",")
			.append(exchange.getCode()).append(")").append(", minMove=")
			.append(minMove).append(", contractSize=").append(contractSize)
			.append(", priceFactor=").append(priceFactor).append("]").toString();
	}

}
