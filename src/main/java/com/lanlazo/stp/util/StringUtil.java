/*
 * Converts between dates, date strings, numbers and delimited strings for the rest of the package.
 * Fixed patterns are held as shared formatter constants. The FastDateFormat ones can be shared
 * across threads, the single SimpleDateFormat is used only under a lock, and ad-hoc patterns get a
 * fresh formatter per call. Most formatters map a null date to an empty string, and several
 * parsing helpers fall back to 0, "" or a zero BigDecimal instead of throwing.
 */
package com.lanlazo.stp.util;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.commons.lang.time.FastDateFormat;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/** 金融系统经常处理的字符串格式转换工具类 */
public class StringUtil {

	// ------------------------------ private static constants
	// ---------------------------------------------
	// 因为本类将频繁调用格式化日期方法，请使用Commons-lang包的早期实现的可以多线程使用的高效格式化日期类
	// 同时因为所有需要格式化的日期都一定固定在本类维护，要放心改变全局需要的格式，请将所需的格式独立生成常量，一般不建议修改常量
	// 如果还有新的格式出现的比较少，尽量使用else if来复用，如果已经明显多出很多，请根据现有的全局格式添加新的常量，但请及时维护代码

	private final static FastDateFormat df0 = FastDateFormat.getInstance("yyyy/MM/dd HH:mm:ss.SSS");

	private final static FastDateFormat df1 = FastDateFormat.getInstance("yyyyMMddHHmmssSSS");

	private final static FastDateFormat df2 = FastDateFormat.getInstance("yyyyMMdd");

	private final static FastDateFormat df3 = FastDateFormat.getInstance("HHmmss");

	private final static FastDateFormat df4 = FastDateFormat.getInstance("HH:mm:ss");

	private final static FastDateFormat df5 = FastDateFormat.getInstance("HHmmssSSS");

	// 这种模式的格式化比较少，特殊情况时附上自己的格式化代码，容易区别
	private final static DateFormat df6 = new SimpleDateFormat("yyyyMMdd HH:mm:ss.SSS");

	// --------------------------- constructors
	// ----------------------------------------------------

	/** static class ! */
	private StringUtil() {
	}

	// --------------------------- public methods
	// ---------------------------------------------------

	/**
	 * 将一个日期数据进行标准化的格式化输出。输出的结果是从左到右的格式是yyyyMMdd，如20121031.
	 * 
	 * @param date
	 *            要格式化日期对象
	 * @return 格式化后的标准化日期字符串
	 */
	public static String date2yyyyMMdd(Date date) {
		if (date == null) {
			return "";
		}
		return df2.format(date);
	}

	/** 格式化当前日期的时间组成部分，包括时（HH）、分（mm）、秒（ss），分隔符是":" */
	public static String date2HHmmss(Date date) {
		if (date == null) {
			return "";
		}
		return df4.format(date);
	}

	/** 格式化当前日期的时间组成部分，包括时（HH）、分（mm）、秒（ss），无分隔符 */
	public static String date2HHmmssNoSep(Date date) {
		if (date == null) {
			return "";
		}
		return df3.format(date);
	}

	/** 格式化当前日期的时间组成部分，包括时（HH）、分（mm）、秒（ss）、毫秒（SSS），无分隔符 */
	public static String date2HHmmssSSS(Date date) {
		if (date == null) {
			return "";
		}
		return df5.format(date);
	}

	/** 将一个日期格式化，格式是"yyyyMMddHHmmssSSS"，并且没有任何分隔符 */
	public static String date2yyyyMMddHHmmssSSSNoSep(Date date) {
		if (date == null) {
			return "";
		}
		return df1.format(date);
	}

