/*
 * Answers trading-calendar questions: whether a yyyyMMdd day is a holiday (listed in HolidayCache
 * or on a weekend), and which day is the next or previous trading day, found by stepping one day
 * at a time with tomorrow and yesterday. It also computes trading hours for a set of contracts.
 * getTradingTimeRanges starts from minOpenDate and maxCloseDate, then walks that span a minute at
 * a time, asking each contract's Category whether it trades. The Date and Calendar overloads of
 * isHoliday and isTradingDay reduce their argument to a yyyyMMdd int and delegate to the int
 * versions.
 */
package com.lanlazo.stp.util;

import com.lanlazo.stp.cache.HolidayCache;
import com.lanlazo.stp.entity.Category;
import com.lanlazo.stp.entity.Contract;
import com.lanlazo.stp.entity.Holiday;
import com.lanlazo.stp.entity.Time;
import com.lanlazo.stp.entity.TimeRange;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 交易相关的工具类。 比如节假日、合约相关。
 */
public class TradingUtil {

    /**
     * 合约开盘时间中的最小开盘时间"000000"
     */
    private static final Time minOfDay = Time.valueOfHHmmss("000000");
    /**
     * 合约收盘时间中的最大收盘时间(Time.MILLIS_16_HOURS - 1)。
     */
    private static final Time maxOfDay = new Time(Time.MILLIS_16_HOURS - 1);

    /**
     * 获得多个合约中最早的开盘时间
     *
     * @param contractCodes 合约代码数组。
     * @return 开盘时间
     */
    public static Time minOpenDate(String[] contractCodes) {
        // Null or empty input gives minOfDay. Otherwise the search starts at maxOfDay and lowers
        // min to the earliest start of each contract's first range.
        Time min = minOfDay;
        if (contractCodes != null && contractCodes.length > 0) {
            min = maxOfDay;
            for (String contractCode : contractCodes) {
                LinkedList<TimeRange> timePairs = Contract.valueOf(contractCode).getTradingTimes();
                TimeRange timePair = timePairs.getFirst();
                // getFirst throws on an empty list, so this branch runs only when the stored first
                // range is null, and then the whole call returns minOfDay.
                if (timePair == null) {
                    min = minOfDay;
                    break;
                }
                Time start = timePair.getStart();
                if (start.before(min))
                    min = start;
            }// end foreach
        }// end if
        // A clone is returned so that callers can advance it with add without changing minOfDay or
        // a contract's own range start; getTradingTimeRanges does exactly that.
        return min.clone();
    }

    /**
     * 获得多个合约中最晚的收盘时间
     *
     * @param contractCodes 合约代码数组。
     * @return 收盘时间
     */
    public static Time maxCloseDate(String[] contractCodes) {
        // This mirrors minOpenDate: null or empty input gives maxOfDay, otherwise max rises to the
        // latest end of each last range, and a null last range makes the result maxOfDay.
        Time max = maxOfDay;
        if (contractCodes != null && contractCodes.length > 0) {
            max = minOfDay;
            for (String contractCode : contractCodes) {
                LinkedList<TimeRange> timePairs = Contract.valueOf(contractCode).getTradingTimes();
                TimeRange timePair = timePairs.getLast();
                if (timePair == null) {
                    max = maxOfDay;
                    break;
                }
                Time end = timePair.getEnd();
                if (end.after(max))
                    max = end;
            }// end foreach
        }// end if
        // The result is cloned for the same reason as in minOpenDate.
        return max.clone();
    }

