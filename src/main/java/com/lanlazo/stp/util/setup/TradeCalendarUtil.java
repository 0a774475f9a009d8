package com.lanlazo.stp.util.setup;

import com.lanlazo.stp.cache.HolidayCache;
import com.lanlazo.stp.entity.Holiday;
import com.lanlazo.stp.util.StringUtil;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

public class TradeCalendarUtil {

	private TradeCalendarUtil() {
	}

	/**
	 * 根据分号分隔的level2数据创建时间
	 * 
	 * @param str
	 * @return
	 */
	public static Date createDateByLevel2(String str) {
		String[] oglArr = str.split(";");	
		return createDateByLevel2Arr(oglArr);
	}

	
	public static Date createDateByLevel2Arr(String[] oglArr) {
		// 最后一个字段为以秒为单位的时间戳
		String timeStr = oglArr[oglArr.length - 1];
		// The last field holds seconds with a fraction; "1375422910.492" gives 1375422910492 ms,
		// anything finer than a millisecond is dropped.
		Date date = new Timestamp((long)(Double.parseDouble(timeStr) * 1000));
		return date;
	}

	
	/**
	 * 获取下一个交易日
	 * 
	 * @param ymd
	 * @return
	 */
	public static int nextTradingDay(int ymd) {
		int startYmd = tomorrow(ymd);
		// Walks day by day and throws only when no trading day exists up to 99991231.
		for (int i = startYmd; i <= 99991231; i = tomorrow(i)) {
			if (!holiday(i)) {
				return i;
			}
		}
		throw new IllegalArgumentException(ymd + "");
	}
	
	/**
	 * 获取上一个交易日
	 * 
	 * @param ymd
	 * @return
	 */
	public static int preTradingDay(int ymd) {
		int startYmd = yesterday(ymd);
		// Same walk backwards, stopping at 19700101.
		for (int i = startYmd; i >= 19700101; i = yesterday(i)) {
			if (!holiday(i)) {
				return i;
			}
		}
		throw new IllegalArgumentException(ymd + "");
	}


	/**
	 * 获取次日日期，不是下一个交易日
	 * 
	 * @param ymd
	 * @return
	 */
	public static int tomorrow(int ymd) {
		 // 将int类型的td转换成我们所需要的yyyyMMdd格式
        int year=Integer.parseInt((ymd + "").substring(0,4));
        // ymd must be eight digits yyyyMMdd; Calendar months start at 0.
        int month=Integer.parseInt((ymd + "").substring(4,6))-1;
        int day=Integer.parseInt((ymd + "").substring(6,8));
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day);
        // Adding a day rolls over month and year: 20131231 gives 20140101.
        calendar.add(Calendar.DAY_OF_MONTH,1);
        String resultYmd = StringUtil.date2string(calendar.getTime(), "yyyyMMdd");
		return Integer.parseInt(resultYmd);
	}

	/**
	 * 获取昨日日期，不是上一个交易日
	 * 
	 * @param ymd
	 * @return
	 */
	public static int yesterday(int ymd) {
		 // 将int类型的td转换成我们所需要的yyyyMMdd格式
        int year=Integer.parseInt((ymd + "").substring(0,4));
        int month=Integer.parseInt((ymd + "").substring(4,6))-1;
        int day=Integer.parseInt((ymd + "").substring(6,8));
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day);
        calendar.add(Calendar.DAY_OF_MONTH,-1);
        String resultYmd = StringUtil.date2string(calendar.getTime(), "yyyyMMdd");
		return Integer.parseInt(resultYmd);
	}

	/**
	 * True means a non-trading day: any HolidayCache entry, or a Saturday or Sunday.
	 */
	public static boolean holiday(int ymd) {
		Map<Integer, Holiday> holidays = HolidayCache.holidays();
        if(holidays.containsKey(ymd)){
            return true;
        }
        int year=Integer.parseInt((ymd + "").substring(0,4));
        int month=Integer.parseInt((ymd + "").substring(4,6))-1;
        int day=Integer.parseInt((ymd + "").substring(6,8));
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day);
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        if(dayOfWeek == Calendar.SUNDAY || dayOfWeek == Calendar.SATURDAY){
            return true;
        }
		return false;
	}
	
	/**
	 * 两个时间之间的交易时长，目前固定返回0
	 * 
	 * @return
	 */
	public static long getTradeTimeBetween(String contractCode, Date start, Date end) {
		return 0L;
	}
	
	
	public static void main(String[] args){
		System.out.println(nextTradingDay(nextTradingDay(20130927)));
		System.out.println(preTradingDay(preTradingDay(20131008)));
	}
	
	
}
