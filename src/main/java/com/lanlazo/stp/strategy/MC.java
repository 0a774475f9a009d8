/*
 * Supplies the functions that strategy code calls on each bar: math, string, date and time, and
 * array helpers, plus bar and quote accessors, order wrappers and simple key/value profile
 * storage. Each setBarSeries call stores the bar series, resets the call counters behind once()
 * and the new*Series factories, moves every maintained series forward one value, and appends the
 * bar's prices to the public high/open/low/close/vol series. Series and once() slots are keyed by
 * call order within a bar, so strategy code must make these calls in the same sequence on every
 * bar. Bar data comes from the BarSeries, while contract details, quotes, positions and orders go
 * through the BaseStrategy passed to the constructor. Many date helpers share one numeric form: a
 * whole-day count built from epoch seconds shifted by eight hours, with the time of day as the
 * fractional part.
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

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * MC内包含多个计算函数, 它是策略编译后的母类.
 */
public class MC {
  /**
   * 每一个序列的Size，默认维护500个bar.
   */
  private final int defaultSeriesSize = 500;
  /**
   * Backing store for setglobalvar and getglobalvar. Its 500 slots are an instance field, so
   * values are shared only among code that uses this same MC instance.
   */
  private double[] _doubleArray = new double[defaultSeriesSize];
  /**
   * In-memory profile store for gettbprofilestring and settbprofilestring, mapping a section name
   * to a key/value map. It lasts only as long as this instance; the *2file variants serialize a
   * map of the same shape to disk.
   */
  private Map<String, Map> _profileSection = new HashMap<String, Map>();

  /**
   * 基础策略实例.
   */
  private BaseStrategy base;

  /** 
   * 日志.
   */
  private StpLog log;
  
  /**
   * 调用Once函数的调用号.
   */
  private int onceSerialNo = 0;
  
  /**
   * 变量的调用号.
   */
  private int varSerialNo = 0;

  /**
   * 当前K线序列.
   */
  private BarSeries barSeries;
  
  /**
   * 调用者类名.
   */
  private String callClassName;

  /** 
   * 判断是否是第一次执行once函数.
   */
  private boolean[] isOnce = new boolean[50];

  /**
   * 当前策略中维护的序列.
   */
  private Map<String, DoubleSeries> _staticDoubleSeries = new HashMap<String, DoubleSeries>();
  /**
   * Keyed like _staticDoubleSeries, by name plus call counter. setBarSeries extends every entry
   * here by one value per bar.
   */
  private Map<String, BooleanSeries> _staticBooleanSeries = new HashMap<String, BooleanSeries>();
  private Map<String, StringSeries> _staticStringSeries = new HashMap<String, StringSeries>();

  /**
   * 构造新的NumericSeries.
   */
  public DoubleSeries newDoubleSeries(double value, String name) {
    // The key appends the per-bar call counter, so the n-th series created during a bar gets the
    // same key on every bar. For example, the first call with name x maps to x0 each time, and
    // later bars get back the series made on the first bar. Calls must therefore run in the same
    // order on every bar, or a series is handed to the wrong variable.
    name = name + varSerialNo++;
    // On a repeated key the value argument is ignored, and the existing series, with its history,
    // is returned.
    if(_staticDoubleSeries.containsKey(name)) {
      return _staticDoubleSeries.get(name);
    }
    // A new series is pre-filled 500 times with the initial value, so early look-backs return that
    // value.
    DoubleSeries doubleSeries = new DoubleSeries(defaultSeriesSize);
    for(int i = 0; i < defaultSeriesSize; i++) {
      doubleSeries.add(value);
    }
    _staticDoubleSeries.put(name, doubleSeries);
    return doubleSeries;
  }

  /**
   * 构造新的BooleanSeries.
   */
  public BooleanSeries newBooleanSeries(boolean value, String name) {
    // Uses the same varSerialNo counter as newDoubleSeries and newStringSeries, so the numbering
    // counts creations of all three kinds together. For example, a boolean created after two
    // double series gets suffix 2.
    name = name + varSerialNo++;
    if(_staticBooleanSeries.containsKey(name)) {
      return _staticBooleanSeries.get(name);
    }
    // Pre-filled with the initial value, as in the double version, so look-backs on early bars
    // read that value.
    BooleanSeries boolSeries = new BooleanSeries(defaultSeriesSize);
    for(int i = 0; i < defaultSeriesSize; i++) {
      boolSeries.add(value);
    }
    _staticBooleanSeries.put(name, boolSeries);
    return boolSeries;
  }

  /**
   * 构造新的StringSeries.
   */
  public StringSeries newStringSeries(String value, String name) {
    name = name + varSerialNo++;
    if(_staticStringSeries.containsKey(name)) {
      return _staticStringSeries.get(name);
    }
    // Same pre-fill and keying as the other two factories; a null initial value fills every slot
    // with null.
    StringSeries strSeries = new StringSeries(defaultSeriesSize);
    for(int i = 0; i < defaultSeriesSize; i++) {
      strSeries.add(value);
    }
    _staticStringSeries.put(name, strSeries);
    return strSeries;
  }

  public boolean condition1 = false;
  public double value1 = 0.0;
  public boolean condition2 = false;
  public double value2 = 0.0;
  public boolean condition3 = false;
  public double value3 = 0.0;

  /**
   * Fed only by setBarSeries, one value per call. Unlike series from newDoubleSeries, these are
   * not pre-filled.
   */
  public DoubleSeries high = new DoubleSeries(defaultSeriesSize);
  public DoubleSeries open = new DoubleSeries(defaultSeriesSize);
  public DoubleSeries low = new DoubleSeries(defaultSeriesSize);
  public DoubleSeries close = new DoubleSeries(defaultSeriesSize);
  public DoubleSeries vol = new DoubleSeries(defaultSeriesSize);
  
  /**
   * className becomes the prefix built by varsName and the value returned by formulaname.
   */
  public MC(BaseStrategy b, StpLog log, String className) {
    this.base = b;
    this.log = log;
    this.callClassName = className;
    // Every once() slot starts true, so each slot reports true the first time it is reached.
    Arrays.fill(isOnce, true);
  }

  /**
   * 设置当前K线序列.
   * @param bs
   */
  public void setBarSeries(BarSeries bs) {
    // Resetting both counters here is what makes series keys and once() slots repeat from bar to
    // bar. It must happen before strategy code runs on the new bar.
    this.barSeries = bs;
    this.varSerialNo = 0;
    this.onceSerialNo = 0;
    
    //更新维护的NumericSeries
    for(Map.Entry<String, DoubleSeries> entry : _staticDoubleSeries.entrySet()) {
      // Adding the current value again moves every maintained series forward by one bar while
      // keeping its last value. A variable not reassigned on this bar therefore reads the same
      // value as on the previous bar, and the previous current value moves one step back.
      DoubleSeries DS = entry.getValue();
      DS.add(DS.get());
    }
    //更新维护的BooleanSeries
    for(Map.Entry<String, BooleanSeries> entry : _staticBooleanSeries.entrySet()) {
      BooleanSeries BS = entry.getValue();
      BS.add(BS.get());
    }
    //更新维护的StringSeries
    for(Map.Entry<String, StringSeries> entry : _staticStringSeries.entrySet()) {
      StringSeries SS = entry.getValue();
      SS.add(SS.get());
    }
    // Taken from the bar series' current values after the maintained series have been advanced.
    high.add(bs.high());
    open.add(bs.open());
    low.add(bs.low());
    close.add(bs.close());
    vol.add(bs.vol());
  }

  /**
   * 函数once说明该语句只执行一次.
   */
  public boolean once() {
    // The counter is bumped before use, so slot 0 is never used and the 50-entry array supports 49
    // once() calls per bar; the 50th throws ArrayIndexOutOfBoundsException. setBarSeries resets
    // this counter on each bar.
    onceSerialNo++;
    // A slot is chosen by the call's position among once() calls on the bar. The first time that
    // position is reached, the slot flips to false and the call returns true. The guarded
    // statement therefore runs once over the whole run, not once per bar.
    if(isOnce[onceSerialNo]) {
      isOnce[onceSerialNo] = false;
      return true;
    }
    return false;
  }

  /**
   * crossabove
   *   当序列num1从下到上穿越测试序列num2时，函数为true。这可以用来检测一个指标上穿一个特定的水平。
   */
  public boolean crossabove(DoubleSeries num1, DoubleSeries num2) {
    // True only if num1 is above now and, walking back past bars where the two series are equal
    // (get(i) is the value i steps back), the first unequal earlier value had num1 below. Example:
    // num1 = 5, 3, 2 and num2 = 4, 3, 3. Now 5 > 4; at step 1 they are equal, so the walk
    // continues; at step 2, 2 < 3, so the result is true. Had num1 been above at step 1, the
    // result would be false.
    if(num1.get() > num2.get()) {
      for(int i = 1; !(num1.get(i) < num2.get(i)); i++) {
        if(num1.get(i) != num2.get(i)) {
          return false;
        }
      }
      return true;
    }
    return false;
  }

  /**
   * crossbelow
   *   当序列num1从上到下穿越测试序列num2时，函数为true。这可以用来检测一个指标下穿一个特定的水平。
   */
  public boolean crossbelow(DoubleSeries num1, DoubleSeries num2) {
    // Mirror of crossabove: num1 must be below now, and the first unequal earlier value must have
    // had num1 above. Steps where the two are equal are skipped.
    if(num1.get() < num2.get()) {
      for(int i = 1; !(num1.get(i) > num2.get(i)); i++) {
        if(num1.get(i) != num2.get(i)) {
          return false;
        }
      }
      return true;
    }
    return false;
  }

  /**
   * array_compare
   *   比较源数组SourceIndex处的元素与目标数组DestinationIndex处的元素，只比较字符串的首字符，区分大小写。
   * @return 源元素较大返回1，较小返回-1，相同返回0。
   */
  public int array_compare(String[] SourceArray, double SourceIndex, String[] DestinationArray, double DestinationIndex, double NumberOfElements) {
    // Only the first character of each string is compared, by char code, so "apple" and "avocado"
    // give 0. An empty string makes charAt throw StringIndexOutOfBoundsException. Indices are
    // truncated by the int cast.
    if(SourceArray[(int)SourceIndex].charAt(0) > DestinationArray[(int)DestinationIndex].charAt(0)){
      return 1;
    } else if (SourceArray[(int)SourceIndex].charAt(0) < DestinationArray[(int)DestinationIndex].charAt(0)){
      return -1;
    }
    return 0;
  }

  /**
   * array_compare
   *   比较源数组SourceIndex处的元素与目标数组DestinationIndex处的元素。
   * @return 源元素较大返回1，较小返回-1，相同返回0。
   */
  public int array_compare(double[] SourceArray, double SourceIndex, double[] DestinationArray, double DestinationIndex, double NumberOfElements) {
    // Indices are truncated, so 2.9 reads element 2, and only the two indexed elements take part
    // in the comparison.
    if(SourceArray[(int)SourceIndex] > DestinationArray[(int)DestinationIndex]){
      return 1;
    } else if (SourceArray[(int)SourceIndex] < DestinationArray[(int)DestinationIndex]){
      return -1;
    }
    return 0;
  }