    /**
     * 根据合约代码，获得这些合约所共同交易的时间段集合。
     *
     * @param contractCodes 合约数组。
     * @return 时间段集合
     */
    public static LinkedList<TimeRange> getTradingTimeRanges(String[] contractCodes) {
        // 异常情况
        if (contractCodes == null || contractCodes.length == 0)
            throw new IllegalArgumentException("合约参数异常：size" + (contractCodes == null ? 0 : contractCodes.length));

        // 普通情况
        if (contractCodes.length == 1) {
            // With one contract, its category's ranges are returned as they are, with no minute
            // scan.
            return Contract.valueOf(contractCodes[0]).getCategory().getTradingTimes();
        }
        // 遍历各个合约，获得交易时间集合
        else {
            LinkedList<TimeRange> tradingPairs = new LinkedList<>();
            List<Category> categorys = new ArrayList<>();
            // 获得品种集合
            for (String code : contractCodes) {
                categorys.add(Contract.valueOf(code).getCategory());
            }
            // 逐一分钟地计算
            Time startTime = minOpenDate(contractCodes);
            // The first range opens at the earliest open before the scan, so the loop starts in
            // the trading state.
            TimeRange tpair = new TimeRange();
            tpair.setStart(startTime.clone());
            Time endTime = maxCloseDate(contractCodes);
            boolean trading = false;
            // Each pass first advances startTime one minute, then marks that minute as trading if
            // any category reports isInTradingTime. The ranges therefore cover the union of the
            // categories' hours.
            while (startTime.before(endTime)) {
                trading = false;
                startTime.add(Calendar.MINUTE, 1);

                // 遍历品种，检测是否在交易时间内
                for (Category ca : categorys) {
                    if (ca.isInTradingTime(startTime)) {
                        trading = true;
                        break;
                    }
                }// end for

                // 本次已经不处于交易时间。
                if (!trading) {
                    // On the first idle minute the open range closes one minute earlier: trading
                    // until 10:15 and idle at 10:16 gives end 10:15. At endTime itself no minute
                    // is taken off.
                    if (tpair != null) {
                        Time end = startTime.clone();
                        if (!end.equals(endTime))
                            end.add(Calendar.MINUTE, -1);
                        tpair.setEnd(end);
                        tradingPairs.add(tpair);
                        tpair = null;
                    }
                }
                // 新的交易
                else {
                    // A new range opens at the first trading minute after a gap, and later trading
                    // minutes leave it open.
                    if (tpair == null) {
                        tpair = new TimeRange();
                        tpair.setStart(startTime.clone());
                    }
                }// end if

            }
            return tradingPairs;
        }
    }

    /**
     * 对date 进行替换时、分、秒，其他部分保持不变
     */
    public static Date replaceHms(Date date, Time time) {
        // Fresh Calendar instances are used, so no state is shared. The hour, minute and second of
        // time replace those of date, and milliseconds become 0.
        Calendar calendarTime = Calendar.getInstance();
        calendarTime.setTime(time);

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, calendarTime.get(Calendar.HOUR_OF_DAY));
        calendar.set(Calendar.MINUTE, calendarTime.get(Calendar.MINUTE));
        calendar.set(Calendar.SECOND, calendarTime.get(Calendar.SECOND));
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * 返回 ymd 的下一个交易日
     */
    public static int nextTradingDay(int ymd) {
        // Steps forward a calendar day at a time from the day after ymd until isHoliday is false.
        // Passing 99991231 without a match throws IllegalArgumentException with ymd as its
        // message.
        int startYmd = tomorrow(ymd);
        for (int i = startYmd; i <= 99991231; i = tomorrow(i)) {
            if (!isHoliday(i)) {
                return i;
            }
        }
        // 超出范围仍未找到交易日
        throw new IllegalArgumentException(ymd + "");
    }

    /**
     * 返回 ymd 的上一个交易日
     */
    public static int preTradingDay(int ymd) {
        // This is the same walk run backward; it gives up below 19700101.
        int startYmd = yesterday(ymd);
        for (int i = startYmd; i >= 19700101; i = yesterday(i)) {
            if (!isHoliday(i)) {
                return i;
            }
        }
        throw new IllegalArgumentException(ymd + "");
    }

