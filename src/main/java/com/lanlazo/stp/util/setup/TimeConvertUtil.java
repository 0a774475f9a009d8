package com.lanlazo.stp.util.setup;

import com.lanlazo.stp.util.StringUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 日期与字符串之间的转换工具
 */
public class TimeConvertUtil {
	private static final Log logger = LogFactory.getLog(TimeConvertUtil.class);	
	//data格式
	public static final String DATA_PATTERN = "HHmmssSSS";
	//显示格式 即HH:mm:ss SSS
	public static final String DISPLAY_PATTERN = "HH:mm:ss SSS";
	//数据库插入格式
	public static final String DB_PATTERN = "yyyy-MM-dd HH:mm:ss.SSS";
	
	public static final String YMD = "yyyy-MM-dd";
	
	public static final String HMS = "HH:mm:ss";
	
	public static final String QUOTATION_PATTERN = "yyyyMMddHHmmssSSS";
	
	/**
	 * Semicolons take the place of colons so the text can be used in a file name.
	 */
	public static final String FILENAME_PATTERN = "yyyy-MM-dd HH;mm;ss.SSS"; 
	
	public static final String HH_MM_12 = "hh:mm";
	
	public static final String HH_MM_24 = "HH:mm:ss.SSS";
	/**
	 * Date.toString()格式的FORMAT
	 */
	public static final SimpleDateFormat DATASTRING_FORMAT = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy",Locale.US);//Mon Jul 17 16:41:28 CST 2000
	/**
	 * 文件名FORMAT
	 */
	public static final SimpleDateFormat FILENAME_FORMAT = new SimpleDateFormat(FILENAME_PATTERN);
	
	/**
	 * 12小时FORMAT
	 */
	public static final SimpleDateFormat HH_MM_12_FORMAT = new SimpleDateFormat(HH_MM_12);
	
	public static final SimpleDateFormat HH_MM_24_FORMAT = new SimpleDateFormat(HH_MM_24);
	
	/**
	 * 数据格式转换
	 */
	public static final SimpleDateFormat DATA_FORMAT = new SimpleDateFormat(DATA_PATTERN);
	/**
	 * 显示格式转换
	 */
	public static final SimpleDateFormat DISPLAY_FORMAT = new SimpleDateFormat(DISPLAY_PATTERN);
	/**
	 * 年月日FORMAT
	 */
	private static final SimpleDateFormat YMD_FORMAT = new SimpleDateFormat(YMD);
	/**
	 * 入库用时间格式
	 */
	private static SimpleDateFormat TODB_SDF = new SimpleDateFormat(DB_PATTERN);
	/**
	 * 行情文件名format
	 */
	private static SimpleDateFormat QUOTATION_FORMAT = new SimpleDateFormat(QUOTATION_PATTERN);	
	
	/**
	 * 日期格式hashMap，以日期类型为key，这样可以节省下产生新日期时所耗的时间
	 */
	private static Map<String,SimpleDateFormat> formatMaps = new HashMap<String, SimpleDateFormat>();
	
	static{
		// Seeds the cache so getFormat hands out these same instances; the 12-hour and 24-hour
		// formats are not registered here.
		formatMaps.put(DATA_PATTERN, DATA_FORMAT);
		formatMaps.put(DISPLAY_PATTERN, DISPLAY_FORMAT);
		formatMaps.put(YMD, YMD_FORMAT);
		formatMaps.put(DB_PATTERN, TODB_SDF);
		formatMaps.put(QUOTATION_PATTERN, QUOTATION_FORMAT);
		formatMaps.put(FILENAME_PATTERN, FILENAME_FORMAT);
	}
	
	/**
	 * string For mat
	 * @param dateTime
	 * @return
	 */
	public static String formatDate(String dateTime) {
		// Blank input is returned as given; e.g. "135510492" becomes "13:55:10 492".
		if (StringUtil.isBlank(dateTime))
			return dateTime;
		return formatDate(dateTime, DATA_PATTERN, DISPLAY_PATTERN);
	}
	