  /**
   * array_compare
   *   比较源数组SourceIndex处的元素与目标数组DestinationIndex处的元素。相同返回0；不同时源元素为真返回1，为假返回-1。
   */
  public int array_compare(boolean[] SourceArray, double SourceIndex, boolean[] DestinationArray, double DestinationIndex, double NumberOfElements) {
    // Among booleans, true ranks above false: (true, false) gives 1, and (false, true) gives -1.
    if(SourceArray[(int)SourceIndex] != DestinationArray[(int)DestinationIndex]){
      if(SourceArray[(int)SourceIndex]){
        return 1;
      } else{
        return -1;
      }
    }
    return 0;
  }

  /**
   * array_copy
   *   array_copy函数将第一个数组中指定数量的元素复制到目标数组中指定的位置。被复制的第一个数组的元素的位置由参数SourceIndex 指定，被复制到的目标数组的元素的位置由参数DestinationIndex指定。函数返回0，没有出错。
   */
  public int array_copy(String[] SourceArray, double SourceIndex, String[] DestinationArray, double DestinationIndex, double NumberOfElements) {
    // The loop bound is compared as a double, so a count of 2.5 copies three elements (i = 0, 1,
    // 2). Indices are truncated. Running past either array's end throws
    // ArrayIndexOutOfBoundsException after the earlier elements have already been written.
    for(int i = 0; i < NumberOfElements; i ++) {
      DestinationArray[(int)DestinationIndex + i] = SourceArray[(int)SourceIndex + i];
    }
    return 0;
  }

  /**
   * array_copy
   *   array_copy函数将第一个数组中指定数量的元素复制到目标数组中指定的位置。被复制的第一个数组的元素的位置由参数SourceIndex 指定，被复制到的目标数组的元素的位置由参数DestinationIndex指定。函数返回0，没有出错。
   */
  public int array_copy(double[] SourceArray, double SourceIndex, double[] DestinationArray, double DestinationIndex, double NumberOfElements) {
        // Same element-by-element copy as the String overload.
        for(int i = 0; i < NumberOfElements; i ++) {
      DestinationArray[(int)DestinationIndex + i] = SourceArray[(int)SourceIndex + i];
    }
    return 0;
  }

  /**
   * array_copy
   *   array_copy函数将第一个数组中指定数量的元素复制到目标数组中指定的位置。被复制的第一个数组的元素的位置由参数SourceIndex 指定，被复制到的目标数组的元素的位置由参数DestinationIndex指定。函数返回0，没有出错。
   */
  public int array_copy(boolean[] SourceArray, double SourceIndex, boolean[] DestinationArray, double DestinationIndex, double NumberOfElements) {
    // Same element-by-element copy as the String overload.
    for(int i = 0; i < NumberOfElements; i ++) {
      DestinationArray[(int)DestinationIndex + i] = SourceArray[(int)SourceIndex + i];
    }
    return 0;
  }

  /**
   *   array_getmaxindex
   *   array_getmaxindex函数返回给定数组最后一个元素的索引。
   */
  public int array_getmaxindex(String[] array) {
    // An empty array gives -1.
    return array.length-1;
  }

  /**
   *   array_getmaxindex
   *   array_getmaxindex函数返回给定数组最后一个元素的索引。
   */
  public int array_getmaxindex(double[] array) {
    return array.length-1;
  }

  /**
   *   array_getmaxindex
   *   array_getmaxindex函数返回给定数组最后一个元素的索引。
   */
  public int array_getmaxindex(boolean[] array) {
    return array.length-1;
  }

  /**
   *   function array_gettype
   *   array_gettype函数返回数组变量的元素的类型。
   * @return 返回3：字符返回7: 数字返回2: 布尔
   */
  public int array_gettype(String[] array) {
    // The type codes are fixed per overload and never read the array, so the element values do not
    // matter.
    return 3;
  }

  /**
   *   function array_gettype
   *   array_gettype函数返回数组变量的元素的类型。
   * @return 返回3：字符返回7: 数字返回2: 布尔
   */
  public int array_gettype(double[] array) {
    return 7;
  }

  /**
   *   function array_gettype
   *   array_gettype函数返回数组变量的元素的类型。
   * @return 返回3：字符返回7: 数字返回2: 布尔
   */
  public int array_gettype(boolean[] array) {
    return 2;
  }

  /**
   * array_setmaxindex
   *   返回最大索引为maxindex的新数组，并复制原数组中的元素。
   */
  public String[] array_setmaxindex(String[] array, double maxindex) {
    // The new length is the truncated maxindex + 1, and only the overlapping prefix is copied.
    // Growing from length 3 to maxindex 5 leaves slots 3 to 5 null; shrinking keeps just the first
    // maxindex + 1 elements. The argument array is left as it was, so callers must use the
    // returned array.
    String[] newArray = new String[(int)maxindex+1];
    array_copy(array, 0, newArray, 0, Math.min(array.length, newArray.length));
    return newArray;
  }

  /**
   * array_setmaxindex
   *   返回最大索引为maxindex的新数组，并复制原数组中的元素。
   */
  public double[] array_setmaxindex(double[] array, double maxindex) {
    // Growing pads the new slots with 0.0.
    double[] newArray = new double[(int)maxindex+1];
    array_copy(array, 0, newArray, 0, Math.min(array.length, newArray.length));
    return newArray;
  }

  /**
   * array_setmaxindex
   *   返回最大索引为maxindex的新数组，并复制原数组中的元素。
   */
  public boolean[] array_setmaxindex(boolean[] array, double maxindex) {
    // Growing pads the new slots with false.
    boolean[] newArray = new boolean[(int)maxindex+1];
    array_copy(array, 0, newArray, 0, Math.min(array.length, newArray.length));
    return newArray;
  }

  /**
   * array_setvalrange
   *   array_setvalrange函数可以设定数组中元素的值。从索引StartIndex开始到索引EndIndex为止，把每个元素设置为Value。
   */
  public void array_setvalrange(String[] array, double startIndex, double endIndex, String value) {
    // Both ends are inclusive and truncated, so startIndex 1 and endIndex 3 set elements 1, 2 and
    // 3. A startIndex above endIndex changes nothing.
    for(int i = (int)startIndex; i <= (int)endIndex; i++) {
      array[i] = value;
    }
  }

  /**
   * array_setvalrange
   *   array_setvalrange函数可以设定数组中元素的值。从索引StartIndex开始到索引EndIndex为止，把每个元素设置为Value。
   */
  public void array_setvalrange(double[] array, double startIndex, double endIndex, double value) {
    for(int i = (int)startIndex; i <= (int)endIndex; i++) {
      array[i] = value;
    }
  }

  /**
   * array_setvalrange
   *   array_setvalrange函数可以设定数组中元素的值。从索引StartIndex开始到索引EndIndex为止，把每个元素设置为Value。
   */
  public void array_setvalrange(boolean[] array, double startIndex, double endIndex, boolean value) {
    for(int i = (int)startIndex; i <= (int)endIndex; i++) {
      array[i] = value;
    }
  }

  /**
   * array_sort
   *   array_sort函数的功能是将数组中的内容按大小排序。由StartIndex和EndIndex指定排序起始点和结束点、SortFlag代表升序还是降序排列（ |T升序F降序）。
   */
  public void array_sort(double[] array, double startIndex, double endIndex, boolean sortOrder) {
    // Arrays.sort takes an exclusive end, hence endIndex + 1, which keeps endIndex inclusive.
    Arrays.sort(array, (int) startIndex, (int) endIndex + 1);
    if(!sortOrder) {
      // Descending order reverses the sorted range in place by swapping mirror positions. For
      // start 2 and end 5, the loop runs i = 2, 3, swapping 2 with 5 and 3 with 4.
      for(int i = (int) startIndex; i <= ((int) startIndex + (int) endIndex) / 2; i++) {
        double temp = array[i];
        array[i] = array[(int) endIndex + (int) startIndex - i];
        array[(int) endIndex + (int) startIndex - i] = temp;
      }
    }
  }

  /**
   * array_sort
   *   array_sort函数的功能是将数组中的内容按大小排序。由StartIndex和EndIndex指定排序起始点和结束点、SortFlag代表升序还是降序排列（ |T升序F降序）。
   */
  public void array_sort(String[] array, double startIndex, double endIndex, boolean sortOrder) {
    String temp;
    // Strings sort by natural compareTo order, so uppercase letters come before lowercase. A null
    // element in the range makes Arrays.sort throw NullPointerException.
    Arrays.sort(array, (int) startIndex, (int) endIndex + 1);
    if(!sortOrder) {
      for(int i = (int) startIndex; i <= ((int) startIndex + (int) endIndex) / 2; i++) {
        temp = array[i];
        array[i] = array[(int) endIndex + (int) startIndex - i];
        array[(int) endIndex + (int) startIndex - i] = temp;
      }
    }
  }

  /**
   * array_sort
   *   array_sort函数的功能是将数组中的内容按大小排序。由StartIndex和EndIndex指定排序起始点和结束点、SortFlag代表升序还是降序排列（ |T升序F降序）。
   */
  public void array_sort(boolean[] array, double startIndex, double endIndex, boolean sortOrder) {
    // Booleans are sorted by counting rather than comparing: count the true values in the
    // inclusive range, then rewrite the range as one block followed by the other.
    int count = 0;
    for(int i=(int)startIndex; i<=(int)endIndex; i++){
      if(array[i]){
        count++;
      }
    }
    if (!sortOrder){
      // For descending order, count becomes the number of false values in the range instead.
      count = (int)endIndex - (int)startIndex - count+1;
    }
    for(int i=(int)startIndex; i<=(int)endIndex; i++){
      // XOR with !sortOrder flips the fill. Ascending writes count true values, then false, so
      // [T,F,T,F] becomes [T,T,F,F]. Descending writes count false values, then true, giving
      // [F,F,T,T].
      array[i] = ((i<(int)startIndex+count)^(!sortOrder));
    }
  }

  /**
   * array_sum
   *   array_sum函数的功能是将数组中的内容求和，由StartIndex和EndIndex指定。
   */
  public double array_sum(String[] array, double startIndex, double endIndex) {
    return 0;
  }

  /**
   * array_sum
   *   array_sum函数的功能是将数组中的内容求和，由StartIndex和EndIndex指定。
   */
  public double array_sum(double[] array, double startIndex, double endIndex) {
    double sum = 0;
    // Inclusive at both ends: startIndex 0 and endIndex 2 add three elements. An empty range
    // (start above end) gives 0.
    for(int i=(int)startIndex; i<=(int)endIndex; i++){
      sum += array[i];
    }
    return sum;
  }

  /**
   * array_sum
   *   array_sum函数的功能是将数组中的内容求和，由StartIndex和EndIndex指定。
   */
  public double array_sum(boolean[] array, double startIndex, double endIndex) {
    int sum = 0;
    // Each true counts as 1 and each false as 0, so the sum is the number of true values in the
    // inclusive range.
    for(int i=(int)startIndex; i<=(int)endIndex; i++){
      if(array[i]==true){
        sum++;
      }
    }
    return sum;
  }

  /**
   * fill_array
   *   fill_array函数可以把数组中的对象全部填充为数值.
   */
  public void fill_array(double[] array, double value) {
    // Overwrites every slot, whatever the array's length; there is no index range.
    Arrays.fill(array, value);
  }

