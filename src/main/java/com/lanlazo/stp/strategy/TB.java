/*
 * Gives a strategy script a toolbox of formula-style functions: math and string helpers, calendar
 * parts of bars, bar price accessors, contract and quote data read from the BaseStrategy, order
 * wrappers that record bar positions, and key/value profiles kept in memory or in serialized
 * files. setBarSeries must run once per bar before any bar-based call, because it sets barSeries
 * and resets the per-bar variable counter. It also clears the day's entry and exit markers on a
 * new day, carries every user series forward by one value, and appends the bar's prices to the
 * public series. The order methods write indexOfFirstEntry, indexOfLastExit, indexOfPosition and
 * indexOfEntry, which the barssince and entrybar queries then read. Most index arguments are
 * rounded half up with (int)(index+0.5), so 1.4 reads index 1 and 1.5 reads index 2.
 */
package com.lanlazo.stp.strategy;

import com.lanlazo.stp.market.BarCycle;
import com.lanlazo.stp.market.BarSeries;
import com.lanlazo.stp.market.DepthMDItem;
import com.lanlazo.stp.market.Unit;
import com.lanlazo.stp.trader.OrderStatus;
import com.lanlazo.stp.util.BooleanSeries;
import com.lanlazo.stp.util.DoubleSeries;
import com.lanlazo.stp.util.MathUtil;
import com.lanlazo.stp.util.StpLog;
import com.lanlazo.stp.util.StringSeries;
import com.lanlazo.stp.util.StringUtil;
import com.lanlazo.stp.util.TimeUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TB {
	/**
	 * Capacity used for every series created here and for the global variable array, so global
	 * slots run from 0 to 499.
	 */
	private static final int defaultSeriesSize = 500;																//默认的序列容量
	/**
	 * Backing store for setglobalvar and getglobalvar; slots never written read as 0.0 from array
	 * initialization.
	 */
	private double [] _doubleArray = new double [defaultSeriesSize];												//_doubleArray[数组]
	/**
	 * Maps a section name to its own key/value map; the inner type is raw, so the profile methods
	 * cast it to Map<String, String>.
	 */
	private Map<String, Map> _profileSection = new HashMap<String, Map> ();											//_profileSection[string,map]
	private BarSeries barSeries;																					//barSeries[柱序列]
	private BaseStrategy base;																						//base[基础交易基类]
	private StpLog log;																								//调试信息对象
	/**
	 * Returned by formulaname and used as the prefix of every name built by varsName.
	 */
	private String callClassName;																					//当前调用的类名
	/**
	 * Appended to the name in each newXxxSeries call and reset to 0 by setBarSeries, so the nth
	 * call on every bar builds the same key, e.g. the first call with "ma" always maps to "ma0".
	 */
	private int varSerialNo = 0;																					//用户变量的连续序号指针【TB_new xxx变量的具名所用】
	/**
	 * Bar of the first successful opening order of the day; kept while not -1 and reset to -1 by
	 * setBarSeries when the date changes.
	 */
	private int indexOfFirstEntry = -1;																				//开仓位置
	/**
	 * Bar of the latest successful closing order; reset to -1 on a new day, which makes
	 * barssinceexit return 0 until the next exit.
	 */
	private int indexOfLastExit = -1;																				//平仓位置
	/**
	 * Bar where a position was opened from flat; unlike the two fields above, setBarSeries does
	 * not reset it when the date changes.
	 */
	private int indexOfPosition = -1;																				//空翻多/多翻空位置
	/**
	 * Grows by one bar number for each successful opening order, including adds to an existing
	 * position; read by the entrybar and barssincelastentry queries.
	 */
	private DoubleSeries indexOfEntry = new DoubleSeries();															//开仓位置记录
	/**
	 * User series keyed by name plus serial number, one map per value type; setBarSeries carries
	 * all of them forward on each bar.
	 */
	private Map<String, DoubleSeries> _staticDoubleSeries = new HashMap<String, DoubleSeries> ();
	private Map<String, BooleanSeries> _staticBooleanSeries = new HashMap<String, BooleanSeries> ();
	private Map<String, StringSeries> _staticStringSeries = new HashMap<String, StringSeries> ();
	/**
	 * Appended by setBarSeries with the values of the bar just set, so these grow by one per bar,
	 * separately from the barSeries accessors below.
	 */
	public DoubleSeries high = new DoubleSeries(defaultSeriesSize); 
	public DoubleSeries open = new DoubleSeries(defaultSeriesSize); 
	public DoubleSeries low = new DoubleSeries(defaultSeriesSize); 
	public DoubleSeries close = new DoubleSeries(defaultSeriesSize); 
	public DoubleSeries vol = new DoubleSeries(defaultSeriesSize); 
	public DoubleSeries openint = new DoubleSeries(defaultSeriesSize); 
	/**
	 * Builds the key from name and the next serial number and returns the stored series if the key
	 * exists, so on later bars the value argument is ignored. For example, on the first bar
	 * newDoubleSeries(0, "x") creates "x0" with 500 zeros, and every later bar gets that same
	 * series back.
	 */
	public DoubleSeries newDoubleSeries(double value, String name){
		name = name + ((varSerialNo++)+"");
		if(_staticDoubleSeries.containsKey(name)){
			return _staticDoubleSeries.get(name);
		}
		// The new series starts with 500 copies of value, one per slot of the default capacity.
		DoubleSeries doubleSeries = new DoubleSeries(defaultSeriesSize);
		for (int i = 0; i < defaultSeriesSize; i++) {
			doubleSeries.add(value);
		}
		_staticDoubleSeries.put(name, doubleSeries);
		return doubleSeries;
	}
	/**
	 * Same lookup-or-create pattern as newDoubleSeries. The serial counter is shared across all
	 * three types, so newDoubleSeries("a") followed by newBooleanSeries("b") yields the keys "a0"
	 * and "b1".
	 */
	public BooleanSeries newBooleanSeries(boolean value, String name){
		name = name + ((varSerialNo++)+"");
		if(_staticBooleanSeries.containsKey(name)){
			return _staticBooleanSeries.get(name);
		}
		BooleanSeries boolSeries = new BooleanSeries(defaultSeriesSize);
		for (int i = 0; i < defaultSeriesSize; i++) {
			boolSeries.add(value);
		}
		_staticBooleanSeries.put(name, boolSeries);
		return boolSeries;
	}
	/**
	 * Same pattern for strings; calls must keep the same order on every bar, or a key would point
	 * at a series created for another variable.
	 */
	public StringSeries newStringSeries(String value, String name){
		name = name + ((varSerialNo++)+"");
		if(_staticStringSeries.containsKey(name)){
			return _staticStringSeries.get(name);
		}
		StringSeries strSeries = new StringSeries(defaultSeriesSize);
		for (int i = 0; i < defaultSeriesSize; i++) {
			strSeries.add(value);
		}
		_staticStringSeries.put(name, strSeries);
		return strSeries;
	}

	/**
	 * barSeries stays null until setBarSeries is called, so no bar accessor may run before that.
	 */
	public TB(BaseStrategy strategy, StpLog log, String className) {
		this.base = strategy;
		this.log=log;
		this.callClassName = className;
	}
	/**
	 * 设置并更新K线序列
	 * 1. 重置用户变量序号
	 * 2. if 判断是否为新的一天，重置indexOfLastExit和indexOfFirstEntry
	 * 3. 用户序列变量沿用上一根K线的值
	 * 4. 更新对应周期Series的相关属性
	 * @param barSeries
	 */
	public void setBarSeries(BarSeries barSeries){
		this.barSeries = barSeries;
		varSerialNo = 0; // 每根K线重新从0开始为用户变量编号
		// The size check runs first, so the first bar never reads date(1); dates are compared as
		// yyyyMMdd integers, so any change of calendar day clears both markers.
		if (barSeries.size() < 2 || this.date(1) != this.date()) { // 新的一天
			indexOfLastExit = -1;
			indexOfFirstEntry = -1;
		}
		//用户序列变量沿用上一根K线的值
		for (Map.Entry<String, DoubleSeries> entry : _staticDoubleSeries.entrySet()){
			DoubleSeries series = entry.getValue();
			series.add(series.get());
		}
		for (Map.Entry<String, BooleanSeries> entry : _staticBooleanSeries.entrySet()){
			BooleanSeries series = entry.getValue();
			series.add(series.get());				
		}	
		for (Map.Entry<String, StringSeries> entry : _staticStringSeries.entrySet()){
			StringSeries series=entry.getValue();
			series.add(series.get());			
		}
		
		//强制更新每个series对应的当前周期属性
		high.add(barSeries.high());
		open.add(barSeries.open());
		low.add(barSeries.low());
		close.add(barSeries.close());
		vol.add(barSeries.vol());
		openint.add(barSeries.openInt());
	}
	// 数学公式（第1组）开始
	public double acosh(double num){ //	返回数字的反双曲余弦值
		// Defined only for num >= 1; e.g. acosh(1) = ln(1 + 0) = 0.
		if(num<1){
			return Double.NaN;
		}
		return ln(num+Math.sqrt(num * num - 1));
	}

	public double asinh(double num) {//	返回数字的反双曲正弦值
		// Uses ln(x + sqrt(x*x + 1)), which is defined for every real x; asinh(0) = ln(1) = 0.
		return ln(num+Math.sqrt(num * num + 1));
	}

	public double atanh(double num) {  //	返回数字的反双曲正切值
				
		// Endpoints -1 and 1 are excluded. The expression equals ln(sqrt((1+x)/(1-x))), e.g. for
		// 0.5 it gives ln(0.866/0.5) = ln(1.732) ≈ 0.549.
		if (num <= -1 || num >= 1) {
			return Double.NaN;
		}

		return ln(Math.sqrt(1 - num * num) / (1 - num));
	}

	public double ceiling(double num, double significance) {//	按照基数向上舍入一个数字到基数的倍数，然后返回该舍入后的数字
		// Returns NaN when num and significance have opposite signs or significance is zero; a
		// zero num passes because the product is 0.
		if ((num * significance < 0) || significance == 0) {
			return Double.NaN;
		}
		return MathUtil.ceilingForNum(num, significance);
	}

	public double combin(double num, double num_chosen) {//	返回对象集合中取出指定数量的所有可能子集数
		// Negative counts or choosing more than available give NaN; fractional inputs are
		// truncated by the casts, so combin(5.9, 2) computes combin(5, 2).
		if (num < 0 || num_chosen < 0 || num < num_chosen) {
			return Double.NaN;
		}
		return MathUtil.combin((int) num, (int) num_chosen);
	}

	public double ctan(double num) {//	返回数字的余切值
		// At 0 tan is 0, so the IEEE division yields Infinity rather than an exception.
		return 1.0 / Math.tan(num);
	}

	public double even(double num) {//将一个数字向上舍入为最接近的偶数
		return MathUtil.even(num);
	}

	public double fact(double num) {//返回数字的阶乘值
		// Negative input gives NaN; a fractional input is truncated, so fact(4.7) computes
		// fact(4).
		if (num < 0) {
			return Double.NaN;
		}
		return MathUtil.fact((int) num);
	}

	public double floor(double num, double significance) {//按照基数向下舍入一个数字到基数的倍数，然后返回该舍入后的数字
		// Same argument checks as ceiling.
		if ((num * significance < 0) || significance == 0) {
			return Double.NaN;
		}
		return MathUtil.floorForNum(num, significance);
	}

	public double fracpart(double num) {//返回数字的小数部分值
		return MathUtil.fracPart(num);
	}

	public int intpart(double num) { //取整数部分值
		// Math.floor rounds toward negative infinity, so intpart(-2.5) is -3, not -2.
		return (int) (Math.floor(num));
	}

	public double ln(double num) { //返回数字的自然对数
		return Math.log(num);
	}

	public double log(double num, double base) { //返回数字以 base 为底的对数
		// Change of base through natural logs, e.g. log(8, 2) = 2.079 / 0.693 = 3.
		return Math.log(num) / Math.log(base);
	}

	public double mod(double num, double divisor) { //返回两数相除后的余数
		// Both arguments are truncated to int first, so a divisor such as 0.7 becomes 0 and gives
		// NaN. The result is the magnitude of the int remainder carrying the sign of the divisor:
		// mod(-7, 3) = 1 and mod(7, -3) = -1.
		int iNum = (int) num;
		int iDivisor = (int) divisor;
		if (iDivisor == 0) {
			return Double.NaN;
		}
		return (double) (Math.abs(iNum % iDivisor)) * sign(divisor);
	}

	public double neg(double num) { //	返回数字绝对值的相反数
		// Returns a value of zero or below for any finite input.
		return Math.abs(num) * (-1);
	}

	public double odd(double num) { //向上取整到最接近的奇数
		return MathUtil.odd(num);
	}

	public double pi() { //	此参数为常量。返回 Pi（3.1415926535898）
		return 3.1415926535898;
	}

	public double power(double num, double power) {//返回一个数字同乗方的结果
		return Math.pow(num, power);
	}

	public double rand(double bottom, double top) {//	返回一个随机数
		// Swaps the bounds when they are reversed; Math.random is below 1, so rand(10, 5) lies in
		// [5, 10) and the upper bound is never returned.
		if (bottom > top) {
			return Math.random() * (bottom - top) + top;
		}
		return Math.random() * (top - bottom) + bottom;
	}

	public double round(double num, double num_digits) {//	四舍五入函数

		// Scales by 10^digits, adds 0.5 with the sign of num, truncates toward zero via the long
		// cast and scales back. For example round(-1.25, 1) becomes -12.5 - 0.5 = -13, giving
		// -1.3. A negative digit count rounds to tens: round(123, -1) gives 12.8, then 12, then
		// 120.
		return ((long) ((num * Math.pow(10, num_digits) + 0.5 * sign(num))))
				* Math.pow(10, -1 * num_digits);
	}

	public double rounddown(double num, double num_digits) {//	向下（绝对值减小）舍入到指定小数位的一个数字
		// The long cast truncates toward zero for both signs, e.g. rounddown(-1.27, 1) becomes
		// -12.7, then -12, giving -1.2.
		return ((long) (num * Math.pow(10, num_digits))) * Math.pow(10, -1 * num_digits);
	}

	public double roundup(double num, double num_digits) {//	向上舍入到指定小数位的数字
		// Math.ceil moves toward positive infinity, so roundup(1.21, 1) gives 1.3, while
		// roundup(-1.27, 1) gives -1.2.
		return Math.ceil(num * Math.pow(10, num_digits)) * Math.pow(10, -1 * num_digits);
	}

	public double sign(double num) {//返回数字的符号。正数返回 1，负数返回 -1，零返回 0
		// Zero is handled first because 0/abs(0) would be NaN.
		if (num == 0) {
			return 0.0;
		}
		return num / Math.abs(num);
	}

	public double sqr(double num) {	//求平方。
		return Math.pow(num, 2);
	}
	// 数学公式（第1组）结束

	// 数学公式（第2组）开始
	public boolean exact(String str1, String str2) {//	如果两个字符串相同则返回 True。否则返回 False。
		// Case-sensitive comparison via String.equals.
		return str1.equals(str2);
	}

	public String left(String str, double count) { //返回当前字符串左边的字符串。count 是返回的字符个数
		// count is rounded half up, so left("abcdef", 2.6) returns "abc"; a count above the length
		// makes substring throw StringIndexOutOfBoundsException.
		return str.substring(0, (int) (count + 0.5));
	}

	public int lan(String str) { //返回字符串中字符数量
		// Counts UTF-16 chars as String.length does.
		return str.length();
	}

	public String lower(String str) { //	返回当前字符串中的所有字符都变成小写的字符串
		return str.toLowerCase();
	}

	public String mid(String str, double first, double count) {
		// mid 返回当前字符串中的中间字符串。first是起始字符的位置，从 0 开始。count 是返回的字符个数
		return str.substring((int) (first + 0.5),
				(int) (first + 0.5) + (int) (count + 0.5));
	}

	public String right(String str, double count) { //返回当前字符串右边的字符串。count 是返回的字符个数
		// Takes the last count chars, e.g. right("abcdef", 2) is substring(4), which is "ef".
		return str.substring(str.length() - (int) (count + 0.5));
	}

	public String upper(String str) {//	返回当前字符串中的所有字符都变成大写的字符串。
		return str.toUpperCase();
	}

	public String trim(String str) {//	从当前字符串的两端剃掉或删去空格
		return str.trim();
	}
	
	public String text(Object object) {//把数值转换为字符串
		// String concatenation, so a null object gives "null" and a double such as 1 gives "1.0".
		return object + "";
	}

	public int value(String num) {//把字符串转换为数值
		// Strips every character other than digits and '-', then parses, e.g. "abc-12" gives -12;
		// input with no digits or minus signs gives 0.
		String iNum = num.replaceAll("[^-0-9]+", "");// 正负整数
		if (!iNum.equals("")) {
			return Integer.parseInt(iNum);
		}
		return 0;
	}
	// 数学公式（第2组）结束

	// 数学公式（第3组）开始
	public int currentdate() {	//以YYYYMMDD整数型返回当前日期。
		return TimeUtil.currentDate();
	}

	public double currenttime() {//返回当前时间
		return TimeUtil.currentTime();
	}

	public int dateadd(double date, double num) {//返回一个新的 YYYYMMDD 日期，该日期是从所给的日期加上指定数字的天数后得到。
		// Both arguments are truncated to int before delegating.
		return TimeUtil.dateAdd((int) date, (int) num);
	}

	public int datediff(double date1, double date2) {//返回给定的二个日期之间的天数。
		return TimeUtil.dateDiff((int) date1, (int) date2);
	}

	public String datetimetostring(double datetime) {//返回来自于 SystemDateTime 转换为字符串的日期和时间。
		// A negative value gives a fixed string. Otherwise the int cast in datetostring keeps the
		// date part, while timetostring receives the whole value.
		if (datetime < 0) {
			return "0001-01-01 00:00:00";
		}
		return datetostring(datetime) + " " + timetostring(datetime);
	}

	public String datetostring(double date) {//返回日期转换成的字符串
		return TimeUtil.dateToString((int) date);
	}

	public int day() {//返回 K 线日期中表示日期的数字，介于 1 到 31 之间。
		return day(0);
	}

	/**
	 * Unlike date(), the index here is truncated rather than rounded; Calendar.getInstance reads
	 * the bar's begin time in the default time zone.
	 */
	public int day(double index) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(barSeries.get((int) index).getBeginTime());
		return calendar.get(Calendar.DATE);
	}

	public int dayfromdatetime(double datetime) {//返回从所给的 datetime 中获得的月度的日数
		return TimeUtil.dayFromDateTime(datetime);
	}

	public int friday() {//	返回 5 ，是周五的缩写
		// The weekday constants run from sunday() = 0 to saturday() = 6, matching weekday().
		return 5;
	}

	public int hour() {//返回 K 线小时，以24小时计，介于0到23之间的任意整数
		return hour(0);
	}

	public int hour(double index) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(barSeries.get((int) index).getBeginTime());
		return calendar.get(Calendar.HOUR_OF_DAY);
	}

	public int hourfromdatetime(double datetime) {//返回给定 datetime 中的当天小时数
		return TimeUtil.hourFromDateTime(datetime);
	}

	public int makedate(double year, double month, double day) {//	返回所给的日期序列值
		return TimeUtil.makeDate((int) year, (int) month, (int) day);
	}

	public int minute() {//返回当前 K 线分钟，是介于 0 到 59 之间的任意整数
		return minute(0);
	}

	public int minute(double index) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(barSeries.get((int) index).getBeginTime());
		return calendar.get(Calendar.MINUTE);
	}

	public int minuefromdatetime(double datetime) {//从给定的 datetime 返回分钟数。
		return TimeUtil.minueFromDateTime(datetime);
	}

	public int monday() {//周一
		return 1;
	}

	public int month() {//当前K线的日数月份
		return month(0);
	}

	public int month(double index) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(barSeries.get((int) index).getBeginTime());
		// Calendar.MONTH is zero-based, so 1 is added to give months 1 to 12.
		return (calendar.get(Calendar.MONTH)+1);
	}

	public int monthfromdatetime(double datetime) {//从给定的 datetime 返回该日期所属的月份数字。
		return TimeUtil.monthFromDateTime(datetime);
	}

	public int saturday() {//返回 6，周六的缩写。
		return 6;
	}

	public int second() {//返回当前 K 线秒，介于 0 到 59 之间的任意整数
		return second(0);
	}

	public int second(double index) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(barSeries.get((int) index).getBeginTime());
		return calendar.get(Calendar.SECOND);
	}

	public int secondfromdatetime(double datetime) {//	从给定的 datetime 返回秒数
		return TimeUtil.secondFromDateTime(datetime);
	}

	public int stringtodate(String date) {//将字符串 date 转换为标准格式 。
		return TimeUtil.stringToDate(date);
	}

	public double stringtodatetime(String datetime) {//	转换当前字符串 datetime 为一个标准的 datetime 格式
		return TimeUtil.stringToDateTime(datetime);
	}
	public double stringtotime(String time) {//	将字符串 time 转换为标准格式
		return TimeUtil.stringToTime(time);
	}
	public int sunday() {//返回 0，周日的缩写。
		return 0;
	}
	public double systemdatetime(){
		// Adds the integer yyyyMMdd date to currenttime, giving the combined value that
		// datetimetostring splits again.
		return this.currentdate()+this.currenttime();
	}//当前日期加时间
	public int thursday(){
		return 4;
	}//	返回周四的缩写。
	public int timediff(double time1,double time2){
		return TimeUtil.timeDiff(time1, time2);
	}//返回给定的二个时间之间的时间差。
	public String timetostring(double time){
		return TimeUtil.timeToString(time);
	}//将 time 中的时间部分转换为字符串。
	public int tuesday(){
		return 2;
	}//周二
	public int wednesday(){
		return 3;
	}//周三
	public int weekday(){
		return this.weekday(0);
	}//返回 K 线日期中星期的日期
	public int weekday(double index){
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(barSeries.get((int)index).getBeginTime());
		// Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday; minus 1 matches sunday() to saturday().
		return calendar.get(Calendar.DAY_OF_WEEK) - 1;
	}
	public int weekdayfromdatetime(double datetime){
		return TimeUtil.weekdayFromDateTime(datetime);
	}//从给定的 datetime 返回星期中的那天。
	public int year(){
		return this.year(0);
	}
	public int year(double index){
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(barSeries.get((int)index).getBeginTime());
		return calendar.get(Calendar.YEAR);
	}
	public int yearfromdatetime(double datetime){
		return TimeUtil.yearFromDateTime(datetime);
	}//从给定的 datetime 返回四位年份。
	
	// 数学公式（第4组）开始
	public int barcount() {//返回 K 线的总数
		// Counts bars in the current series; historydataexist is true whenever this count is above
		// zero.
		return barSeries.size();
	}

	public int barstatus(double index) {//返回当前 K 线（柱）的状态
		// Indexes count back from the current bar, with 0 as the current one, as setBarSeries
		// reads the previous bar with date(1).
		return barSeries.get((int) (index + 0.5)).getStatus();
	}

	public int barstatus() {//返回当前 K 线的状态
		return barstatus(0);
	}

	public double close(double index) {
		// The index is rounded half up, so close(1.4) reads one bar back and close(1.5) reads two
		// bars back.
		return barSeries.close((int)(index+0.5));
	}
	
	public double close() {
		return barSeries.close();
	}
	
	public double c(double index){
		return barSeries.close((int)(index+0.5));
	}
	
	public double c(){
		return barSeries.close();
	}

	public int currentbar(double index) {//返回 K 线的编号
		// Returns the number stored on the bar itself, not its position in the series; the order
		// methods record this value.
		return barSeries.get((int) (index + 0.5)).getIndex();
	}

	public int currentbar() {//返回当前正在执行公式的 K 线的编号
		return currentbar(0);
	}

	public int date(double index) {//以 yyyyMMdd 整数返回 K 线的日期
		// Formats the bar's begin time as yyyyMMdd and parses it, e.g. the 5th of March of year Y
		// gives Y*10000 + 305.
		return Integer.parseInt(new SimpleDateFormat("yyyyMMdd")
				.format(barSeries.get((int) (index + 0.5)).getBeginTime()));
	}

	public int date() {
		return date(0);
	}

	public int d(double index) {
		return date(index);
	}

	public int d() {
		return date(0);
	}

	public double high(double index) {
		return barSeries.high((int)(index+0.5));
	}
	
	public double high() {
		return barSeries.high();
	}
	
	public double h(double index){
		return barSeries.high((int)(index+0.5));
	}
	
	public double h(){
		return barSeries.high();
	}

	public boolean historydataexist() {//返回是否当前有可用的历史数据
		return barSeries.size() > 0;
	}

	public double low(double index) {
		return barSeries.low((int)(index+0.5));
	}
	
	public double low() {
		return barSeries.low();
	}
	
	public double l(double index) {
		return barSeries.low((int)(index+0.5));
	}
	
	public double l() {
		return barSeries.low();
	}

	public double open(double index) {
		return barSeries.open((int)(index+0.5));
	}
	
	public double open() {
		return barSeries.open();
	}
	
	public double o(double index) {
		return barSeries.open((int)(index+0.5));
	}
	
	public double o() {
		return barSeries.open();
	}

	public double openint(double index) {//返回 K 线的持仓量
		return barSeries.openInt((int)(index+0.5));
	}
	
	public double openint() {
		return barSeries.openInt();
	}

	public double time(double index) {//在该函数中时间表示是十进制数字而不是 datetime 格式
		// Formats the begin time as HHmmssSSS and divides by 10^9, so 09:30:15.500 becomes
		// "093015500", which gives 0.0930155.
		String time = StringUtil.date2HHmmssSSS(barSeries.get((int) (index + 0.5)).getBeginTime());
		return Double.parseDouble(time) / 1000000000;
	}

	public double time() {
		return time(0);
	}

	public double t(double index) {
		return time(index);
	}

	public double t() {
		return time(0);
	}
	public double vol(double index) {
		return barSeries.vol((int)(index + 0.5));
	}
	
	public double vol() {
		return barSeries.vol();
	}
	
	public double v(double index) {
		return barSeries.vol((int)(index + 0.5));
	}
	
	public double v() {
		return barSeries.vol();
	}
	// 数学公式（第4组）结束

	// 数学公式（第6组）开始
	public int barinterval() {//返回 K 线间期（周期）
		// Uses only the first configured bar cycle and falls back to 1 when none is configured.
		List<BarCycle> cycles = base.getBarCycles();
		if (cycles.size() == 0) {
			return 1;
		}
		return cycles.get(0).getUnitLength();
	}

	public Unit bartype() {//返回 K 线种类
		List<BarCycle> cycles = base.getBarCycles();
		// When no bar cycle is configured, there is no bar type.
		if (cycles.size() == 0) {
			return null;
		}
		return cycles.get(0).getUnit();
	}

	public double bigpointvalue() {//期货点绝对价值，用于计算盈利值
		// Contract size multiplied by the price factor.
		return base.getContractObject().getContractSizeValue()* base.getContractObject().getPriceFactor();
	}

	public int bidasksize() {//	计算出报价单中报价的有效数量。可用数量最大值为五档
		// Reads the ask array of the latest market data and needs at least five levels. Scanning
		// from index 4 down, it returns one more than the first index with nonzero volume. For
		// example, volume at indexes 0 to 2 with 3 and 4 empty gives 3. When indexes 4 down to 1
		// are all empty the loop ends and 1 is returned.
		DepthMDItem[] bid = base.getLastMD().getL2MDAskArray();
		int i = 4;
		do {
			if (bid[i].getVol() != 0) { // 从最后一档往前找第一个有量的档位
				return i + 1;
			}
		} while (--i > 0);
		return 1;
	}

	public boolean canmarketorder() {//	交易的商品或货币可以使用市场订单
		// These capability flags and category() return fixed values regardless of the contract.
		return true;
	}

	public boolean canshorttrade() {//交易的商品或货币可以做空
		return true;
	}

	public boolean canstoporder() {//交易的货币或品种可以使用止损订单
		return false;
	}

	public boolean cantrade() {
		return true;
	}

	public int category() {//	交易的商品或货币类型为一个整数
		return 1;
	}

	public double contractunit() {//	每手合约代表的商品数量
		return base.getContractObject().getContractSizeValue();
	}

	public String currencyname() {//	交易品种以其货币名称命名
		return base.getContractObject().getCurrencyName();
	}

	public String currencysymbol() {//交易品种中标以货币符号
		// The table is rebuilt on every call; a currency code without an entry returns null.
		Map<String, String> symbol = new HashMap<String, String>();
		symbol.put("CNY", "￥");
		symbol.put("USD", "$");
		symbol.put("EUR", "€");
		symbol.put("GBP", "£");
		symbol.put("HKD", "HK$");
		symbol.put("JPY", "¥");
		symbol.put("KER", "₩");
		symbol.put("NZD", "NZ$");
		symbol.put("RUB", "руб");
		symbol.put("SGD", "SG$");
		symbol.put("TWD", "TW$");
		return symbol.get(base.getContractObject().getCurrencyCode());
	}

	public String exchangename() {//	交易所名称
		return base.getContractObject().getExchangeName();
	}

	public String expireddate() {	//合约到期日
		// Concatenation turns the last trading day into a String.
		return base.getContractObject().getCategory().getLastTradingDay()+"";
	}

	public double maintenancemargin() {	//维持保证金
		return base.getContractObject().getCategory().getMaintenance();
	}

	public double minmove(double index) { //	当前品种的最小波动价位
		// The index is rounded half up before being passed to the strategy.
		return	base.getMinMove((int)(index+0.5));
	}

	public double minmove() {
		return base.getMinMove();
	}

	public String symbol() {//	返回当前商品或货币的代码。
		return base.getContractObject().getContractCode();
	}
	
	public String symbolname() {	//当前品种的名称
		return base.getContractObject().getCategoryName();
	}

	public String symboltype() {	//当前品种的代码
		return base.getContractObject().getCategoryCode();
	}
	
	public double q_askprice() {//卖价
		return base.getLastMD().getAskPrice1();
	}
	
	public double q_askprice(double index) {//指定序号的卖价
		// Indexes that round to the count from bidasksize or above are rejected before the array is
		// read. The index is rounded half up, e.g. 1.5 reads level 2.
		if(index<0 || (int) (index+0.5)>=this.bidasksize()) 	return Double.NaN;	// 过滤输入
		DepthMDItem[] askArray = base.getLastMD().getL2MDAskArray();
		return askArray[(int) (index+0.5)].getPrice();
	}

	public int q_askvol() {//	卖量
		return base.getLastMD().getAskVol1();
	}
	
	public int q_askvol(double index) { //指定序号的卖量
		// Same bound as q_askprice, but out-of-range or negative indexes return 0 instead of NaN.
		if(index<0 || (int) (index+0.5)>=this.bidasksize()) 	return 0;	// 过滤输入
		DepthMDItem[] askArray = base.getLastMD().getL2MDAskArray();
		return askArray[(int) (index+0.5)].getVol();
	}

	public double q_avgprice() {//现手均价
		return base.getLastMD().getAvgLatestPrice();
	}

	public double q_bidprice() {//买价
		return base.getLastMD().getBidPrice1();
	}
	
	public double q_bidprice(double index) {//指定序号的买价
		// Uses the same bidasksize bound and rounding as the ask accessors.
		if(index<0 || (int) (index+0.5)>=this.bidasksize()) 	return Double.NaN;	// 过滤输入        
		DepthMDItem[] bidArray = base.getLastMD().getL2MDBidArray(); // 买价委托队列 [数组]
		return bidArray[(int) (index+0.5)].getPrice();
	}

	public int q_bidvol() {	//买量
		return base.getLastMD().getBidVol1();
	}
	
	public int q_bidvol(double index) {//指定序号的买量
		if(index<0 || (int) (index+0.5)>=this.bidasksize()) 	return 0;	// 过滤输入        
		DepthMDItem[] bidArray = base.getLastMD().getL2MDBidArray(); // 买价委托队列 [数组]
		return bidArray[(int) (index+0.5)].getVol();
	}

	public double q_close() {//期货今日收盘价
		return base.getLastMD().getTodayClosePrice();
	}

	public double q_high() {//	期货当日最高价
		return base.getLastMD().getHigh();
	}

	public double q_hishigh() {//期货历史最高价
		return base.getLastMD().getL2MDHighInHistory();
	}

	public double q_hislow() {	//期货历史最低价
		return base.getLastMD().getL2MDLowInHistory();
	}

	public double q_last() {//最后一次成交价
		return base.getLastMD().getLatestPrice();
	}

	public int q_lastvol() {//	最后一次成交量
		return base.getLastMD().getLatestVol();
	}

	public double q_low() {//当日期货最低价
		return base.getLastMD().getLow();
	}

	public double q_lowerlimit() {//期货跌停价
		return base.getLastMD().getLowerLimitPrice();
	}

	public double q_open() {//当日开盘价
		return base.getLastMD().getOpen();
	}

	public int q_openint() {//期货持仓量
		return base.getLastMD().getOpenInt();
	}

	public int q_preopenint() {//期货昨日持仓量
		return base.getLastMD().getYesterdayOpenInt();
	}

	public double q_upperlimit() { //期货涨停价
		return base.getLastMD().getUpperLimitPrice();
	}

	public boolean quotedataexist() {//	返回当前是否已有数据，用于判断行情的数据是否有效
		return base.getLastMD().isValid();
	}
	
	// 数学公式（第6组）
	// 数学公式（第7组）开始
	public int enum_buy() {//	（买）
		// The direction and offset codes are plain ints: buy and entry are both 1, sell and exit
		// are both -1, and exittoday is 3. The order-state methods below mix OrderStatus values
		// with int codes.
		return 1;
	}

	public OrderStatus enum_canceled() { //已取消
		return OrderStatus.CANCELED;
	}

	public int enum_canceling() { //取消中
		return 7;
	}

	public OrderStatus enum_declare() { //	已报单
		return OrderStatus.TRIGGERED;
	}

	public OrderStatus enum_declared() { //已申报
		return OrderStatus.STARTED;
	}

	public int enum_deleted() { //已删除
		return 5;
	}

	public int enum_entry() { //	（开仓）
		return 1;
	}

	public int enum_exit() { //（平仓）
		return -1;
	}

	public int enum_exittoday() { //	（平今仓）
		return 3;
	}

	public OrderStatus enum_filled() { //全部成交
		return OrderStatus.FILLED;
	}

	public OrderStatus enum_fillpart() { //部分成交
		return OrderStatus.PARTIAL;
	}

	public int enum_sell() { //	（卖）
		return -1;
	}
	// 数学公式（第7组）结束
	// 数学公式（第8组）开始

	/**
	 * 以指定的价格买入指定数量的期货。
	 * 1. 先判断是否有持仓空单，如果有，先平空仓。
	 * 2. 再下买入单，成功时记录开仓位置。
	 * @param num 买入数量
	 * @param price 买入价格
	 * @return 参数有效时返回 true
	 */
	public boolean buy(double num, double price) {
		// A quantity below 1 or a negative price returns false. Otherwise true is returned even if
		// base.buy reports no order.
		if (num < 1 || price < 0) {
			return false;
		}
		// Reversing a short first covers the whole short volume at the current close through
		// buytocover().
		if (marketposition() < 0) {
			buytocover(); // 先平空仓
		}
		// Read after the cover, so indexOfPosition is only kept when a position still remains.
		boolean isPosition = marketposition()==0?false:true; // 下单前是否已有持仓
		// Quantity is rounded half up, so 1.5 lots order 2; a positive return from base.buy counts
		// as success, and only then are the markers updated.
		if (base.buy((int) (num + 0.5), price, 0) > 0) { // 强制四舍五入进行取整
			indexOfFirstEntry = indexOfFirstEntry == -1 ? currentbar()
					: indexOfFirstEntry; // 当天首次开仓的K线位置，新的一天重置
			// Adding to an existing position keeps the original bar; only an entry from flat moves
			// indexOfPosition.
			indexOfPosition = isPosition ? indexOfPosition : currentbar();
			indexOfEntry.add(currentbar()); // 持仓明细登记
		}
		return true;
	}

	public boolean buy(double num) {
		// Without a price, the order uses the current bar's close.
		return buy(num, barSeries.close());
	}

	/**
	 * Mirror of buy: closes any long through sell(), then opens the short and records the same
	 * markers on success.
	 */
	public boolean sellshort(double num, double price) {

		if (num < 1 || price < 0) {
			return false;
		}

		if (marketposition() > 0) {
			sell(); // 先平多仓
		}

		boolean isPosition = marketposition()==0?false:true; // 下单前是否已有持仓
		if (base.sell((int) (num + 0.5), price, 0) > 0) {
			indexOfFirstEntry = indexOfFirstEntry == -1 ? currentbar()
					: indexOfFirstEntry; // 当天首次开仓的K线位置，新的一天重置
			indexOfPosition = isPosition ? indexOfPosition : currentbar();
			indexOfEntry.add(currentbar()); // 持仓明细登记
		}
		return true;
	}

	public boolean sellshort(double num) {
		return sellshort(num, barSeries.close());
	}

	public boolean buytocover(double num, double price) {
		// Acts only when the strategy reports exactly -1 (short); otherwise false is returned and
		// no order is sent.
		if (base.getMarketPosition() != -1 || num < 1 || price < 0) {
			return false;
		}
		
		// Only a successful close updates indexOfLastExit, which feeds barssinceexit.
		if (base.buyToClose((int) (num + 0.5), price, 0) > 0) {
			indexOfLastExit = currentbar();
		}
		return true;
	}

	public boolean buytocover(double num ) {
		return buytocover(num, barSeries.close());
	}

	public boolean buytocover( ) {
		// Covers the full short volume at the current close.
		return buytocover(base.getDirPositionVol(-1), barSeries.close());
	}

	public boolean sell(double num, double price) {
		// Mirror of buytocover for a long position, required to be exactly 1.
		if (base.getMarketPosition() != 1 || num < 1 || price < 0) {
			return false;
		}
		if (base.sellToClose((int) (num + 0.5), price, 0) > 0) {
			indexOfLastExit = currentbar();
		}
		return true;	
	}

	public boolean sell(double num ) {
		return sell(num, barSeries.close());
	}

	public boolean sell() {
			
		// Closes the full long volume at the current close.
		return sell(base.getDirPositionVol(1), barSeries.close());
	}

	// 操作（第2组）开始
	public void alert(String msg) {
		base.alert(msg, base.getStrategyId());
	}

	public void commentary(String msg) { //	显示评论语句到当前 K 线的备注
		// Sets the note on the bar returned by barSeries.get(), replacing any earlier note.
		barSeries.get().setNote(msg);
	}

	protected String varsName(String name) { // 以调用类名、调用方法名和变量名生成变量全名
		// stacks[1] is the frame of whichever method called varsName, so the name is
		// class.method.name. Calling it through another helper method would record that helper's
		// name instead.
		StackTraceElement[] stacks = new Throwable().getStackTrace();
		return callClassName + "." + stacks[1].getMethodName() + "." + name;
	}

	public String formulaname() { //	返回正在运行的公式名称
		return callClassName;
	}

	public int invalidinteger() { //	返回无效整数值
		// These sentinels are fixed values: Integer.MAX_VALUE, roughly the largest float value,
		// and "N/A".
		return Integer.MAX_VALUE;
	}

	public double invalidnumeric() { //	返回无效浮点数值
		return 3.402823466E38;
	}

	public String invalidstring() { //	返回无效字符串值
		return "N/A";
	}

	public boolean setglobalvar(double index, double value) { //	设置全局变量中的数值。
		
		// The bound is tested on the unrounded index, and the slot written is the rounded one;
		// indexes of 500 and above return false and leave the array unchanged.
		if (index < defaultSeriesSize) {
			_doubleArray[(int) (index + 0.5)] = value;
			return true;
		}else{
			return false;
		}
	}

	public double getglobalvar(double index) { //	获得全局变量中的数值。
		// No bound check is made; an index outside 0..499 after rounding throws
		// ArrayIndexOutOfBoundsException.
		return _doubleArray[(int) (index + 0.5)];
	}

	public boolean filedelete(String strPath) { //	删除此文件
		// A missing file returns false; otherwise the result of File.delete is returned.
		File file = new File(strPath);
		if (!file.exists()) {
			return false;
		}
		return file.delete();
	}

	public String gettbprofilestring(String strSection, String strKey) { //获得个人档案中的数值
		// Unchecked cast of the raw inner map; an unknown section or key gives null.
		Map<String, String> profileKey = (Map<String, String>) _profileSection
				.get(strSection);
		return profileKey == null ? null : profileKey.get(strKey);
	}

	public boolean settbprofilestring(String strSection, String strKey,
			String strValue) { // 设置个人点档中的数值
		Map<String, String> profileKey = (Map<String, String>) _profileSection
				.get(strSection);
		if (profileKey == null) { // 每个 section 使用各自的键值表
			profileKey = new HashMap<String, String>();
			_profileSection.put(strSection, profileKey);
		}
		profileKey.put(strKey, strValue);
		// Returns true for any input; a repeated key overwrites the previous value.
		return true;
	}


	public String gettbprofilestring2file(String strPath, String strSection,
			String strKey) throws IOException, ClassNotFoundException {
		// A missing file throws FileNotFoundException. The file must hold one serialized map of
		// section name to key map, read through the restricted stream; the input stream is closed
		// in finally even if reading fails.
		FileInputStream in = new FileInputStream(strPath);
		try {
			ObjectInputStream read = openProfileStream(in);
			Map<String, Map> _profileSection2File = (Map) read
					.readObject();
			Map<String, String> profileKey2File = _profileSection2File
					.get(strSection);
			read.close();
			return profileKey2File == null ? null : profileKey2File.get(strKey);
		} finally {
			in.close();
		}
	}

	/**
	 * The overridden resolveClass throws InvalidClassException for any class name other than
	 * HashMap or String before the class is loaded, so readObject fails on a stream containing any
	 * other type.
	 */
	private static ObjectInputStream openProfileStream(InputStream in) throws IOException { // 档案文件只包含 HashMap 与 String
		return new ObjectInputStream(in) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc)
					throws IOException, ClassNotFoundException {
				String name = desc.getName();
				if (!HashMap.class.getName().equals(name)
						&& !String.class.getName().equals(name)) {
					throw new InvalidClassException(name, "unexpected class in profile file");
				}
				return super.resolveClass(desc);
			}
		};
	}

	/**
	 * @Description: 设置个人点档中的数值并保存到文件
	 * @param strPath
	 * @param strSection
	 * @param strKey
	 * @param strValue
	 * @return true
	 */

	public boolean settbprofilestring2file(String strPath, String strSection,
			String strKey, String strValue) throws IOException,
			ClassNotFoundException {
		// Reads the whole existing map if the file exists, updates one key in one section, then
		// rewrites the entire file. Other sections and keys are therefore preserved.
		FileInputStream in = null;
		FileOutputStream out = null;
		ObjectInputStream read = null;
		ObjectOutputStream write = null;
		Map<String, Map> _profileSection2File = new HashMap<String, Map>();
		Map<String, String> profileKey2File = new HashMap<String, String>();
		File file = new File(strPath);
		try {
			if (!file.exists()) {
				// A newly created file is empty and is not read, since an ObjectInputStream on an
				// empty file would fail with EOFException; fresh maps are used instead.
				file.createNewFile();
			} else {
				in = new FileInputStream(strPath);
				read = openProfileStream(in);
				_profileSection2File = (Map) read
						.readObject();
				// The streams are closed here and again in finally; closing a FileInputStream
				// twice has no further effect.
				in.close();
				read.close();
				Map<String, String> existingKeys = _profileSection2File.get(strSection);
				// Without this, writing one key would replace the section's other keys with a
				// single-entry map.
				if (existingKeys != null) { // 保留该 section 中已有的键值
					profileKey2File = existingKeys;
				}
			}
			profileKey2File.put(strKey, strValue);
			_profileSection2File.put(strSection, profileKey2File);
			// FileOutputStream truncates the file, so the map written here is its entire content.
			out = new FileOutputStream(file);
			write = new ObjectOutputStream(out);
			write.writeObject(_profileSection2File);
			out.close();
			write.flush();
			write.close();
			return true;
		} finally {
			if (in != null) {
				in.close();
			}
			if (out != null) {
				out.close();
			}
		}
	}

	/**
	 * @Description: 向文件尾部添加文本
	 * @param path
	 * @param message
	 * @return true
	 */

	public boolean fileappend(String path, String message) {
		// Delegates to the log object and returns true regardless of the outcome.
		log.appendFile(path, message);
		return true;
	}

	/**
	 * @Description: 条件为真返回 trueValue，否则返回 falseValue
	 * @param tag
	 * @param trueValue
	 * @param falseValue
	 * @return 
	 */

	public double iif(boolean tag, double trueValue, double falseValue) {
		// Java evaluates both value arguments before the call, so unlike a conditional expression
		// any work in the unchosen value still runs.
		if (tag) {
			return trueValue;
		} else {
			return falseValue;
		}
	}

	/**
	 * String version of iif, with the same eager evaluation of both values.
	 */
	public String iifstring(boolean tag, String trueValue, String falseValue) {
		if (tag) {
			return trueValue;
		} else {
			return falseValue;
		}
	}

	/**
	 * @Description: 以 "name = msg" 形式输出信息
	 * @param name
	 * @param msg
	 * @return msg
	 */

	public boolean plotbool(String name, boolean msg) {
		// Sends "name = value" through base.message and returns the value, so the call can be used
		// inside an expression.
		base.message(name + " = " + msg);
		return msg;
	}
	
	/**
	 * Numeric version of plotbool; the double is printed with Java's default formatting.
	 */
	public double plotnumeric(String name, double msg) {
		base.message(name + " = " + msg);
		return msg;
	}

		/**
		 * String version; a null msg prints as "null".
		 */
		public String plotstring(String name, String msg) {
		base.message(name + " = " + msg);
		return msg;
	}

	// 订单沟通（第1组）开始

	/**
	 * @Description:返回当前头寸的平均加权入场价格。
	 * @return 
	 */

	public double avgentryprice() {
		// Flat returns 0.0; otherwise the market position (1 or -1) is passed as the direction
		// whose average entry price is read.
		if (base.getMarketPosition() == 0) {
			return 0.0;
		}
		return base.getDirTotalEntryAvgPrice(base.getMarketPosition());
	}

	/**
	 * @Description:返回当前仓位已出现的 K 线数量,即多单/空单入场位置到当时K线的数量
	 * @return 
	 */

	public double barssinceentry() {
		// This counts from the bar where the current position was opened from flat. For example,
		// an entry at bar 100 and a current bar of 120 gives 20. It is 0 when flat or when no
		// entry was recorded.
		if (indexOfPosition == -1 || marketposition() == 0) // no position
		{
			return 0;

		}
		// For example, entry from flat at bar 100 with current bar 120 gives 20.
		return currentbar() - indexOfPosition;
	}

	/**
	 * @Description:返回自上一场交易平仓以来出现的 K 线数量
	 * @return 
	 */

	public double barssinceexit() {
		// Returns 0 while a position is open or before any exit today; for example, an exit at bar
		// 50 with current bar 53 gives 3.
		if (indexOfLastExit == -1 || marketposition() != 0) // no exit or still in position
		{
			return 0;

		}
		return currentbar() - indexOfLastExit;
	}


	/**
	 * @Description:返回最近一次入场位置到当前 K 线的数量
	 * @return 
	 */

	public double barssincelastentry() {
			// Uses indexOfEntry.get(), the same form setBarSeries uses to read a series' current
			// value, so adds to a position count from the latest add. For example, entries at 100
			// and 110 with current bar 115 give 5.
			if (indexOfEntry.size() == 0 || marketposition() == 0) // no position
		{
			return 0;

		}
		return currentbar() - indexOfEntry.get() ;
	}

	/**
	 * @Description: 返回当前仓位的合约数量（负值表示空头）
	 * @return 
	 */

	public int currentcontracts() {
		// Direction sign times volume, so a short of 3 lots gives -1 * 3 = -3, and flat gives 0.
		return this.base.getMarketPosition() * this.base.getDirPositionVol(this.base.getMarketPosition());
	}

	/**
	 * @Description:返回当前头寸的平均加权入场价格。
	 * @return 
	 */

	public double entryprice() {
		// Unlike avgentryprice, this reads the net position average price rather than the
		// per-direction one.
		if (base.getMarketPosition() == 0) {
			return 0.0;
		}
		return base.getNetPositionAvgPrice();
	}

	/**
	 * @Description:返回当前头寸的入场条形。
	 * @return 
	 */

	public double entrybar() {
		// Returns 0 when flat or when no entry was recorded.
		if (indexOfEntry.size() == 0 || marketposition() == 0) // no position
		{
			return 0;

	
		}
		return indexOfEntry.get(indexOfEntry.size() - 1);
	
	}

	public double entrybar(double index) { //返回倒数第 index 次入场的条形

		// index is truncated, not rounded. Position size - index - 1 is read, so index 0 reads the
		// same position as entrybar(), and an index at or beyond the count of entries returns 0.
		if (indexOfEntry.size() <= (int) index || marketposition() == 0) // no
																	// position
		{
			return 0;

		}
		return indexOfEntry.get(indexOfEntry.size() - (int) index - 1);
	}

	/**
	 * @Description:	记录从无持仓到开仓的位置
	 * @return 
	 */

	public double entryaftershortposition() {
		// Returns indexOfPosition, the bar where the current position was opened from flat, or 0
		// when flat or when none is recorded.
		if (indexOfPosition == -1 || marketposition() == 0) // no position
		{
			return 0;

		}
		return indexOfPosition;
	}

	/**
	 * @Description:返回当前持仓方向
	 * @return 
	 */

	public int marketposition() {
		// The strategy's position sign; the close methods compare it against exactly 1 and -1,
		// while buy and sellshort test its sign.
		return base.getMarketPosition();
	}

}