	/**
	 * 将日期转换成String
	 */
	public static String formatDate(Date dateTime, String destPattern){
		if(dateTime == null){
			return null;
		}
		return getFormat(destPattern).format(dateTime);	
	}
	/**
	 * 格式化时间,转换成string时间,用于数据库插入使用
	 * 
	 */
	public static String formatDate2DbInsert(Date dateTime, String destPattern){
		// Null gives an empty string here, not null as in formatDate.
		if(dateTime == null){
			return "";
		}
		String toDb = getFormat(destPattern).format(dateTime);
		return toDb;
	}
	/**
	 * 将Date格式化
	 * @param dateType
	 * @param date
	 * @return
	 */
	public static Date paraseDate(String dateType,String date){
		// Empty text, the literal "null" and null all give null; parse failures are logged and
		// give null.
		if ("".equals(date) || "null".equals(date) || date == null) {
			return null;
		}else{
			try {
				Date d = getFormat(dateType).parse(date);
				return d;
			} catch (ParseException e) {
				logger.error("异常日期格式化:" + date);
				return null;
			}
		}
	}
	
	/**
	 * *获取年月日
	 * @param date
	 * @return
	 */
	public static Date format2OnlyYmd(Date date){
	    // Formatting and parsing back through yyyy-MM-dd drops the time, leaving midnight of that
	    // day in the default time zone.
	    SimpleDateFormat mat = getFormat(YMD);
	    String dateString = mat.format(date);
	    try
	    {
	      return mat.parse(dateString);
	    }catch (ParseException e){
	      e.printStackTrace();
	    }	
	    return null;
	}
	/**
	 * 获取某种格式的时间值
	 */
	public static Date format2Only(Date date, String type){
		// Keeps only the fields in the pattern; with HMS the result falls on 1970-01-01.
		SimpleDateFormat mat = getFormat(type);
		String dateString = mat.format(date);
		try{
			return mat.parse(dateString);
		}catch (ParseException e){
			e.printStackTrace();
		}
		return null;
	}
	
	
	
	/**
	 * 格式化时间，含有异常处理
	 * @param dateTime
	 * @param pattern
	 * @return
	 */
	public static Date unformat(String dateTime, String pattern){
		// Blank input gives null; any exception is logged and also gives null.
		if (StringUtil.isBlank(dateTime))
			return null;
		

		Date date = null;
		try {
			date = getFormat(pattern).parse(dateTime);
		} catch (Exception e) {
			logger.error(e.getMessage() + "," + dateTime + "," + pattern);
		} 
		return date;
	}
	
	@SuppressWarnings("deprecation")
	public static String formateDateString(Date date){
		if(date == null){
			return null;
		}
		return getFormat(DB_PATTERN).format(date);
	}
	
	
	/**
	 * 获取时间字符串
	 * @param pattern
	 * @param date
	 * @return
	 */
	public static String getDateStringByPattern(String pattern,Date date){
		String dateString = getFormat(pattern).format(date);
		return dateString;
	}
	/**
	 * 按指定格式比较两个时间是否相同
	 * @return boolean
	 * 
	 */
	@SuppressWarnings("deprecation")
	public static boolean  comparedDate(Date d1,Date d2,String pattern){
		// Either date null gives false; with YMD two times on the same day compare equal.
		if(d1 != null && d2 != null){
			String d1s = getDateStringByPattern(pattern,d1);
			String d2s = getDateStringByPattern(pattern,d2);
			if(d1s.equals(d2s)){
				return true;
			}else{
				return false;
			}
		}	
			return false;
	}
	