  /**
   * fill_array
   *   fill_array函数可以把数组中的对象全部填充为某String.
   */
  public void fill_array(String[] array, String value) {
    Arrays.fill(array, value);
  }

  /**
   * fill_array
   *   fill_array函数可以把数组中的对象全部填充为某Boolean.
   */
  public void fill_array(boolean[] array, boolean value) {
    Arrays.fill(array, value);
  }

  /**
   * absvalue
   *   返回数值的绝对值。
   */
  public double absvalue(double num) {
    return Math.abs(num);
  }

  /**
   * positive
   *   返回数值的绝对值。
   */
  public double pos(double num) {
    return Math.abs(num);
  }

  /**
   * arctangent
   *   计算反正切函数值。
   */
  public double arctangent(double num) {
    return Math.atan(num);
  }

  /**
   * avglist
   *   计算数值序列的算术平均值。
   */
  public double avglist(double... num) {
    // Mean computed as the MathUtil sum divided by the argument count. With no arguments the
    // divisor is zero.
    return MathUtil.sum(num) / num.length;
  }

  /**
   * maxlist
   *   返回序列中最大值。
   */
  public double maxlist(double... num) {
    return MathUtil.max(num);
  }

  /**
   * minlist
   *   返回序列中最小值。
   */
  public double minlist(double... num) {
    return MathUtil.min(num);
  }

  /**
   * acosh
   *   acosh(X) = Ln(X + Sqr(X * X - 1))
   *   喻义：acosh(X) = Ln(X + (X * X - 1) 1/2 ), (X ≥ 1)
   */
  public double acosh(double num) {
    // Below 1 the square root argument X*X - 1 is negative, so NaN is returned directly.
    if(num < 1) {
      return Double.NaN;
    }
    // Calls this class's log, which is Math.log.
    return log(num + Math.sqrt(num * num - 1));
  }

  /**
   * sine
   *   sine
   *   计算num（弧度）的正弦函数值。
   */
  public double sine(double num) {
    return Math.sin(num);
  }

  /**
   * asinh
   *   asinh(X) = Ln(X + Sqr(X * X + 1))
   *   喻义：asinh(X) = Ln(X + (X * X + 1)1/2)
   */
  public double asinh(double num) {
    // No domain check is needed, because X*X + 1 is positive for every finite X.
    return log(num + Math.sqrt(num * num + 1));
  }

  /**
   * atanh
   *   atanh(X) = (1/2)Ln((1 + X)/(1 - X))
   *   喻义：atanh(X) = (1/2)Ln((1 + X)/(1 - X))
   */
  public double atanh(double num) {
    // Both bounds are exclusive. At 1 the formula would divide by zero, and at -1 it would take
    // the log of zero, so NaN is returned instead.
    if(num <= -1 || num >= 1) {
      return Double.NaN;
    }
    // sqrt(1 - x^2)/(1 - x) equals sqrt((1 + x)/(1 - x)), so its log equals half of ln((1 + x)/(1
    // - x)). For x = 0.5, sqrt(0.75)/0.5 ≈ 1.732, and ln(1.732) ≈ 0.549.
    return log(Math.sqrt(1 - num * num) / (1 - num));
  }

  /**
   * ceiling
   *   X上取整整数。
   */
  public double ceiling(double num) {
    return Math.ceil(num);
  }

  /**
   * cosine
   *   cosine
   *   计算num（弧度）的余弦函数值。
   */
  public double cosine(double num) {
    return Math.cos(num);
  }

  /**
   * combin
   *   combin函数的返回值等于从X项目中提取Y项目的组合数。其计算机公式如下：
   *   combin(X,Y) = X！ / ( Y！ * (X - Y)！)
   */
  public double combin(double num, double num_chosen) {
    // Negative inputs, or choosing more items than exist, give NaN. Otherwise both values are
    // truncated, so combin(5.9, 2) is computed as combin(5, 2).
    if(num < 0 || num_chosen < 0 || num < num_chosen){
      return Double.NaN;
    }
    return MathUtil.combin((int)num, (int)num_chosen);
  }

  /**
   * cotangent
   *   cotangent
   *   计算num（弧度）的余切函数值。
   */
  public double cotangent(double num) {
    // Math.tan(0) is 0.0, so at zero the division gives positive infinity.
    return 1.0 / Math.tan(num);
  }

  /**
   * tangent
   *   计算num（弧度）的正切函数值。
   */
  public double tangent(double num) {
    return Math.tan(num);
  }

  /**
   * even
   *   返回大于等于X的最小偶数。
   */
  public double even(double num) {
    if(num == 0){
      return 0.0;
    }
    // The step is 2 with the sign of num, so rounding goes away from zero. For 3, ceil(3/2) = 2
    // gives 4; for -3 the step is -2, ceil(1.5) = 2 gives -4; for 4 the result stays 4.
    double significance = sign(num) * 2.0;
    return Math.ceil(num / significance) * significance;
  }

  /**
   * expvalue
   *   指数函数，返回自然对数的底e的 Num 次方。
   */
  public double expvalue(double num) {
    return Math.pow(2.718281828459045, num);
  }

  /**
   * fact
   *   求正整数X的阶乘。
   */
  public double fact(double num) {
    // The argument is truncated to int first, so fact(4.9) is computed as fact(4).
    return MathUtil.fact((int) num);
  }

  /**
   * floor
   *   下取整数。
   */
  public double floor(double num) {
    return Math.floor(num);
  }

  /**
   * fracportion
   *   X的小数部分。
   */
  public double fracportion(double num) {
    return MathUtil.fracPart(num);
  }

  /**
   * intportion
   *   X的整数部分。
   */
  public int intportion(double num) {
    // Math.floor rounds toward negative infinity, so 2.7 gives 2 and -2.7 gives -3.
    return (int) Math.floor(num);
  }

  /**
   * log
   *   自然对数函数，返回数值Num的自然对数。
   */
  public double log(double num) {
    return Math.log(num);
  }

  /**
   * mod
   *   求模函数，返回 num 除以 divisor 的余数，其结果的符号与除数相同。
   *   例如：
   *   mod (10,3)=1
   *   mod (-10,3)=1
   *   mod (10,-3)=-1
   */
  public double mod(double num, double divisor) {
    // Both operands are truncated first, so mod(10.7, 3) uses 10 % 3. A divisor that truncates to
    // 0, such as 0.5, gives NaN.
    int iNum = (int) num;
    int iDivisor = (int) divisor;
    if(iDivisor == 0) {
      return Double.NaN;
    }
    // Java's % keeps the dividend's sign, so the absolute value is taken and the divisor's sign
    // applied. For -10 and 3: -10 % 3 = -1, abs gives 1, times +1 gives 1.
    return Math.abs(iNum % iDivisor) * sign(divisor);
  }

  /**
   * neg
   *   返回相应正整数的负值。
   */
  public double neg(double num) {
    // The result is never positive: neg(3) and neg(-3) both give -3.
    return Math.abs(num) * -1;
  }

  /**
   * odd
   *   使整数按绝对值可以向上舍入为奇数，也就是：将数值往上取奇数部分。
   */
  public double odd(double num) {
    return MathUtil.odd(num);
  }

  /**
   * pi
   *   pi
   *   返回圆周率(3.1415926535898)，不需要参数。
   */
  public double pi() {
    return 3.1415926535898;
  }

  /**
   * power
   *   幂函数。
   */
  public double power(double num, double power) {
    return Math.pow(num, power);
  }

  /**
   * random
   *   返回一个0和num之间的一个随机数值。num可以为负值。
   */
  public double random(double num) {
    // Math.random() lies in [0, 1), so a positive num gives [0, num) and a negative num gives
    // (num, 0].
    return Math.random() * num;
  }

  /**
   * round
   *   四舍五入。round函数的作用是用四舍五入算法，利用Num_digits将任意数字舍成有效数字。
   *   例如：round( 3456.2345, 2 ) = 3456.23
   *         round（3456.2345, -2）= 3500
   *         round（0.52485， 2）= 0.52
   */
  public double round(double num, double num_digits) {
    // Adding half with the sign of num, then truncating with the long cast, rounds half away from
    // zero. For 3456.2345 and 2: 345623.45 + 0.5 = 345623.95, truncated to 345623, giving 3456.23.
    // For -2.5 and 0: -2.5 - 0.5 = -3.
    return (long)( num * Math.pow( 10, num_digits ) + 0.5 * sign(num) ) * Math.pow( 10, num_digits * -1 );
  }

  /**
   * rounddown
   *   舍去函数。
   */
  public double rounddown(double num, double num_digits) {
    // The long cast truncates toward zero: 3.456 with 2 gives 345.6, then 345, then 3.45; -3.456
    // with 2 gives -3.45.
    return (long) (num * Math.pow(10, num_digits)) * Math.pow(10, num_digits * -1);
  }

  /**
   * roundup
   *   进一函数。
   */
  public double roundup(double num, double num_digits) {
    // Math.ceil moves toward positive infinity, so 3.451 with 2 gives 346, then 3.46, while -3.459
    // with 2 gives -345, then -3.45.
    return Math.ceil(num * Math.pow(10, num_digits)) * Math.pow(10, num_digits * -1);
  }

  /**
   * sign
   *   返回正负号，若X大于0返回 1，若X等于0则返回0，若X小于0则返回-1。
   */
  public double sign(double num) {
    if(num == 0){
      return 0.0;
    }
    // Dividing by the absolute value yields exactly 1 or -1. A NaN input passes the zero test and
    // comes back as NaN.
    return num / Math.abs(num);
  }

  /**
   * square
   *   平方函数，返回X的平方。
   */
  public double square(double num) {
    return Math.pow(num, 2);
  }

  /**
   * squareroot
   *   求N的平方根，N必须大于等于零。
   */
  public double squareroot(double num) {
    return Math.sqrt(num);
  }

  /**
   * doublequote
   *   返回一个双引号的字符，双引号( " )是码表的格式字符，所以我们经常会在使用中发生错误。用这个函数能帮助我们过滤避免这种错误。
   */
  public String doublequote() {
    return "\"";
  }

  /**
   * instr
   *   确定String1中是否包含String2。如果包含则返回String2在String1中的位置（从1开始），不包含则返回0。
   *   例
   *   instr(“This”，”s”) 的计算结果为 4
   *   instr(“This”，”sT”) 的计算结果为 0
   *   注意
   *   instr函数是区分大小写的。
   */
  public int instr(String str1, String str2) {
    // Adding 1 turns indexOf's 0-based position into a 1-based one and its -1 for "not found" into
    // 0. An empty str2 gives 1.
    return str1.indexOf(str2) + 1;
  }

  /**
   * exact
   *   比较String1和String2二者是否完全一样。
   *   例
   *   exact("This" , "THIS")的计算结果为 false
   *   注意
   *   此函数区分大小写。
   */
  public boolean exact(String str1, String str2) {
    return str1.equals(str2);
  }

  /**
   * leftstr
   *   从第1个字符开始，返回String左侧的前num个字符。
   *   如：string s="abcdefg";
   *   leftstr(s,2) 的结果是：ab
   */
  public String leftstr(String str, double count) {
    // The count is rounded to the nearest int, so 1.5 takes two characters. A rounded count above
    // the length makes substring throw.
    return str.substring(0, (int) (count + 0.5));
  }

