/*
 * Trading-calendar and quote-time helpers working on dates packed as yyyyMMdd integers. A day
 * counts as a holiday when HolidayCache lists it or when it falls on a weekend. nextTradingDay and
 * preTradingDay step one day at a time with tomorrow or yesterday until they reach a non-holiday,
 * and the add and sub methods repeat those steps. Two further methods map exchange codes between
 * the STP and XSpeed naming schemes.
 */
package com.lanlazo.stp.util;

import com.lanlazo.stp.cache.HolidayCache;
import com.lanlazo.stp.entity.Holiday;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;

/** 交易日、行情时间等辅助计算API */
public class QDM {

	/**
	 * 根据一个字符串日期，解析出XSpeed需要的兼容TDF的行情快照的时间标志，形如：1363155601.420
	 * 
	 * @param date
	 *            格式：yyyyMMdd HH:mm:ss.SSS
	 * @return XSpeed/TDF行情快照时间格式
	 */
	public static String createQuotaTime(String date) {
		long realTime = StringUtil.yyyyMMddHHmmssSSS2date(date).getTime();
		// The epoch milliseconds split into whole seconds and a three-digit zero-padded
		// millisecond part, so a time ending in 5 ms gets the suffix ".005".
		long front = realTime / 1000;
		long after = realTime % 1000;
		return front + "." + String.format("%03d", after);
	}

	/** 根据两个日期，生成两个表示开始日期yyyyMMDD和结束日期yyyyMMDD的数组 */
	public static int[] createYmdArray(Date start, Date end) {
		if (start == null || end == null) {
			throw new IllegalArgumentException();
		}
		int ymdStart = Integer.parseInt(StringUtil.date2yyyyMMdd(start));
		int ymdEnd = Integer.parseInt(StringUtil.date2yyyyMMdd(end));
		return new int[] { ymdStart, ymdEnd };
	}

	/**
	 * 根据一个yyyyMMdd格式的日期，返回其下一个交易日
	 */
	public static int nextTradingDay(int ymd) {
		int startYmd = tomorrow(ymd);
		// The bound is the largest yyyyMMdd value. If every later day were a holiday the loop
		// would end, and the input is reported in the exception.
		for (int i = startYmd; i <= 99991231; i = tomorrow(i)) {
			if (!holiday(i)) {
				return i;
			}
		}
		throw new IllegalArgumentException(ymd + "");
	}

	/** 根据一个yyyyMMdd，返回其上一个交易日 */
	public static int preTradingDay(int ymd) {
		int startYmd = yesterday(ymd);
		for (int i = startYmd; i >= 19700101; i = yesterday(i)) {
			if (!holiday(i)) {
				return i;
			}
		}
		throw new IllegalArgumentException(ymd + "");
	}

	/**
	 * 根据一个yyyyMMDD日期，返回其向前计算days个交易日之后的日期
	 */
	public static int addTradingDay(int ymd, int days) {
		// The loop runs days - 1 times, so days = 1 (or less) returns ymd unchanged and days = 3
		// moves two trading days forward. ymd itself need not be a trading day.
		for (int i = 1; i < days; i++) {
			ymd = nextTradingDay(ymd);
		}
		return ymd;
	}

	/**
	 * 根据一个yyyyMMDD日期，返回其向后计算days个交易日之前的日期
	 */
	public static int subTradingDay(int ymd, int days) {
		for (int i = 1; i < days; i++) {
			ymd = preTradingDay(ymd);
		}
		return ymd;
	}

	/** 取第二天的日期 */
	public static int tomorrow(int ymd) {
		int year = ymd / 10000;
		// Calendar months are zero-based, so 20130927 splits into year 2013, month index 8 and day
		// 27. The lenient Calendar carries over month and year ends, turning 20130930 into
		// 20131001.
		int month = ymd % 10000 / 100 - 1;
		int day = ymd % 100;
		Calendar calendar = Calendar.getInstance();
		calendar.set(year, month, day);
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		String resultYmd = StringUtil.date2string(calendar.getTime(), "yyyyMMdd");
		return Integer.parseInt(resultYmd);
	}

	/** 取上一天的日期 */
	public static int yesterday(int ymd) {
		int year = ymd / 10000;
		int month = ymd % 10000 / 100 - 1;
		int day = ymd % 100;
		Calendar calendar = Calendar.getInstance();
		calendar.set(year, month, day);
		calendar.add(Calendar.DAY_OF_MONTH, -1);
		String resultYmd = StringUtil.date2string(calendar.getTime(), "yyyyMMdd");
		return Integer.parseInt(resultYmd);
	}

	/** 判断该日期是否为休息日（周六、周日、法定节假日） */
	public static boolean holiday(int ymd) {
		// Dates in the holiday cache are checked first; only then is the weekday computed, the
		// same way as in tomorrow.
		Map<Integer, Holiday> holidays = HolidayCache.holidays();
		if (holidays.containsKey(ymd)) {
			return true;
		}
		int year = ymd / 10000;
		int month = ymd % 10000 / 100 - 1;
		int day = ymd % 100;
		Calendar calendar = Calendar.getInstance();
		calendar.set(year, month, day);
		int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
		if (dayOfWeek == Calendar.SATURDAY || dayOfWeek == Calendar.SUNDAY) {
			return true;
		}
		return false;
	}

	/**
	 * Unlike holiday, only the cached holiday list is consulted, so an ordinary Saturday returns
	 * false.
	 */
	public static boolean lawHoliday(int ymd) {
		Map<Integer, Holiday> holidays = HolidayCache.holidays();
		return holidays.containsKey(ymd);
	}

	/**
	 * 将STP的交易所代码转为XSpeed的交易所代码
	 */
	public static String convertSTPEToXSpeed(String exchangeCode) {
		if ("SSE".equals(exchangeCode)) {
			return "SH";
		} else if ("SZE".equals(exchangeCode)) {
			return "SZ";
		} else {
			// Every code other than SSE and SZE, including null, maps to HK.
			return "HK";
		}
	}

	/**
	 * 将XSpeed的交易所代码转为STP的交易所代码
	 */
	public static String convertXSpeedToSTP(String exchangeCode) {
		if ("SH".equals(exchangeCode)) {
			return "SSE";
		} else if ("SZ".equals(exchangeCode)) {
			return "SZE";
		} else {
			// Likewise, every code other than SH and SZ, including null, maps to HKEX.
			return "HKEX";
		}
	}

	public static void main(String[] args) {
		System.out.println(nextTradingDay(nextTradingDay(20130927)));
		System.out.println(preTradingDay(preTradingDay(20131008)));
	}

}