	public static String formateFileNameDate(Date date){
		return getFormat(FILENAME_PATTERN).format(date);
	}
	/**
	 * string For mat
	 */
	public static String formatDate(String dateTime, String srcPattern, String destPattern) {
		// On any failure the input string is returned unchanged and the error logged at info
		// level.
		if (StringUtil.isBlank(dateTime))
			return dateTime;
		try {
			Date date = getFormat(srcPattern).parse(dateTime);
			return getFormat(destPattern).format(date);
		} catch (Exception e) {
			logger.info("formatDate【异常时间转换】时间为："+dateTime,e);
		} 
		return dateTime;
	}
	
	
	/**
	 * 获取日期格式
	 * @param pattern
	 * @return
	 */
	public static SimpleDateFormat getFormat(String pattern){
		// One instance per pattern, shared by every caller; a new pattern is created once and
		// kept.
		SimpleDateFormat dateFormat = formatMaps.get(pattern);
		if(dateFormat == null){
			dateFormat = new SimpleDateFormat(pattern);
			formatMaps.put(pattern, dateFormat);
		}
		return dateFormat;
	}
	
	/**
	 * 按12小时制解析时间
	 * @param time
	 * @return
	 */
	public static Date addmmFormate(String time){
        // Parses "hh:mm" with no AM/PM marker, so the result is a morning time on 1970-01-01.
        SimpleDateFormat sdf = new SimpleDateFormat(HH_MM_12);
        SimpleDateFormat sdf2 = new SimpleDateFormat(HMS);
		try{
			Date d = sdf.parse(time);
			return d;
		}catch (ParseException e){
			e.printStackTrace();
		}
		return null;
	}
	
	//按已缓存的格式截取时间
	public static Date subDate(Date date,String pattern){
		// Reads the cache directly, so the pattern must already be seeded or requested through
		// getFormat; otherwise format is null.
		SimpleDateFormat format = formatMaps.get(pattern);
		String dateString = format.format(date);
		try
		{
			return format.parse(dateString);
		} catch (ParseException e)
		{
			e.printStackTrace();
		}
		return null;
	}


	public static String dateString2String(String dateString) {
		if(dateString == null){
			return "";
		}
		try {
			// Parses Date.toString() text with US names and writes DB_PATTERN in the default zone;
			// null or unparseable input gives "".
			Date d = TimeConvertUtil.DATASTRING_FORMAT.parse(dateString);
			return TimeConvertUtil.getFormat(DB_PATTERN).format(d);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 * *获取时分秒
	 * @param date
	 * @return
	 */
	public static Date format2OnlyHms(Date date){
	    SimpleDateFormat mat = getFormat(HMS);
	    String dateString = mat.format(date);
	    try
	    {
	      return mat.parse(dateString);
	    }catch (ParseException e){
	      e.printStackTrace();
	    }	
	    return null;
	}

	/**calendar to Integer
	 * 
	 * @param date
	 * @return
	 */
	public static Integer getDateInt(Calendar date){
		// Builds yyyyMMdd as an int; 2013-09-27 gives 20130927.
		int year = date.get(Calendar.YEAR);
		int month = date.get(Calendar.MONTH) + 1;// 0-base
		int day = date.get(Calendar.DAY_OF_MONTH);
		StringBuilder sb = new StringBuilder();
		sb.append(year);
		if (month < 10) {
			sb.append("0");
		}
		sb.append(month);
		if (day < 10) {
			sb.append("0");
		}
		sb.append(day);
		return Integer.parseInt(sb.toString());
	}

	/**date to Integer
	 * 
	 * @param dt
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static Integer getDateInt(Date dt) {
		Calendar date = Calendar.getInstance();
		date.setTime(dt);
		int year = date.get(Calendar.YEAR);
		int month = date.get(Calendar.MONTH) + 1;// 0-base
		int day = date.get(Calendar.DAY_OF_MONTH);
		StringBuilder sb = new StringBuilder();
		sb.append(year);
		if (month < 10) {
			sb.append("0");
		}
		sb.append(month);
		if (day < 10) {
			sb.append("0");
		}
		sb.append(day);
		return Integer.parseInt(sb.toString());
	}
	
	/**
	 * @param args
	 */
	public static void main(String[] args) {
		String s = "20120802135510492";
		System.out.println(formatDate(s));
	}

}