  /**
   * StrLan
   *   返回String中字符的个数（长度）。
   *   strlan(String) > num
   */
  public int strlan(String str) {
    return str.length();
  }

  /**
   * lowerstr
   *   将String中的所有大写字母转换成小写字母。
   */
  public String lowerstr(String str) {
    return str.toLowerCase();
  }

  /**
   * midstr
   *   从String的第first个字符（从0开始）开始，取后面的count个字符。
   *   如：string s="abcdefg";
   *   midstr(s,2,3) 的结果是：cde
   */
  public String midstr(String str, double first, double count) {
    // first and count are each rounded separately, and the end position first + count must not
    // exceed the string's length.
    return str.substring((int) (first + 0.5), (int) (first + 0.5) + (int) (count + 0.5));
  }

  /**
   * rightstr
   *   返回String右侧的后num个字符。
   */
  public String rightstr(String str, double count) {
    // The rounded count is measured back from the end: "abcdefg" with count 2 gives substring(5),
    // which is "fg".
    return str.substring(str.length() - (int) (count + 0.5));
  }

  /**
   * newline
   *   新行字符。
   */
  public String newline() {
    return "\r\n";
  }

  /**
   * upperstr
   *   将String中的所有小写字母转换成大写字母。
   */
  public String upperstr(String str) {
    return str.toUpperCase();
  }

  /**
   * trim
   *   trim( string )，去除字符串两边的空格。
   */
  public String trim(String str) {
    return str.trim();
  }

  /**
   *   在值的两边各加一个空格.
   */
  public String spaces(Object object) {
    // String.valueOf turns null into the text null, so a null argument gives " null ".
    return " " + String.valueOf(object) + " ";
  }

  /**
   * text
   *   函数字符串合并，将所有参数依次转为字符串并连接.
   */
  public String text(Object... objects) {
    // Each argument is converted with String.valueOf in order, so null arguments appear as null
    // and no arguments give the empty string.
    String s = "";
    for (int i = 0; i < objects.length; i++) {
      s = s + String.valueOf(objects[i]);
    }
    return s;
  }

  /**
   * numtostr
   *   把数字转为字符串格式。
   */
  public String numtostr(double num, int dec) {
    // new BigDecimal(num) keeps the exact binary value of the double before rounding to dec places
    // with HALF_DOWN. So 2.5 with 0 gives 2, and 2.675 with 2 gives 2.67, because the stored
    // double is slightly below 2.675.
    return new BigDecimal(num).divide(new BigDecimal(1), dec, BigDecimal.ROUND_HALF_DOWN).toString();
  }

  /**
   * strtonum
   *   把字符串型数字转为数字格式。
   */
  public int strtonum(String num) {
    // Every character other than digits and '-' is removed first, so "abc42" gives 42. Text with
    // no digits or minus signs gives 0 below.
    String iNum = num.replaceAll("[^-0-9]+", "");
    if(num == null || num.equals("") || iNum.equals("")) {
      return 0;
    }
    // A leftover with a minus sign after the first position, or digits beyond int range, makes
    // parseInt throw NumberFormatException.
    return Integer.parseInt(iNum);
  }

  /**
   * ComputerDateTime
   *   获取当前时间的绝对数值形式。
   */
  public double computerdatetime() {
    Calendar calendar = Calendar.getInstance();
    // Epoch seconds are shifted forward by eight hours, so day boundaries fall on the shifted
    // clock, not on the JVM's zone.
    long day = calendar.getTimeInMillis() / 1000 + 8 * 3600;
    // day / 86400 is long division, so only whole days remain before the offset 70 * 365 + 19 is
    // added. The time of day is computed separately below.
    double date = day / 86400 + 70 * 365 + 19;
    // The remaining seconds become a fraction of a day: 43200 seconds into the shifted day gives
    // 0.5.
    double time = (day % 86400) / 86400.0;
    return date + time;
  }

  /**
   * currentdate
   *   获取当前日期，形式为(yyyy-1900)mmdd。
   */
  public int currentdate() {
    Calendar calendar = Calendar.getInstance();
    // Uses the JVM default zone. The year minus 1900 leads, so any year from 2000 on gives a
    // seven-digit value starting with 1.
    return (calendar.get(Calendar.YEAR) - 1900) * 10000 + (calendar.get(Calendar.MONTH) + 1) * 100 + calendar.get(Calendar.DAY_OF_MONTH);
  }

  /**
   * currenttime
   *   获取当前时间HHMM形式。
   */
  public double currenttime() {
    Calendar calendar = Calendar.getInstance();
    // Hours times 100 plus minutes, so 14:05 gives 1405.
    return calendar.get(Calendar.HOUR_OF_DAY) * 100 + calendar.get(Calendar.MINUTE);
  }

  /**
   * currenttime_s
   *   获取当前时间HHMMSS形式。
   */
  public double currenttime_s() {
    Calendar calendar = Calendar.getInstance();
    return calendar.get(Calendar.HOUR_OF_DAY) * 10000 + calendar.get(Calendar.MINUTE) * 100 +calendar.get(Calendar.SECOND);
  }

  /**
   * datetime2eltime
   *   将绝对时间数值转为HHMM形式.
   */
  public double datetime2eltime(double dateTime) {
    // Only the fractional day is used: 0.6 gives 14.4 hours, so h = 14 and m = 0.4 * 60 = 24,
    // returning 1424.
    double time = dateTime - (int) dateTime;
    int h = (int) (time * 24);
    int m = (int) ((time * 24 - h) * 60);
    return h * 100 + m;
  }

  /**
   * datetime2eltime_s
   *   将绝对时间数值转为HHMMSS形式.
   */
  public double datetime2eltime_s(double dateTime) {
    double time = dateTime - (int) dateTime;
    int h = (int) (time * 24);
    int m = (int) ((time * 24 - h) * 60);
    int s = (int) (((time * 24 - h) * 60 - m) * 60);
    return h * 10000 + m * 100 + s;
  }

  /**
   * datetimetostring
   *   将绝对时间数值转为 time格式。
   */
  public String datetimetostring(double datetime) {
    // A negative serial returns the fixed text without consulting the calendar.
    if(datetime < 0) {
      return "0001-01-01 00:00:00";
    }
    // Joins the m/d/yyyy date with the 12-hour clock text from timetostring.
    return datetostring(datetime) + " " + timetostring(datetime);
  }

  /**
   * datetostring
   *   将绝对日期转换为“m/d/yyyy”字符串格式。
   */
  public String datetostring(double date) {
    int Date = (int) date;
    // A zero or negative day count returns the fixed placeholder text.
    if(Date <= 0) {
      return "0001-01-01";
    }
    Calendar calendar = Calendar.getInstance();
    // The lenient Calendar rolls the day-of-month over, so day Date - 1 of the first month of 1900
    // spills into later months and years. A serial of 1 asks for day 0, which falls back to the
    // last day of the previous year. Only date fields are read afterwards, so the current time of
    // day left in the calendar does not matter.
    calendar.set(1900, 0, Date - 1);
    // Fields are not zero-padded, so single-digit months and days print as one digit.
    return String.format("%d", calendar.get(Calendar.MONTH) + 1) + "/"
        + String.format("%d", calendar.get(Calendar.DAY_OF_MONTH)) + "/"
        + String.format("%d", calendar.get(Calendar.YEAR));
  }

  /**
   * day
   *   返回当前bar日数值。
   */
  public int day() {
    // Reads the day of month of the bar's begin time.
    return barSeries.beginTime().getDate();
  }

  /**
   * day
   *   返回bar n个周期前的bar日数值。
   */
  public int day(double index) {
    // Adding 0.5 before the cast rounds a non-negative look-back to the nearest int, so 1.6 reads
    // barSeries.get(2). The same rounding is used by every index overload below.
    return barSeries.get((int) (index + 0.5)).getBeginTime().getDate();
  }

  /**
   * dayfromdatetime
   *   从绝对时间中获取日期中的（1～31）日数值。
   */
  public int dayfromdatetime(double datetime) {
    int Date = (int) datetime;
    if(Date <= 0) {
      // A non-positive serial returns day 1 instead of consulting the calendar.
      return 1;
    }
    Calendar calendar = Calendar.getInstance();
    calendar.set(1900, 0, Date - 1);

    return calendar.get(Calendar.DAY_OF_MONTH);
  }

  /**
   * dayofmonth
   *   从yyyymmdd中获取日（1～31）数值。
   */
  public int dayofmonth(double date) {
    if(date <= 0) {
      return 0;
    }
    // Only the last two digits are read, which works for both yyyymmdd and (yyyy-1900)mmdd values.
    return (int)date % 100;
  }

  /**
   * dayofweek
   *   从(yyyy-1900)mmdd的日期值中，获取星期的信息。0为星期日，1为星期一，……，6为星期六。
   */
  public int dayofweek(double date) {
    int Date = (int) date;
    // Splits (yyyy-1900)mmdd into its parts, adding 1900 back to the year.
    int year = Date / 10000 + 1900;
    int month = Date / 100 % 100;
    int day = Date % 100;

    // An out-of-range month becomes 1, and below, an out-of-range day becomes 1, so malformed
    // input still yields some weekday.
    if((month == 0) || (month > 12)) {
      month = 1;
    }
    // The formula treats January and February as months 13 and 14 of the previous year, so that
    // leap days fall at the end of its year.
    if(month < 3) {
      year = year - 1;
      month += 12;
    }
    if((day == 0) || (day > 31)) {
      day = 1;
    }

    // Weekday congruence over the adjusted year, month and day. The result modulo 7 uses 0 for
    // Sunday, matching sunday() and monday() through saturday().
    return (day + 1 + 2 * month + 3 * (month + 1) / 5 + year + year / 4 - year / 100 + year / 400) % 7;
  }

  /**
   * dayofweekfromdatetime
   *   从绝对时间中获取日期中的星期数值。
   */
  public int dayofweekfromdatetime(double datetime) {
    if(datetime < 0) {
      // A negative serial gives -1, which is outside the 0–6 weekday range.
      return -1;
    }
    int date = (int) datetime;
    Calendar calendar = Calendar.getInstance();
    // Same lenient rollover as datetostring. Then the full calendar year feeds the same congruence
    // as dayofweek.
    calendar.set(1900, 0, date - 1);
    int year = calendar.get(Calendar.YEAR);
    int month = calendar.get(Calendar.MONTH) + 1;
    int day = calendar.get(Calendar.DAY_OF_MONTH);

    if(month < 3) {
      year = year - 1;
      month += 12;
    }

    return (day + 1 + 2 * month + 3 * (month + 1) / 5 + year + year / 4 - year / 100 + year / 400) % 7;
  }

  /**
   * el_datestr
   *   由日、月、年生成yyyymmdd形式的字符串。
   */
  public String el_datestr(double dd, double mm, double yyyy) {
    // The year is printed as-is, followed by month and day padded to two digits, so dd 5 and mm 3
    // add 0305 after the year digits.
    return (int)yyyy + String.format("%02d", (int) mm) + String.format("%02d", (int) dd);
  }

