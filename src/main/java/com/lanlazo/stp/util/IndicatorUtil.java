/*
 * Indicator math on double arrays and DoubleSeries: simple moving averages, including an update
 * that slides the window by one, and detection of two series crossing. The DoubleSeries overloads
 * with a BarCycle copy each series into an array and divide by the contract's minimum move when a
 * cycle is given. They then pass the arrays to the array-based cross. slope builds points the same
 * way for MathUtil.
 */
package com.lanlazo.stp.util;

import com.lanlazo.stp.entity.Contract;
import com.lanlazo.stp.market.BarCycle;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class IndicatorUtil {
  private IndicatorUtil() {
  }
	//简单移动平均
  public static double ma(double[] x, int n) {
    // Mean of x[0] to x[n-1], after AssertUtil checks x against n.
    AssertUtil.assertExpectedSizeOfArray(x, n);
    double sum = 0d;
    for (int i = 0; i < n; i++) {
      sum += x[i];
    }
    return sum / n;
  }

  //简单移动平均
  public static double ma(DoubleSeries x, int n) {
    // Same mean over series positions 0 to n-1; an n of 0 gives 0.0/0, which is NaN.
    double sum = 0d;
    for (int i = 0; i < n; i++) {
      sum += x.get(i);
    }
    return sum / n;
  }

  /**
   * Slides the previous n-value average by one: it drops x[n], which has left the window, and adds
   * x[0]. For x = {5, 4, 3, 2}, n = 3 and a lastMA of 3 for {4, 3, 2}: (9 - 2 + 5) / 3 = 4, the
   * mean of {5, 4, 3}. Needs n + 1 values.
   */
  public static double ma(double[] x, int n, double lastMA) {
    AssertUtil.assertExpectedSizeOfArray(x, n + 1);
    double sum = lastMA * n - x[n] + x[0];
    return sum / n;
  }

  /**
   * Same update with x.get() as the new value and x.get(n) as the dropped one.
   */
  public static double ma(DoubleSeries x, int n, double lastMA) {
    double sum = lastMA * n - x.get(n) + x.get();
    return sum / n;
  }

  public static boolean crossUp(DoubleSeries series1, DoubleSeries series2) {
    return crossUp(series1, series2, 1);
  }

  /**
   * A null cycle gives a ratio of 1, so the values are compared unscaled.
   */
  public static boolean crossUp(DoubleSeries series1, DoubleSeries series2, int length) {
    boolean result = IndicatorUtil.crossUp(series1, series2, null, length);
    return result;
  }

  public static boolean crossDown(DoubleSeries series1, DoubleSeries series2) {
    return crossDown(series1, series2, 1);
  }

  public static boolean crossDown(DoubleSeries series1, DoubleSeries series2, int length) {
    boolean result = IndicatorUtil.crossDown(series1, series2, null, length);
    return result;
  }

  public static boolean crossUp(double[] first, double[] second) {
    return crossUp(first, second, 1);
  }

  public static boolean crossUp(double[] first, double[] second, int length) {
    return cross(first, second, length) == 1;
  }

  public static boolean crossDown(double[] first, double[] second) {
    return crossDown(first, second, 1);
  }

  public static boolean crossDown(double[] first, double[] second, int length) {
    return cross(first, second, length) == -1;
  }

  public static int cross(double[] first, double[] second){
    return cross(first, second, 1);
  }

  /**
   * Returns 1 when first is above second at positions 0 to length-1 and, further on, below it at
   * length positions in a row; it returns -1 for the mirror case and 0 otherwise. Between the two
   * runs only ties are allowed. With length 1, first {3, 2, 1} and second {2, 2, 2} give a head of
   * 1, a tie at 1, the crossing at 2, and a result of 1.
   */
  public static int cross(double[] first, double[] second, int length){
    if (first == null || second == null)
      return 0;
    int size = Math.min(first.length, second.length);
    length = Math.max(length, 1);
    // Fewer than 2 * length common values cannot hold both runs.
    if (size < 2 * length) {
      return 0;
    }

    //head表示初始阶段，1的值代表first>second,-1的值代表first<second,0代表first==second
    //如果初始阶段不是连续length个1或-1，则返回0
    int head = 0;
    for (int i = 0; i < length; i++) {
      if (first[i] > second[i]) {
        head++;
      }
      else if (first[i] < second[i]) {
        head--;
      }
    }
    // A tie or mixed sides in the head leave |head| below length.
    if (Math.abs(head) != length) {
      return 0;
    }
    int expected = Math.abs(head) / head;
    int middle = 0;
    int crossingIndex = -1;
    //middle表示期望前方阶段，1的值代表first>second,-1的值代表first<second,0代表first==second
    //如果出现值==expected，则返回0
    //如果出现值==-expected，则从此点继续数下去
    for (int i = length; i < size; i++) {
      if (first[i] > second[i]) {
        middle++;
      }
      else if (first[i] < second[i]) {
        middle--;
      }
      // A value on the head's side before any opposite value means there is no crossing.
      if (middle == expected) {
        return 0;
      }
      else if (middle == -expected) {
        crossingIndex = i;
        break;
      }
    }

    //tail表示尾部阶段,crossingIndex表示尾部阶段的开始位置
    //如果尾部阶段不是连续length个-expected
    //则返回0
    if (crossingIndex == -1) {
      return 0;
    }
    int tail = 0;
    // The run is cut at size, so a crossing less than length from the end leaves |tail| below
    // length and returns 0.
    for (int i = crossingIndex; i < crossingIndex + length && i < size; i++) {
      if (first[i] > second[i]) {
        tail++;
      }
      else if (first[i] < second[i]) {
        tail--;
      }
    }
    if (Math.abs(tail) != length) {
      return 0;
    }

    // tail is -expected * length here, so this returns expected, the side first held in the head.
    return -tail / Math.abs(tail);
  }

  /**
   * Points are (i, value / ratio), and the sign of MathUtil.slope is flipped before returning.
   */
  protected static double slope(DoubleSeries series, BarCycle barCycle) {
    double ratio = getRatio(barCycle);
    double[][] data = getTwoDimArray(series, ratio);
    return -MathUtil.slope(data);
  }

  protected static boolean crossUp(DoubleSeries series1, DoubleSeries series2, BarCycle cycle) {
    return crossUp(series1, series2, cycle, 1);
  }

  protected static boolean crossUp(DoubleSeries series1, DoubleSeries series2, BarCycle cycle, int length) {
    double[] data1 = getOneDimArray(series1, getRatio(cycle));
    double[] data2 = getOneDimArray(series2, getRatio(cycle));
    return IndicatorUtil.crossUp(data1, data2, length);
  }

  protected static boolean crossDown(DoubleSeries series1, DoubleSeries series2, BarCycle cycle) {
    return crossDown(series1, series2, cycle, 1);
  }

  protected static boolean crossDown(DoubleSeries series1, DoubleSeries series2, BarCycle cycle, int length) {
    double[] data1 = getOneDimArray(series1, getRatio(cycle));
    double[] data2 = getOneDimArray(series2, getRatio(cycle));
    return IndicatorUtil.crossDown(data1, data2, length);
  }

  /**
   * Minimum price move of the cycle's contract, or 1 when no cycle is given.
   */
  private static double getRatio(BarCycle cycle) {
    double minMove = 0;
    if (cycle == null) {
      minMove = 1;
    } else {
      minMove = Contract.valueOf(cycle.getContractCode()).getMinMove();
    }
    return minMove;
  }

  private static double[][] getTwoDimArray(DoubleSeries series, double ratio) {
    double[][] data = new double[series.size()][2];
    for (int i = 0; i < data.length; i++) {
      data[i][0] = i;
      data[i][1] = series.get(i) / ratio;
    }
    return data;
  }

  private static double[] getOneDimArray(DoubleSeries series, double ratio) {
    double[] data = new double[series.size()];
    for (int i = 0; i < data.length; i++) {
      data[i] = series.get(i) / ratio;
    }
    return data;
  }

  /**
   * Caches 1 + 2 + ... + n by n, so 4 maps to 10. Concurrent first calls may both compute and
   * store the same value.
   */
  private static Map<Integer, Integer> SUM1ToN = new ConcurrentHashMap<Integer, Integer>();

  private static int sum1ToN(int n) {
    Integer sum = SUM1ToN.get(n);
    if (sum == null) {
      sum = 0;
      for (int i = 1; i <= n; i++) {
        sum += i;
      }
      SUM1ToN.put(n, sum);
    }
    return sum;
  }
}