    /**
     * 返回 ymd 的后一天 如: 20130102 ---> 20130103
     */
    public static int tomorrow(int ymd) {
        Calendar calendar = Calendar.getInstance();
        // ymd must print as at least eight digits, because the substrings read characters 0 to 8.
        // add handles month and year rollover, so 20131231 becomes 20140101.
        int year = Integer.parseInt((ymd + "").substring(0, 4));
        int month = Integer.parseInt((ymd + "").substring(4, 6)) - 1;
        int day = Integer.parseInt((ymd + "").substring(6, 8));
        calendar.set(year, month, day);
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        String resultYmd = StringUtil.date2string(calendar.getTime(), "yyyyMMdd");
        return Integer.parseInt(resultYmd);
    }

    /**
     * 返回 ymd 的前一天 如: 20130102 ---> 20130101
     */
    public static int yesterday(int ymd) {
        Calendar calendar = Calendar.getInstance();
        // Parsing works as in tomorrow, and 20130301 becomes 20130228.
        int year = Integer.parseInt((ymd + "").substring(0, 4));
        int month = Integer.parseInt((ymd + "").substring(4, 6)) - 1;
        int day = Integer.parseInt((ymd + "").substring(6, 8));
        calendar.set(year, month, day);
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        String resultYmd = StringUtil.date2string(calendar.getTime(), "yyyyMMdd");
        return Integer.parseInt(resultYmd);
    }

    /**
     * 根据年月日判断某天是否为节假日
     */
    public static boolean isHoliday(int ymd) {
        Calendar calendar = Calendar.getInstance();
        // 缓存中取
        Map<Integer, Holiday> holidays = HolidayCache.holidays();
        // A day in the HolidayCache map is a holiday on any weekday. Other days count as holidays
        // only on Saturday or Sunday, e.g. 20130105 is a Saturday and returns true.
        if (holidays.containsKey(ymd)) {
            return true;
        }
        // 周末也算作节假日
        int year = Integer.parseInt((ymd + "").substring(0, 4));
        int month = Integer.parseInt((ymd + "").substring(4, 6)) - 1;
        int day = Integer.parseInt((ymd + "").substring(6, 8));
        // set keeps the time of day from getInstance, which does not change DAY_OF_WEEK.
        calendar.set(year, month, day);
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        if (dayOfWeek == Calendar.SUNDAY || dayOfWeek == Calendar.SATURDAY) {
            return true;
        }
        return false;
    }

    /**
     * 根据年月日判断某天是否为非节假日（即交易日）
     */
    public static boolean isTradingDay(int ymd) {
        return !isHoliday(ymd);
    }

    /**
     * 根据时间判断是否为节假日
     */
    public static boolean isHoliday(Date date) {
        // A null date counts as neither a holiday nor a trading day, because both Date overloads
        // return false.
        if (date == null) {
            return false;
        }
        // The StringUtil yyyyMMdd text is parsed back to an int for the int overload.
        int ymd = Integer.parseInt(StringUtil.date2yyyyMMdd(date));
        return isHoliday(ymd);
    }

    /**
     * 根据时间判断是否为交易日
     */
    public static boolean isTradingDay(Date date) {
        if (date == null) {
            return false;
        }
        int ymd = Integer.parseInt(StringUtil.date2yyyyMMdd(date));
        return isTradingDay(ymd);
    }

    /**
     * 根据日历判断某天是否为节假日
     */
    public static boolean isHoliday(Calendar c) {
        // The Calendar versions delegate through getTime to the Date versions and also return
        // false for null.
        if (c == null) {
            return false;
        }
        return isHoliday(c.getTime());
    }

    /**
     * 根据日历判断某天是否为交易日
     */
    public static boolean isTradingDay(Calendar c) {
        if (c == null) {
            return false;
        }
        return isTradingDay(c.getTime());
    }

    /**
     * Prints the merged ranges for two sample contract codes as start==end.
     */
    public static void main(String[] args) {
        LinkedList<TimeRange> pairs = getTradingTimeRanges(new String[]{"cu1305", "j1205"});
        for (TimeRange t : pairs) {
            System.out.println(t.getStart() + "==" + t.getEnd());
        }
    }
}
