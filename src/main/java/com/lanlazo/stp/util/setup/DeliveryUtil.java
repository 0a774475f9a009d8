package com.lanlazo.stp.util.setup;

import com.lanlazo.stp.cache.HolidayCache;
import com.lanlazo.stp.util.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds delivery dates inside the month of the given date; a day counts as non-trading when
 * TradeCalendarUtil.holiday says so (weekend or HolidayCache entry).
 */
public class DeliveryUtil {

	/**
	 * Rebuilt by getFUSpringFestivalMonth on every call; entries look like "fu" + two-digit year +
	 * two-digit month.
	 */
	public static List<String> FUSpringFestivalMonth = new ArrayList<String>();
	
	
	/**
	 * 获取交割日 根据对应交易日
	 * @param lastTradingDate
	 * @return month date
	 */
	public static Calendar getDeliveryDateByCalendar(int lastTradingDate, Date date){
		Calendar monthDate = Calendar.getInstance();
		monthDate.setTime(date);
		monthDate.set(Calendar.DATE, lastTradingDate);

		Calendar lastDate = Calendar.getInstance();
		lastDate.setTime(date);
		// Day is set to 1 before the month moves forward; on the 31st, bumping the month first
		// would roll into the month after next.
		lastDate.set(Calendar.DATE, 1);
		lastDate.set(Calendar.MONTH, monthDate.get(Calendar.MONTH) + 1);
		// First day of next month minus one day gives this month's last day; December + 1 rolls
		// into January of next year.
		lastDate.add(Calendar.DATE, -1);

		// Example: argument 15 with the 15th on a Saturday and no cached holidays gives Monday the
		// 17th.
		while (!monthDate.equals(lastDate) && TradeCalendarUtil.holiday(StringUtil.date2yyyyMMddInt(monthDate.getTime()))) {
			monthDate.add(Calendar.DATE, 1);
        }
		return monthDate;		
	}

	/**
	 * 获取交割日 根据指定交易日
	 * @param lastTradingDate
	 * @return Calendar
	 */
	public static Calendar getDeliveryDateByTradingDate(int lastTradingDate, Date date){
		Calendar monthDate = Calendar.getInstance();
		monthDate.setTime(date);
		monthDate.set(Calendar.DATE, 1);

		Calendar lastDate = Calendar.getInstance();
		lastDate.setTime(date);
		lastDate.set(Calendar.DATE, 1);
		lastDate.set(Calendar.MONTH, monthDate.get(Calendar.MONTH) + 1);
		lastDate.add(Calendar.DATE, -1);

		int index = 0;
		// The day equal to lastDate is never counted; with no match, the date the loop ends on is
		// returned.
		while (!monthDate.equals(lastDate)) {
			if (!TradeCalendarUtil.holiday(StringUtil.date2yyyyMMddInt(monthDate.getTime()))) {
				index++;
				if(index == lastTradingDate){
					return monthDate;
				}
			}
			monthDate.add(Calendar.DATE, 1);
        }
		return monthDate;		
	}

	/**
	 * 获取交割日 最后交易日
	 * @param lastTradingDate
	 * @return
	 */
	public static Calendar getDeliveryDateByLastTradingDate(int lastTradingDate, Date date){
		Calendar monthDate = Calendar.getInstance();
		monthDate.setTime(date);
		monthDate.set(Calendar.DATE, 1);
		monthDate.set(Calendar.MONTH, monthDate.get(Calendar.MONTH) + 1);
		monthDate.add(Calendar.DATE, -1);//指定交易日最后日期

		Calendar lastDate = Calendar.getInstance();
		lastDate.setTime(date);
		lastDate.set(Calendar.DATE, 1);
		int index = 0;
		while (!monthDate.equals(lastDate)) {
			if (!TradeCalendarUtil.holiday(StringUtil.date2yyyyMMddInt(monthDate.getTime()))) {
				index++;
				if(index == Math.abs(lastTradingDate)){
					return monthDate;
				}
			}
			monthDate.add(Calendar.DATE, -1);
        }
		return monthDate;		
	}
	
	//获取春节所在的月份
	/**get FU SpringFestival contract
	 * 
	 */
	public static void getFUSpringFestivalMonth(){
		// For each year, keeps the earliest month holding a "春节" holiday dated today or later.
		Map<Integer, Integer> springFestivalMap= new HashMap<Integer, Integer>(); ;
		FUSpringFestivalMonth.clear();
		
		Calendar nowDate = Calendar.getInstance();
		int nowTime = StringUtil.date2yyyyMMddInt(nowDate.getTime());
		for(int time:HolidayCache.holidays().keySet()){
			if(time >= nowTime){
				if("春节".equals((HolidayCache.holidays()).get(time).getName())){
					Calendar date = Calendar.getInstance();
					date.setTime(TimeConvertUtil.paraseDate("yyyyMMdd", String.valueOf(time)));
					int year = date.get(Calendar.YEAR);
					int month = date.get(Calendar.MONTH) + 1;
					
					if(springFestivalMap.isEmpty() || !springFestivalMap.containsKey(year)){
						springFestivalMap.put(year, month);
					}
					else{
						// A festival spanning two months is stored under the earlier month.
						if(springFestivalMap.get(year) > month)springFestivalMap.put(year, month);
					}
				}
			}
		}
		
		for(int time:springFestivalMap.keySet()){
			int month = springFestivalMap.get(time);
			String monthStr;
			if(month < 10) monthStr = "0" + String.valueOf(month);
			else monthStr = String.valueOf(month);
			// Year 2014 and month 1 give "fu1401"; the list follows HashMap key order, not year
			// order.
			String contract = "fu" + String.valueOf(time).substring(2) + monthStr;
			FUSpringFestivalMonth.add(contract);
		}
	}
}