  /**
   * eldatetodatetime
   *   el日期格式转绝对时间日期格式，eldatetodatetime( date )。
   */
  public double eldatetodatetime(double date) {
    int Date = (int) date;
    Calendar calendar = Calendar.getInstance();
    // Calendar months are zero-based, hence the -1. Hour, minute and second keep the current time
    // of day.
    calendar.set(Date / 10000 + 1900, Date % 10000 / 100 - 1, Date % 100);
    // Same arithmetic as computerdatetime's whole-day part, so the result is a day count in the
    // same numeric form.
    return (calendar.getTimeInMillis() / 1000 + 8 * 3600) / 86400 + 70 * 365 + 19;
  }

  /**
   * eltimetodatetime
   *   el时间（HHMM）转为无日期绝对时间。
   */
  public double eltimetodatetime(double time) {
    int Time = (int) time;
    Calendar calendar = Calendar.getInstance();
    // Only the time fields are set, on today's date. Because of the eight-hour shift, the fraction
    // matches the given clock time only when the JVM's default zone is eight hours ahead of UTC.
    // For example, 1430 then gives 52200 / 86400 ≈ 0.604.
    calendar.set(Calendar.HOUR_OF_DAY, Time / 100);
    calendar.set(Calendar.MINUTE, Time % 100);
    calendar.set(Calendar.SECOND, 0);
    return ((calendar.getTimeInMillis() / 1000 + 8 * 3600) % 86400) / 86400.0;
  }

  /**
   * eltimetodatetime_s
   *   el时间（HHMMSS）转为无日期绝对时间.
   */
  public double eltimetodatetime_s(double time) {
    int Time = (int) time;
    Calendar calendar = Calendar.getInstance();
    // HHMMSS is split as 143015 into hour 14, minute 30 and second 15.
    calendar.set(Calendar.HOUR_OF_DAY, Time / 10000);
    calendar.set(Calendar.MINUTE, (Time % 10000) / 100);
    calendar.set(Calendar.SECOND, Time % 100);
    return ((calendar.getTimeInMillis() / 1000 + 8 * 3600) % 86400) / 86400.0;
  }

  /**
   * encodedate
   *   由年、月、日生成绝对时间日期。
   */
  public double encodedate(double yy, double mm, double dd) {
    Calendar calendar = Calendar.getInstance();
    // Two-digit years are windowed: below 50 means 2000 plus the value (24 becomes 2024), and 50
    // or more means 1900 plus the value (99 becomes 1999).
    if(yy < 50) {
      yy += 2000;
    } else {
      yy += 1900;
    }
    // Months are zero-based in Calendar, hence mm - 1. The result is whole days in the same form
    // as computerdatetime.
    calendar.set((int)yy, (int)mm - 1, (int)dd);
    return (calendar.getTimeInMillis() / 1000 + 8 * 3600) / 86400 + 70 * 365 + 19;
  }

  /**
   * encodetime
   *   由时、分、秒、毫秒生成无日期绝对时间。
   */
  public double encodetime(double HH, double mm, double ss, double mmm) {
    Calendar calendar = Calendar.getInstance();
    calendar.set(Calendar.HOUR_OF_DAY, (int)HH);
    calendar.set(Calendar.MINUTE, (int)mm);
    calendar.set(Calendar.SECOND, (int)ss);
    calendar.set(Calendar.MILLISECOND, (int)mmm);
    // Unlike eltimetodatetime, the division is done in double, so the milliseconds set above
    // survive into the fraction.
    return ((double) calendar.getTimeInMillis() / (double)1000 + (double)8 * 3600) % 86400 / (double)86400;
  }

  /**
   * friday
   *   friday
   *   获得星期五标志，不需要参数。
   */
  public int friday() {
    return 5;
  }

  /**
   * hour
   *   获取当前bar的小时。这个函数指出当前时间是按24小时制的具体小时，时间范围从0 ~ 23 。
   */
  public int hour() {
    return barSeries.beginTime().getHours();
  }

  /**
   * hour
   *   获取当前bar n个周期前的时间值。
   */
  public int hour(double index) {
    return barSeries.get((int) (index + 0.5)).getBeginTime().getHours();
  }

  /**
   * hourfromdatetime
   *   从绝对日期中获取是小时。
   */
  public int hourfromdatetime(double datetime) {
    double time = datetime - (int) datetime;
    // Whole hours of the fractional day: 0.75 gives 18.
    int h = (int) (time * 24);
    return h;
  }

  /**
   * juliantodate
   *   绝对日期转(yyyy-1900)mmdd形式。
   */
  public String juliantodate(double datetime) {
    Calendar calendar = Calendar.getInstance();
    // Same serial-to-calendar rollover as datetostring, printed as (yyyy-1900) followed by a
    // padded month and day, so a year-2000 serial starts with 100.
    calendar.set(1900, 0, (int) datetime - 1);
    return (calendar.get(Calendar.YEAR) - 1900) + String.format("%02d", calendar.get(Calendar.MONTH) + 1)
        + String.format("%02d", calendar.get(Calendar.DAY_OF_MONTH));
  }

  /**
   * lastcalcjdate
   *   lastcalcjdate和lastcalcmmtime、lastcalcsstime等三个函数可以共同获取系统最后一次计算时的时间。
   *   例：
   *   double LastCalcJDate1 = round( LastCalcJDate, 5 );
   */
  public double lastcalcjdate() {
    Calendar calendar = Calendar.getInstance();
    // Uses the current bar's begin time instead of the clock. Only whole days are kept, in the
    // computerdatetime form.
    calendar.setTime(barSeries.get().getBeginTime());
    return (calendar.getTimeInMillis() / 1000 + 8 * 3600) / 86400 + 70 * 365 + 19;
  }

  /**
   * lastcalcmmtime
   *   返回当前bar开始时间是当天的第几分钟。
   */
  public double lastcalcmmtime() {
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(barSeries.get().getBeginTime());
    // Seconds into the shifted day divided by 60 with long division, so 34200 seconds gives 570.
    return ((calendar.getTimeInMillis() / 1000 + 8 * 3600) % 86400) / 60;
  }

  /**
   * lastcalcsstime
   *   返回当前bar开始时间是当天的第几秒。
   */
  public double lastcalcsstime() {
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(barSeries.get().getBeginTime());
    // Seconds into the shifted day, in the range 0–86399.
    return ((calendar.getTimeInMillis() / 1000 + 8 * 3600) % 86400);
  }

  /**
   * minute
   *   获取当前bar的分钟。这个函数用于指出当前bar是按24小时制的具体哪一个分中所示的时间，范围从0 ~ 59 。
   */
  public int minute() {
    return barSeries.beginTime().getMinutes();
  }

  /**
   * minute
   *   获取当前bar n个周期前的分钟。
   */
  public int minute(double index) {
    return barSeries.get((int) (index + 0.5)).getBeginTime().getMinutes();
  }

  /**
   * minutesfromdatetime
   *   从绝对日期中获取是分钟。
   */
  public int minutesfromdatetime(double datetime) {
    // Minutes within the hour of the fractional day: 0.6 gives 14.4 hours, whose 0.4 becomes 24
    // minutes.
    double time = datetime - (int) datetime;
    int h = (int) (time * 24);
    int m = (int) ((time * 24 - h) * 60);
    return m;
  }

  /**
   * monday
   *   monday
   *   获得星期一标志，不需要参数。
   */
  public int monday() {
    return 1;
  }

  /**
   * month
   *   获取当前bar的月份（0～11）。
   */
  public int month() {
    return barSeries.beginTime().getMonth();
  }

  /**
   * month
   *   获取当前bar n个周期前的月份（0～11）。
   */
  public int month(double index) {
    return barSeries.get((int) (index + 0.5)).getBeginTime().getMonth();
  }

  /**
   * monthfromdatetime
   *   从绝对日期中获取是月份。
   */
  public int monthfromdatetime(double datetime) {
    Calendar calendar = Calendar.getInstance();
    // Returns 1–12, unlike month(), which returns 0–11.
    calendar.set(1900, 0, (int) datetime - 1);
    return calendar.get(Calendar.MONTH) + 1;
  }

  /**
   * saturday
   *   saturday
   *   获得星期六标志，不需要参数。
   */
  public int saturday() {
    return 6;
  }

  /**
   * second
   *   second
   *   获取当前bar的秒钟。这个函数用于指出当前bar是按24小时制的具体哪一个秒钟所示的时间，范围从0 ~ 59 。
   */
  public int second() {
    return barSeries.beginTime().getSeconds();
  }

  /**
   * second
   *   second
   *   获取当前bar n个周期前的秒钟。
   */
  public int second(double index) {
    return barSeries.get((int) (index + 0.5)).getBeginTime().getSeconds();
  }

  /**
   * secondfromdatetime
   *   从绝对日期中获取是秒钟。
   */
  public int secondfromdatetime(double datetime) {
    // Same split as minutesfromdatetime, carried one step further to whole seconds.
    double time = datetime - (int) datetime;
    int h = (int) (time * 24);
    int m = (int) ((time * 24 - h) * 60);
    int s = (int) (((time * 24 - h) * 60 - m) * 60);
    return s;
  }

  /**
   * stringtodate
   *   由yyyy/mm/dd转为yyyymmdd形式的日期数据。
   */
  public int stringtodate(String date) {
    // Expects yyyy/mm/dd with exactly 4, 2 and 2 digits. Any other shape returns 19000101, and
    // non-digits of the right length make parseInt throw. The result keeps the full year, unlike
    // the (yyyy-1900)mmdd form used elsewhere.
    String[] arrOfDate = date.split("/");
    if(arrOfDate.length != 3 || arrOfDate[0].length() != 4 || arrOfDate[1].length() != 2 || arrOfDate[2].length() != 2){
      return 19000101;
    }
    // Years before 1900, months over 12 and days over 31 are rejected with the same 19000101
    // value. Zero months or days are not caught here.
    if(Integer.parseInt(arrOfDate[0]) < 1900 || Integer.parseInt(arrOfDate[1]) > 12 || Integer.parseInt(arrOfDate[2]) > 31){
      return 19000101;
    }
    return Integer.parseInt(arrOfDate[0]) * 10000 + Integer.parseInt(arrOfDate[1]) * 100 + Integer.parseInt(arrOfDate[2]);
  }

  /**
   * stringtodatetime
   *   yyyy/mm/dd hh:mm:ss am/pm 转绝对时间日期格式。
   */
  public double stringtodatetime(String datetime) {
    // Needs exactly three space-separated parts: the date, the clock time and am/pm.
    String[] arrOfDatetime = datetime.split(" ");
    if(arrOfDatetime.length != 3) {
      return 19000101;
    }
    // Adds the integer date to the 0.hhmmss fraction, so the integer part is the date and the
    // decimals hold the time.
    return stringtodate(arrOfDatetime[0]) + stringtotime(arrOfDatetime[1] + " " + arrOfDatetime[2]);
  }

  /**
   * stringtotime
   *   hh:mm:ss am/pm转为0.hhmmss形式的时间数值。
   */
  public double stringtotime(String time) {
    String[] arrOfTime = time.split(":");
    // Splitting on ':' leaves "ss am" as the third part, so its length must be exactly 5.
    if(arrOfTime.length != 3 || arrOfTime[0].length() != 2 || arrOfTime[1].length() != 2 || arrOfTime[2].length() != 5){
      return 0;
    }
    String[] ss_tt = arrOfTime[2].split(" ");
    // The % 12 maps 12 am to 0. The pm check then adds 12, so 12 pm stays 12, while "02:30:15 pm"
    // gives hh = 14 and returns 0.14 + 0.0030 + 0.000015 = 0.143015.
    double hh = Double.parseDouble(arrOfTime[0]) % 12;
    // Only the exact lowercase "pm" is recognised; any other suffix is treated as am.
    if(ss_tt[1].equals("pm")){
      hh += 12;
    }
    return hh / 100 + Double.parseDouble(arrOfTime[1]) / 10000 + Double.parseDouble(ss_tt[0]) / 1000000;
  }