	/** 将日期转换为yyyyMMdd格式的整数，转换失败返回0 */
	public static int date2yyyyMMddInt(Date date) {
		try {
			// A null date formats to "", which fails to parse, so null yields 0; otherwise a date
			// such as 20121031 comes back as an int.
			return Integer.parseInt(date2yyyyMMdd(date));
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * 将日期格式化为<br>
	 * "yyyyMMdd HH:mm:ss.SSS"<br>
	 * 格式
	 */
	public static String date2yyyyMMddHHmmssSSS(Date date) {
		if (date == null) {
			return "";
		}
		// SimpleDateFormat keeps mutable state while formatting, so concurrent callers take turns
		// on the shared instance.
		synchronized (df6) {
			return df6.format(date);
		}
	}

	/** 将一个日期格式化为指定格式 */
	public static String date2string(Date date, String pattern) {
		if (date == null) {
			return "";
		}
		// A new formatter per call avoids sharing state between threads, at the cost of parsing
		// the pattern each time.
		SimpleDateFormat df = new SimpleDateFormat(pattern);
		return df.format(date);
	}

	/** 将一个日期格式化为标准格式yyyy/MM/dd HH:mm:ss.SSS输出 */
	public static String getStandardDate(Date date) {
		if (date == null) {
			return "";
		}
		return df0.format(date);
	}

	/** 将yyyy/MM/dd格式的字符串转换为日期 */
	public static Date yyyyMMdd2date(String src) {
		// The pattern expects slashes, so input must look like 2013/03/04; Joda throws
		// IllegalArgumentException on a mismatch.
		DateTimeFormatter df = DateTimeFormat.forPattern("yyyy/MM/dd");
		return df.parseDateTime(src).toDate();
	}

	/**
	 * 将<br>
	 * "yyyyMMdd HH:mm:ss.SSS"<br>
	 * 格式的字符串解析为日期
	 */
	public static Date yyyyMMddHHmmssSSS2date(String src) {
		DateTimeFormatter df = DateTimeFormat.forPattern("yyyyMMdd HH:mm:ss.SSS");
		return df.parseDateTime(src).toDate();
	}

	/** 将用任意格式的日期视图转换为日期对象 */
	public static Date string2date(String src, String srcPattern) {
		DateTimeFormatter df = DateTimeFormat.forPattern(srcPattern);
		return df.parseDateTime(src).toDate();
	}

	/**
	 * 任意一中格式的日期字符串转换为任意一种日期格式的字符串
	 * 
	 * @param fromSrc
	 *            原始字符数据，如2013/03/04
	 * @param fromPattern
	 *            原始字符串格式，如yyyy/MM/dd
	 * @param toPattern
	 *            结果字符串格式，如yyyy.MM.dd
	 * @return 转换之后的字符串
	 */
	public static String dateString2dateString(String fromSrc, String fromPattern, String toPattern) {
		// Any parse or format failure, including a null source, is swallowed and reported as "".
		try {
			Date date = new SimpleDateFormat(fromPattern).parse(fromSrc);
			return new SimpleDateFormat(toPattern).format(date);
		} catch (Throwable e) {
		}
		return "";
	}

	/** 将一个日期字符串，截取前面8位 */
	public static int string2yyyyMMddInt(String date) {
		try {
			// "20131008 09:30" gives 20131008. Null, strings shorter than eight characters, or a
			// non-digit prefix give 0.
			return Integer.parseInt(date.substring(0, 8));
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * 将一个字符串类型的数组转换成以指定分隔符分割的字符串
	 * 
	 * @param arr
	 *            数据
	 * @param separator
	 *            分隔符
	 * @return 如果数组为null或长度为0，返回""
	 */
	public static String join(Object[] arr, String separator) {
		if (arr == null || arr.length == 0) {
			return "";
		}
		StringBuilder sb = new StringBuilder(arr.length * 10);
		for (int i = 0; i < arr.length; i++) {
			// Null elements add nothing but keep their separator, so {"a", null, "b"} with ","
			// gives "a,,b".
			if (arr[i] == null) {
				sb.append("");
			} else {
				sb.append(arr[i]);
			}
			if (i != (arr.length - 1)) {
				sb.append(separator);
			}
		}
		return sb.toString();
	}

	/**
	 * 将一个字符串类型的数组转换成以指定分隔符分割的字符串
	 * 
	 * @param list
	 *            数据
	 * @param separator
	 *            分隔符
	 * @return 如果数组为null或长度为0，返回""
	 */
	public static String join(List<? extends Object> list, String separator) {
		if (list == null || list.size() == 0) {
			return "";
		}
		StringBuilder sb = new StringBuilder(list.size() * 10);
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i) == null) {
				sb.append("");
			} else {
				sb.append(list.get(i));
			}
			if (i != (list.size() - 1)) {
				sb.append(separator);
			}
		}
		return sb.toString();
	}

	/**
	 * 将一个字符串类型的数组转换成以<code>|</code>为分隔符分割的字符串
	 * 
	 * @param arr
	 *            数据
	 * @return 如果数组为null或长度为0，返回""
	 */
	public static String join(Object... arr) {
		return join(arr, "|");
	}

	/** 切割一个字符串为list队列 */
	public static List<String> split(String str, String separator) {
		// StringTokenizer treats every character of separator as a delimiter and skips empty
		// tokens, so "a,,b" with "," yields [a, b], and ",;" splits on either character.
		StringTokenizer st = new StringTokenizer(str, separator);
		List<String> list = new ArrayList<String>();
		while (st.hasMoreElements()) {
			list.add(st.nextToken());
		}
		return list;
	}

	/**
	 * Double型数据专用，将Double类型的数据转为非科学计数法数据<br/>
	 * 如将{1.0397411322611766E8}指数类型数据转为{103974113.22611766}
	 * 
	 * @param d
	 *            要转的换数据
	 * @return 转换后的数据
	 */
	public static String toPlainString(double d) {
		// Going through Double.toString keeps the shortest decimal form, so 1.0E-5 becomes
		// "0.000010". NaN and infinities make the BigDecimal constructor throw
		// NumberFormatException.
		BigDecimal b = new BigDecimal(Double.toString(d));
		return b.toPlainString();
	}

	/** 将Java日期转为JDBC时间戳 */
	public static Timestamp date2timestamp(Date date) {
		if (date == null) {
			throw new IllegalArgumentException();
		}
		Timestamp timestamp = new Timestamp(date.getTime());
		return timestamp;
	}

	/**
	 * 如果传入的字符串为null或空白，返回defaultValue
	 */
	public static String filterEmpty(String str, String defaultValue) {
		// A non-blank value is returned untrimmed.
		if (str != null && !"".equals(str.trim())) {
			return str;
		}
		return defaultValue;
	}

	/** 将null转换为空字符串 */
	public static String filterNull(String str) {
		if (str == null) {
			return "";
		}
		return str;
	}

	/**
	 * 将传入的字符串去除头尾空格后返回
	 * 
	 * @param input
	 *            输入的字符串
	 * @return 经trim后的字符串，输入值为null则返回空字符串
	 */
	public static String trim(String input) {
		if (input == null) {
			return "";
		}
		return input.trim();
	}

	/** 判断Trime之后内容是否为空字符串，如果为null或空字符串返回true，否则false */
	public static boolean isBlank(String input) {
		return input == null || "".equals(input.trim());
	}

	/** 将字符串转换成基本数据类型int */
	public static int string2int(String input) {
		try {
			return Integer.parseInt(input);
		} catch (Throwable e) {
			// Decimal text is truncated toward zero ("12.7" gives 12, "-12.7" gives -12), and
			// values beyond the int range clamp ("1e10" gives Integer.MAX_VALUE). Null, "NaN" or
			// text that is not a number give 0.
			return (int) string2double(input);
		}
	}

	public static double string2double(String input) {
		try {
			// This check ignores letter case, while Double.parseDouble itself accepts only "NaN"
			// in exactly that case.
			if (input.toUpperCase().equals("NAN")) {
				return Double.NaN;
			}
			return Double.parseDouble(input);
		} catch (Throwable e) {
		}
		return 0;
	}

	public static BigDecimal string2BigDecimal(String input) {
		try {
			return new BigDecimal(input);
		} catch (Throwable e) {
		}
		return new BigDecimal(0);
	}

	/**
	 * 如果字符串以sep结尾，在其后追加sep和一个空格
	 * 
	 * @param str
	 *            要调整的字符串
	 * @param sep
	 *            分割符
	 * @return 调整之后的字符串
	 */
	public static String filterTail(String str, String sep) {
		// For str "a," and sep "," the result is "a,, ".
		if (str.endsWith(sep)) {
			return str + sep + " ";
		}
		return str;
	}

	/** 模拟、测试Java代码运行时的经过 */
	public static void main(String[] args) {
		// main prints aa,bb,cc,dd; the Joda calls discard their results.
		Object[] arr = { "aa", "bb", "cc", "dd" };
		System.out.println(join(arr, ","));

		DateTimeFormat.forPattern("yyyy/MM/dd HH:mm:ss");
		DateTime.now();
	}
}