  /**
   * sunday
   *   sunday
   *   获得星期日标志，不需要参数。
   */
  public int sunday() {
    return 0;
  }

  /**
   * thursday
   *   thursday
   *   获得星期四标志，不需要参数。
   */
  public int thursday() {
    return 4;
  }

  /**
   * time_s2time
   *   将带秒的时间转换为不带秒的时间.
   */
  public double time_s2time(double time_s) {
    // The cast happens before dividing, so the division is integer: 143015 gives 1430.
    return (int) time_s / 100;
  }

  /**
   * time2time_s
   *   将不带秒的时间转换为带秒的时间.
   */
  public double time2time_s(double time) {
    return time * 100;
  }

  /**
   * timetostring
   *   将绝对时间数值转为hh:mm:ss am/pm形式。
   */
  public String timetostring(double time) {
    double Time = time - (int) time;
    // A whole-number serial has no time part and returns the fixed midnight text.
    if(Time <= 0) {
      return "00:00:00";
    }
    int h = (int) (Time * 24);
    int m = (int) ((Time * 24 - h) * 60);
    int s = (int) (((Time * 24 - h) * 60 - m) * 60);
    String am = " am";
    // Hours above 12 drop by 12 and take pm; 12 stays 12 pm; 0 stays 0 am. Fields are unpadded, so
    // 0.75 prints as 6:0:0 pm.
    if(h >= 12) {
      if(h > 12) {
        h -= 12;
      }
      am = " pm";
    }

    return String.format("%d", h) + ":" + String.format("%d", m) + ":" + String.format("%d", s) + am;
  }

  /**
   * tuesday
   *   获得星期二标志.
   */
  public int tuesday() {
    return 2;
  }

  /**
   * wednesday
   *   获得星期三标志.
   */
  public int wednesday() {
    return 3;
  }

  /**
   * weekday
   *   获取当前bar的天所示的星期几。
   */
  public int weekday() {
    // getDay returns 0 for Sunday through 6 for Saturday, matching the sunday() to saturday()
    // constants.
    return barSeries.beginTime().getDay();
  }

  /**
   * weekday
   *   获取当前bar n个周期前的天所示的星期几。
   */
  public int weekday(double index) {
    return barSeries.get((int) (index + 0.5)).getBeginTime().getDay();
  }

  /**
   * year
   *   获取当前bar的年份数值（年份减去1900）。
   */
  public int year() {
    // Same year-minus-1900 form that currentdate uses in its leading digits.
    return barSeries.beginTime().getYear();
  }

  /**
   * year
   *   获取当前bar n个周期前的年份数值（年份减去1900）。
   */
  public int year(double index) {
    return barSeries.get((int) (index + 0.5)).getBeginTime().getYear();
  }

  /**
   * yearfromdatetime
   *   从绝对日期中获取是年份。
   */
  public int yearfromdatetime(double datetime) {
    Calendar calendar = Calendar.getInstance();
    calendar.set(1900, 0, (int) datetime - 1);
    // Returns the full calendar year, unlike year(), which subtracts 1900.
    return calendar.get(Calendar.YEAR);
  }

  /**
   * barinterval
   *   用户选择的单位数值，如用户在参数中选择了5分钟，该函数将返回值5。
   */
  public int barinterval() {
    // Only the first configured cycle is consulted. With none configured, 1 is returned.
    List<BarCycle> cycles = base.getBarCycles();
    if(cycles.size() == 0){
      return 1;
    } else{
      return cycles.get(0).getUnitLength();
    }
  }

  /**
   * bartype
   *   返回bar的周期单位。
   */
  public Unit bartype() {
    //直接返回Unit，而不是以EL定义的数字返回.
    List<BarCycle> cycles = base.getBarCycles();
    // With no bar cycle configured, there is no bar type.
    if(cycles.size() == 0){
      return null;
    }
    return cycles.get(0).getUnit();
  }

  /**
   * datacompression
   *   返回bar的周期单位。
   */
  public Unit datacompression() {
    return bartype();
  }

  /**
   * bigpointvalue
   *   合约大点价值。
   */
  public double bigpointvalue() {
    // Contract size times price factor; pointvalue and contractunit return the contract size
    // alone.
    return base.getContractObject().getContractSizeValue() * base.getContractObject().getPriceFactor();
  }

  /**
   * pointvalue
   *   合约规模值。
   */
  public double pointvalue() {
    return base.getContractObject().getContractSizeValue();
  }

  /**
   *   priceScale
   *   返回合约的价格因子。
   */
  public double pricescale() {
    return base.getContractObject().getPriceFactor();
  }

  /**
   *   Category
   *   返回合约类别，固定为1。
   */
  public int category() {
    return 1;
  }

  /**
   * barcount
   *   返回当前的加载的实际bar数量。
   */
  public int barcount() {
    // Counts the bars held by the current series, not the bars ever processed.
    return barSeries.size();
  }

  /**
   * barstatus
   *   返回linecalc当前bar的状态。0 = BarOpen；1 = BarClosing；2 = BarHistory。
   */
  public int barstatus(double index) {
    // Reads the status stored on the looked-up bar; with no argument, the current bar is used.
    return barSeries.get((int) (index + 0.5)).getStatus();
  }

  /**
   * barstatus
   *   返回linecalc当前bar的状态。0 = BarOpen；1 = BarClosing；2 = BarHistory。
   */
  public int barstatus() {
    return barstatus(0);
  }

  /**
   * close
   *   返回当前bar的收盘价。
   */
  public double close(double index) {
    // Same nearest-int rounding of the look-back as the other index overloads.
    return barSeries.close((int) (index + 0.5));
  }

  /**
   * close
   *   返回当前bar的收盘价。
   */
  public double close() {
    return barSeries.close();
  }

  /**
   * c
   *   返回当前bar的收盘价。
   */
  public double c(double index) {
    return barSeries.close((int) (index + 0.5));
  }

  /**
   * c
   *   返回当前bar的收盘价。
   */
  public double c() {
    return barSeries.close();
  }

  /**
   * currentbar
   *   返回当前计算bar的索引(位置)。
   *   codeID = "NO." + numToStr(currentBar, 0);
   *   currentbar() > 10状态
   */
  public int currentbar(double index) {
    // Returns the index stored on the bar, not its position in barSeries.
    return barSeries.get((int) (index + 0.5)).getIndex();
  }

  /**
   * currentbar
   *   返回当前计算bar的索引(位置)。
   *   codeID = "NO." + numToStr(currentBar, 0);
   *   currentbar() > 10状态
   */
  public int currentbar() {
    return currentbar(0);
  }

  /**
   * date
   *   返回bar实际所在市场的自然日期数值。
   */
  public int date(double index) {
    // Formats the bar's begin time as yyyyMMdd and parses it, so the full year is kept, unlike
    // currentdate's (yyyy-1900)mmdd form.
    return Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(barSeries.get((int) (index + 0.5)).getBeginTime()));
  }

  /**
   * date
   *   返回bar实际所在市场的自然日期数值。
   */
  public int date() {
    return date(0);
  }

  /**
   * d
   *   返回bar实际所在市场的自然日期数值。
   */
  public int d(double index) {
    return date(index);
  }

  /**
   * d
   *   返回bar实际所在市场的自然日期数值。
   */
  public int d() {
    return date(0);
  }

  /**
   * getexchangename
   *   返回合约交易所名称。
   */
  public String getexchangename() {
    return base.getContractObject().getExchangeName();
  }

  /**
   * getsymbolname
   *   返回合约的品种名称。
   */
  public String getsymbolname() {
    // Returns the contract's category name.
    return base.getContractObject().getCategoryName();
  }

  /**
   * high
   *   返回当前bar的最高价。
   */
  public double high(double index) {
    return barSeries.high((int) (index + 0.5));
  }

  /**
   * high
   *   返回当前bar的最高价。
   */
  public double high() {
    return barSeries.high();
  }

  /**
   * h
   *   返回当前bar的最高价。
   */
  public double h(double index) {
    return barSeries.high((int) (index + 0.5));
  }

  /**
   * h
   *   返回当前bar的最高价。
   */
  public double h() {
    return barSeries.high();
  }

  /**
   * historydataexist
   *   HistoryDataExist 判断历史数据是否可用。
   */
  public boolean historydataexist() {
    // True once the current series holds at least one bar.
    return barSeries.size() > 0;
  }

  /**
   * low
   *   返回当前bar的最低价。
   */
  public double low(double index) {
    return barSeries.low((int) (index + 0.5));
  }

  /**
   * low
   *   返回当前bar的最低价。
   */
  public double low() {
    return barSeries.low();
  }

  /**
   * l
   *   返回当前bar的最低价。
   */
  public double l(double index) {
    return barSeries.low((int) (index + 0.5));
  }

  /**
   * l
   *   返回当前bar的最低价。
   */
  public double l() {
    return barSeries.low();
  }

  /**
   * open
   *   返回当前bar的开盘价。
   */
  public double open(double index) {
    return barSeries.open((int) (index + 0.5));
  }

  /**
   * open
   *   返回当前bar的开盘价。
   */
  public double open() {
    return barSeries.open();
  }

  /**
   * o
   *   返回当前bar的开盘价。
   */
  public double o(double index) {
    return barSeries.open((int) (index + 0.5));
  }

  /**
   * o
   *   返回当前bar的开盘价。
   */
  public double o() {
    return barSeries.open();
  }

  /**
   * openint
   *   持仓量，返回当前bar的持仓量。
   */
  public double openint(double index) {
    return barSeries.openInt((int) (index + 0.5));
  }

  /**
   * openint
   *   持仓量，返回当前bar的持仓量。
   */
  public double openint() {
    return barSeries.openInt();
  }

  /**
   * i
   *   持仓量，返回当前bar的持仓量。
   */
  public double i(double index) {
    // The value is already rounded here; openint adds 0.5 again, but that cannot change an int.
    return openint((int)(index + 0.5));
  }

  /**
   * i
   *   持仓量，返回当前bar的持仓量。
   */
  public double i() {
    return openint();
  }

  /**
   * time
   *   返回当前bar的时间。
   *   EL中采用了hhmmss时间变量，此处保留hhmmssSSS的格式.
   */
  public double time(double index) {
    // The bar's begin time as HHmmssSSS digits divided by 10^9 puts them after the decimal point,
    // giving 0.HHmmssSSS, the same decimal layout as stringtotime's 0.hhmmss.
    String time = StringUtil.date2HHmmssSSS(barSeries.get((int) (index + 0.5)).getBeginTime());
    return Double.parseDouble(time) / 1000000000;
  }

  /**
   * time
   *   返回当前bar的时间。
   */
  public double time() {
    return time(0);
  }

  /**
   * t
   *   返回当前bar的时间。
   */
  public double t(double index) {
    return time(index);
  }

  /**
   * t
   *   返回当前bar的时间。
   */
  public double t() {
    return time(0);
  }

  /**
   * volume
   *   返回当前bar的交易量。
   */
  public double volume(double index) {
    return barSeries.vol((int) (index + 0.5));
  }

  /**
   * volume
   *   返回当前bar的交易量。
   */
  public double volume() {
    return barSeries.vol();
  }

  /**
   * v
   *   返回当前bar的交易量。
   */
  public double v(double index) {
    return barSeries.vol((int) (index + 0.5));
  }

  /**
   * v
   *   返回当前bar的交易量。
   */
  public double v() {
    return barSeries.vol();
  }

  /**
   * bidasksize
   *   返回当前的买卖档的档数。
   */
  public int bidasksize() {
    // Depth is measured on the ask side only and is used to bound both ask and bid lookups. At
    // least five levels are read, so the array must hold indexes 0 to 4.
    DepthMDItem[] depth = base.getLastMD().getL2MDAskArray();
    // Scans down from level 4 and returns one more than the deepest level with nonzero volume. If
    // levels 1–4 are all empty, 1 is returned, whatever level 0 holds. Example: volume at levels
    // 0–2 only gives 3.
    for (int i = 4; i > 0; i--) {
      if (depth[i].getVol() != 0) {
        return i + 1;
      }
    }
    return 1;
  }

  /**
   * canmarketorder
   *   策略是否允许按市场发送订单。
   */
  public boolean canmarketorder() {
    // Fixed capability flag: market orders are always reported as allowed.
    return true;
  }

  /**
   * canshorttrade
   *   策略是否允许卖空交易。
   */
  public boolean canshorttrade() {
    return true;
  }

  /**
   * canstoporder
   *   策略是否允许发送止损单。
   */
  public boolean canstoporder() {
    // Fixed capability flag: stop orders are always reported as unavailable.
    return false;
  }

  /**
   * cantrade
   *   返回合约是否可以交易。
   */
  public boolean cantrade() {
    return true;
  }

  /**
   * contractunit
   *   返回当前合约的交易单位。
   */
  public double contractunit() {
    return base.getContractObject().getContractSizeValue();
  }

  /**
   * currencyName
   *   返回当前合约的币种名称。
   */
  public String currencyname() {
    return base.getContractObject().getCurrencyName();
  }

  /**
   * currencySymbol
   *   返回当前合约的币种标识符。
   */
  public String currencysymbol() {
    // The lookup table is rebuilt on every call.
    Map<String, String> symbol = new HashMap<String, String>();
    symbol.put("CNY", "\uffe5");
    symbol.put("USD", "$");
    symbol.put("EUR", "\u20ac");
    symbol.put("GBP", "\u00a3");
    symbol.put("HKD", "HK$");
    symbol.put("JPY", "\u00a5");
    symbol.put("KER", "\u20a9");
    symbol.put("NZD", "NZ$");
    symbol.put("RUB", "\u0440\u0443\u0431");
    symbol.put("SGD", "SG$");
    symbol.put("TWD", "TW$");
    // A currency code absent from the table gives null.
    return symbol.get(base.getContractObject().getCurrencyCode());
  }

  /**
   * ExpiredDate
   *   返回当前合约的到期日。
   */
  public String expireddate() {
    // Appending "" converts the last trading day value to text, whatever its type.
    return base.getContractObject().getCategory().getLastTradingDay() + "";
  }

  /**
   * MaintenanceMargin
   *   返回当前合约的维持保证金。
   */
  public double maintenancemargin() {
    return base.getContractObject().getCategory().getMaintenance();
  }

  /**
   * minmove
   *   返回当前bar的最小波动单位。
   */
  public double minmove(double index) {
    // The look-back is rounded before delegating to the base strategy.
    return base.getMinMove((int) (index + 0.5));
  }

  /**
   * minmove
   *   返回当前bar的最小波动单位。
   */
  public double minmove() {
    return base.getMinMove();
  }

  /**
   * symbol
   *   返回合约代码。
   */
  public String symbol() {
    return base.getContractObject().getContractCode();
  }

  /**
   * symboltype
   *   返回合约种类。
   */
  public String symboltype() {
    return base.getContractObject().getCategoryCode();
  }

  /**
   * q_askprice
   *   报价卖一价格。
   */
  public double q_askprice() {
    return base.getLastMD().getAskPrice1();
  }

  /**
   * q_askprice
   *   报价第index档卖价。
   */
  public double q_askprice(double index) {
    // Negative or too-deep levels give NaN. The rounded index must be below bidasksize(): with
    // depth 3, 2.4 reads level 2, but 2.5 rounds to 3 and is rejected.
    if(index < 0 || (int) (index + 0.5) >= bidasksize()){
      return Double.NaN;
    }
    DepthMDItem[] askArray = base.getLastMD().getL2MDAskArray();
    return askArray[(int)(index + 0.5)].getPrice();
  }

  /**
   * q_askvol
   *   报价卖一量。
   */
  public int q_askvol() {
    return base.getLastMD().getAskVol1();
  }

  /**
   * q_askvol
   *   报价第index档卖量。
   */
  public int q_askvol(double index) {
    // Same bounds as q_askprice, but returns 0 volume instead of NaN.
    if(index < 0 || (int) (index + 0.5) >= bidasksize()){
      return 0;
    }
    DepthMDItem[] askArray = base.getLastMD().getL2MDAskArray();
    return askArray[(int) (index + 0.5)].getVol();
  }

  /**
   * q_avgprice
   *   均价。
   *   返回当前行情快照的均价。
   */
  public double q_avgprice() {
    return base.getLastMD().getAvgLatestPrice();
  }

  /**
   * q_bidprice
   *   报价买一价格。
   */
  public double q_bidprice() {
    return base.getLastMD().getBidPrice1();
  }

  /**
   * q_bidprice
   *   报价第index档买价。
   */
  public double q_bidprice(double index) {
    // The bound comes from bidasksize(), which counts ask levels, so bid levels beyond the ask
    // depth are not returned.
    if(index < 0 || (int) (index + 0.5) >= bidasksize()){
      return Double.NaN;
    }
    DepthMDItem[] bidArray = base.getLastMD().getL2MDBidArray();
    return bidArray[(int)(index + 0.5)].getPrice();
  }

  /**
   * q_bidvol
   *   报价买一量。
   */
  public int q_bidvol() {
    return base.getLastMD().getBidVol1();
  }

  /**
   * q_bidvol
   *   报价第index档买量。
   */
  public int q_bidvol(double index) {
    // Same bounds as q_bidprice, but returns 0 volume instead of NaN.
    if(index < 0 || (int) (index + 0.5) >= bidasksize()){
      return 0;
    }
    DepthMDItem[] bidArray = base.getLastMD().getL2MDBidArray();
    return bidArray[(int) (index + 0.5)].getVol();
  }

  /**
   * q_close
   *   报价收盘价。
   */
  public double q_close() {
    return base.getLastMD().getTodayClosePrice();
  }

  /**
   * q_high
   *   报价当天的最高价。
   */
  public double q_high() {
    return base.getLastMD().getHigh();
  }

  /**
   * q_hishigh
   *   报价历史最高价。
   */
  public double q_hishigh() {
    return base.getLastMD().getL2MDHighInHistory();
  }

  /**
   * q_hislow
   *   报价历史最低价。
   */
  public double q_hislow() {
    return base.getLastMD().getL2MDLowInHistory();
  }

  /**
   * q_last
   *   报价现价（成交价格）。
   */
  public double q_last() {
    return base.getLastMD().getLatestPrice();
  }

  /**
   * q_lastvol
   *   报价成交量。
   */
  public int q_lastvol() {
    return base.getLastMD().getLatestVol();
  }

  /**
   * q_low
   *   报价当天的最低价。
   */
  public double q_low() {
    return base.getLastMD().getLow();
  }

  /**
   * q_lowerlimit
   *   涨跌停板中的跌板。
   */
  public double q_lowerlimit() {
    return base.getLastMD().getLowerLimitPrice();
  }

  /**
   * q_open
   *   报价开盘价。
   */
  public double q_open() {
    return base.getLastMD().getOpen();
  }

  /**
   * q_openint
   *   报价当前的持仓量。
   */
  public int q_openint() {
    return base.getLastMD().getOpenInt();
  }

  /**
   * q_preopenint
   *   报价昨持仓量。
   */
  public int q_preopenint() {
    return base.getLastMD().getYesterdayOpenInt();
  }

  /**
   * q_upperlimit
   *   涨停板中的涨板。
   */
  public double q_upperlimit() {
    return base.getLastMD().getUpperLimitPrice();
  }

  /**
   * quotedataexist
   *   判断实时行情是否可用。
   */
  public boolean quotedataexist() {
    // Whether quote data counts as valid is decided by the snapshot's own isValid flag.
    return base.getLastMD().isValid();
  }

  /**
   * enum_buy
   *   买入。
   */
  public int enum_buy() {
    return 1;
  }

  /**
   * enum_canceled
   *   撤单。
   */
  public OrderStatus enum_canceled() {
    return OrderStatus.CANCELED;
  }

  /**
   * enum_canceling
   *   正在撤单。
   */
  public int enum_canceling() {
    return 7;
  }

  /**
   * enum_declare
   *   报单。
   */
  public com.lanlazo.stp.trader.OrderStatus enum_declare() {
    return OrderStatus.TRIGGERED;
  }

  /**
   * enum_declared
   *   报出。
   */
  public com.lanlazo.stp.trader.OrderStatus enum_declared() {
      return OrderStatus.STARTED;
  }

  /**
   * enum_deleted
   *   报单已经被删除。
   */
  public int enum_deleted() {
    return 5;
  }

  /**
   * enum_entry
   *   开仓。
   */
  public int enum_entry() {
    return 1;
  }

  /**
   * enum_exit
   *   平仓。
   */
  public int enum_exit() {
    return -1;
  }

  /**
   * enum_exittoday
   *   平今。
   */
  public int enum_exittoday() {
    return 3;
  }

  /**
   * enum_filled
   *   成交。
   */
  public com.lanlazo.stp.trader.OrderStatus enum_filled() {
      return OrderStatus.FILLED;
  }

  /**
   * enum_fillpart
   *   部成。
   */
  public com.lanlazo.stp.trader.OrderStatus enum_fillpart() {
      return OrderStatus.PARTIAL;
  }

  /**
   * enum_sell
   *   卖出。
   */
  public int enum_sell() {
    return -1;
  }

  /**
   * buy
   *   用限价单买入。
   */
  public boolean buy(double num, double price) {
    // Quantities below 1 and negative prices are rejected with false, and no order is sent.
    if(num < 1 || price < 0){
      return false;
    }
    // When short, the whole short position is first closed at the bar close through buytocover(),
    // then the new long order is sent. The true result does not depend on whether that close was
    // accepted.
    if(marketposition() < 0){
      buytocover();
    }
    // The quantity is rounded to the nearest int, so 2.5 sends 3.
    base.buy((int)(num + 0.5), price, 0);
    return true;
  }

  /**
   * buy
   *   用限价单买入。
   */
  public boolean buy(double num) {
    // Uses the current bar's close as the limit price.
    return buy(num, barSeries.close());
  }

  /**
   * sellshort
   *   用限价单卖出。
   */
  public boolean sellshort(double num, double price) {
    if(num < 1 || price < 0){
      return false;
    }
    // When long, the whole long position is first closed at the bar close through sell(), then the
    // short order is sent.
    if(marketposition() > 0){
      sell();
    }
    base.sell((int) (num + 0.5), price, 0);
    return true;
  }

  /**
   * sellshort
   *   用限价单卖出。
   */
  public boolean sellshort(double num) {
    return sellshort(num, barSeries.close());
  }

  /**
   * buytocover
   *   用限价单平空。
   */
  public boolean buytocover(double num, double price) {
    // Acts only when the base strategy reports exactly -1, meaning short; flat or long returns
    // false without sending an order.
    if(base.getMarketPosition() != -1 || num < 1 || price < 0){
      return false;
    }
    base.buyToClose((int) (num + 0.5), price, 0);
    return true;
  }

  /**
   * buytocover
   *   用限价单平空。
   */
  public boolean buytocover(double num) {
    return buytocover(num, barSeries.close());
  }

  /**
   * buytocover
   *   用限价单平空。
   */
  public boolean buytocover() {
    // Closes the entire short volume at the current bar's close.
    return buytocover(base.getDirPositionVol(-1), barSeries.close());
  }

  /**
   * sell
   *   用限价单平多。
   */
  public boolean sell(double num, double price) {
    // Acts only when the base strategy reports exactly 1, meaning long; flat or short returns
    // false.
    if(base.getMarketPosition() != 1 || num < 1 || price < 0){
      return false;
    }
    base.sellToClose((int) (num + 0.5), price, 0);
    return true;
  }

  /**
   * sell
   *   用限价单平多。
   */
  public boolean sell(double num) {
    return sell(num, barSeries.close());
  }

  /**
   * sell
   *   用限价单平多。
   */
  public boolean sell() {
    // Closes the entire long volume at the current bar's close.
    return sell(base.getDirPositionVol(1), barSeries.close());
  }

  /**
   * alert
   *   发出提醒消息。
   */
  public void alert(String msg) {
    base.alert(msg, base.getStrategyId());
  }

  /**
   * commentary
   *   写评论文字到屏幕，指当前bar上显示用户写的文字。
   */
  public void commentary(String msg) {
    // The note is attached to the current bar of the series, replacing whatever that bar's setNote
    // stored before.
    this.barSeries.get().setNote(msg);
  }

  /**
   * 返回调用者方法下变量的全名：类名.方法名.变量名.
   */
  protected String varsName(String name) {
    StackTraceElement[] stacks = new Throwable().getStackTrace();
    // Element 0 of the stack trace is varsName itself, so element 1 is the method that called it,
    // which gives class.method.name.
    return callClassName + "." + stacks[1].getMethodName() + "." + name;
  }

  /**
   * FormulaName
   *   返回生成当前位置K线的码表名称。
   */
  public String formulaname() {
    return callClassName;
  }

  /**
   * invalidInteger
   *   返回无效的整型数值。
   */
  public int invalidinteger() {
    return Integer.MAX_VALUE;
  }

  /**
   * invalidNumeric
   *   返回无效的数值常量，用以区分变量是未赋值的。
   */
  public double invalidnumeric() {
    return 3.402823466E38;
  }

  /**
   * InvalidString
   *   返回无效的字符串值。
   */
  public String invalidstring() {
    return "N/A";
  }

  /**
   * setglobalvar
   *   globalvar添加全局对象，用于在不同的码表之间共享数据。当有一个码表给其中一个变量进行赋值（或进行计算）之后，其它码表就可以访问该值。这种机制实现了不同码表之间传递信息的功能。设定第n个全局变量值。
   */
  public boolean setglobalvar(double index, double value) {
    // The check runs before rounding: an index below 500 is stored, and 500 or more returns false
    // without storing.
    if(index < 500) {
      _doubleArray[(int) (index + 0.5)] = value;
      return true;
    }
    return false;
  }

  /**
   * getglobalvar
   *   返回第n个全局变量值。
   */
  public double getglobalvar(double index) {
    return _doubleArray[(int) (index + 0.5)];
  }

  /**
   * FileDelete
   *   删除指定的文件。
   *   strFilePath，指定的文件全名，如果文件在默认路径，可以省略路径。
   */
  public boolean filedelete(String strPath) {
    // A missing file returns false; otherwise the result is whatever File.delete reports.
    File file = new File(strPath);
    if(!file.exists()){
      return false;
    } else{
      return file.delete();
    }
  }

  /**
   * gettbprofilestring
   *   strSection，段名。
   *   strKey，键名。
   *   返回INI中的键名对应的值。
   */
  public String gettbprofilestring(String strSection, String strKey) {
    Map<String, String> profileKey = _profileSection.get(strSection);
    // An unknown section gives a null map here, and null is returned.
    return profileKey == null ? null : profileKey.get(strKey);
  }

  /**
   * settbprofilestring
   *   strSection，段名。
   *   strKey，键名。
   *   strValue，值。
   *   存取INI中的键名对应的值。如果指定要写入的哪个键已经存在，那么原来的键的值将被新值取代；
   *   如果要写入的键不存在，就会在指定的段中建立一个新的键和对应的值。
   */
  public boolean settbprofilestring(String strSection, String strKey, String strValue) {
    Map<String, String> profileKey = this._profileSection.get(strSection);
    if(profileKey == null) {
      profileKey = new HashMap<String, String>();
      this._profileSection.put(strSection, profileKey);
    }
    // An existing key is overwritten, and the other keys in the section are left in place, unlike
    // the file variant.
    profileKey.put(strKey, strValue);
    return true;
  }

  /**
   * gettbprofilestring2file
   *   strFilePath，路径及文件名。
   *   strSection，段名。
   *   strKey，键名。
   *   从文件路径中的ini中返回键名对应的值。
   */
  public String gettbprofilestring2file(String strPath, String strSection, String strKey) throws IOException, ClassNotFoundException {
    // A missing file makes the FileInputStream constructor throw FileNotFoundException, which
    // propagates to the caller.
    FileInputStream in = new FileInputStream(strPath);
    try {
      ObjectInputStream read = openProfileStream(in);
      // The cast is unchecked. openProfileStream has already limited the classes in the stream to
      // HashMap and String.
      Map<String, Map> profileSection2File = (Map<String, Map>) read.readObject();
      // The file holds one serialized map from section name to a key/value HashMap, as written by
      // settbprofilestring2file. An unknown section gives null here, and null is returned.
      Map<String, String> profileKey2File = profileSection2File.get(strSection);
      read.close();
      return profileKey2File == null ? null : profileKey2File.get(strKey);
    } finally {
      in.close();
    }
  }

  /**
   * 打开ini文件的对象输入流，只接受HashMap与String类型.
   */
  private ObjectInputStream openProfileStream(InputStream in) throws IOException {
    // Subclasses ObjectInputStream so that every class named in the stream is checked before it is
    // resolved.
    return new ObjectInputStream(in) {
      @Override
      protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
        String name = desc.getName();
        // Every class named in the stream, including the outer map, must be HashMap or String. Any
        // other class stops readObject with InvalidClassException before that class is loaded.
        if(!name.equals(HashMap.class.getName()) && !name.equals(String.class.getName())) {
          throw new InvalidClassException(name, "unexpected class in profile file");
        }
        return super.resolveClass(desc);
      }
    };
  }

  /**
   * settbprofilestring2file
   *   strFilePath，路径及文件名。
   *   strSection，段名。
   *   strKey，键名。
   *   strValue，值。
   *   将键名对应的值存入文件路径中的ini，该段原有的内容被替换为此键值。文件不存在，将先创建文件。
   */
  public boolean settbprofilestring2file(String strPath, String strSection, String strKey, String strValue) throws IOException, ClassNotFoundException {
    // Performs a read-modify-write of the whole file: load the existing map if there is one,
    // replace one section, then write everything back.
    Map<String, Map> profileSection2File = new HashMap<String, Map>();
    Map<String, String> profileKey2File = new HashMap<String, String>();
    File file = new File(strPath);
    FileInputStream in;
    ObjectInputStream read;
    // A missing file is created empty, and the fresh empty map is written to it below.
    if(!file.exists()) {
      file.createNewFile();
    } else {
      in = new FileInputStream(strPath);
      try {
        read = openProfileStream(in);
        profileSection2File = (Map<String, Map>) read.readObject();
        read.close();
      } finally {
        in.close();
      }
    }
    profileKey2File.put(strKey, strValue);
    // The section gets a new map holding only this key, so other keys previously stored under the
    // same section are dropped.
    profileSection2File.put(strSection, profileKey2File);
    // Opening the output stream truncates the file before the updated map is written.
    FileOutputStream out = new FileOutputStream(file);
    ObjectOutputStream write = new ObjectOutputStream(out);
    write.writeObject(profileSection2File);
    out.close();
    write.flush();
    write.close();
    return true;
  }

  /**
   * FileAppend
   *   向文件尾部追加内容。
   */
  public boolean fileappend(String path, String message) {
    // Returns true without checking the outcome of the append.
    this.log.appendFile(path, message);
    return true;
  }

  /**
   * iif
   *   根据Condition的布尔值，返回两种不同值中的一个。如果Condition为true，返回X；否则，返回Y。
   */
  public double iif(boolean tag, double trueValue, double falseValue) {
    return tag ? trueValue : falseValue;
  }

  /**
   * iifstring
   *   iif的字符串版本。
   */
  public String iifstring(boolean tag, String trueValue, String falseValue) {
    return tag ? trueValue : falseValue;
  }

  /**
   * plotbool
   *   布尔式输出。
   */
  public boolean plotbool(String name, boolean msg) {
    // The value is returned unchanged, so a plot call can be used inside an expression while also
    // sending "name = value" to the base strategy.
    base.message(name + " = " + msg);
    return msg;
  }

  /**
   * plotnumeric
   *   数值式输出，以“名称 = 值”的形式输出当前计算结果。
   */
  public double plotnumeric(String name, double msg) {
    base.message(name + " = " + msg);
    return msg;
  }

  /**
   * plotstring
   *   字符式输出，以“名称 = 值”的形式输出当前计算结果。
   */
  public String plotstring(String name, String msg) {
    base.message(name + " = " + msg);
    return msg;
  }

  /**
   *   avgEntryPrice
   */
  public double avgentryprice() {
    // Uses the entry average for the direction of the current position, and 0 when flat.
    if(base.getMarketPosition() != 0){
      return base.getDirTotalEntryAvgPrice(base.getMarketPosition());
    } else{
      return 0;
    }
  }

  /**
   *   CurrentContracts
   */
  public int currentcontracts() {
    // Position sign times that side's volume, so a short of 3 gives -1 × 3 = -3, and flat gives 0.
    return base.getMarketPosition() * base.getDirPositionVol(base.getMarketPosition());
  }

  /**
   *   EntryPrice
   */
  public double entryprice() {
    if(base.getMarketPosition() != 0){
      // When in a position, reads the net position's average price instead of the per-direction
      // average used by avgentryprice.
      return base.getNetPositionAvgPrice();
    } else{
      return 0;
    }
  }

  /**
   *   marketPosition
   */
  public int marketposition() {
    // The values -1, 0 and 1 are what buytocover and sell test for short and long.
    return base.getMarketPosition();
  }
}
