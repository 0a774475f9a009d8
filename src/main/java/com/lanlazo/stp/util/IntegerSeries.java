/*
 * int view of a FixedSeries<Integer>, with position 0 the newest value; size, get, set, iteration,
 * equality and text delegate to it. head, delete and subSeries copy positions into new series.
 * max, min and minmax scan every position. sort and sortDesc rewrite the values in place through
 * toArray and set.
 */
package com.lanlazo.stp.util;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Iterator;

public class IntegerSeries implements Iterable<Integer>, Serializable {
  private static final long serialVersionUID = -7056685878326306584L;
  private Series<Integer> series;

  public IntegerSeries() {
    series = new FixedSeries<Integer>();
  }

  public IntegerSeries(int initialCapacity) {
    series = new FixedSeries<Integer>(initialCapacity);
  }

  public int size() {
    return series.size();
  }

  /**
   * Copies the newest length values, adding the oldest of them first so the copy keeps the same
   * order.
   */
  public IntegerSeries head(int length) {
    IntegerSeries result = new IntegerSeries(length);
    for (int i = length - 1; i >= 0; i--) {
      result.add(series.get(i));
    }
    return result;
  }

  /**
   * Drops the newest length values: with e, d, c, b, a by position, delete(2) returns c, b, a.
   * Removing every value asks for capacity 0, which FixedSeries rejects with
   * IllegalArgumentException.
   */
  public IntegerSeries delete(int length) {
    IntegerSeries result = new IntegerSeries(size() - length);
    for (int i = size() - length - 1; i >= 0; i--) {
      result.add(series.get(i + length));
    }
    return result;
  }

  public int add(int o) {
    return series.add(o);
  }

  public int get() {
    return series.get(0);
  }

  public int get(int i) {
    return series.get(i);
  }

  public int set(int o) {
    return series.set(0, o);
  }

  public int set(int i, int o) {
    return series.set(i, o);
  }

  public int[] toArray() {
    int[] arr = new int[size()];
    for (int i = 0; i < size(); i++) {
      arr[i] = get(i);
    }
    return arr;
  }

  public boolean isEmpty() {
    return series.isEmpty();
  }

  public boolean isFull() {
    return series.isFull();
  }

  public int capacity() {
    return series.capacity();
  }

  public void clear() {
    series.clear();
  }

  public Iterator<Integer> iterator() {
    return series.iterator();
  }

  /**
   * An empty series throws SeriesNotEnoughException from get(0).
   */
  public int max() {
    int value = get(0);
    for (int i = 1; i < size(); i++) {
      int o = get(i);
      if (o > value) {
        value = o;
      }
    }
    return value;
  }

  public int min() {
    int value = get(0);
    for (int i = 1; i < size(); i++) {
      int o = get(i);
      if (o < value) {
        value = o;
      }
    }
    return value;
  }

  /**
   * Returns {min, max} in one pass; main prints [5, 100] for 20, 5, 9, 30, 100, 78.
   */
  public int[] minmax() {
    int value1 = get(0);
    int value2 = get(0);
    for (int i = 1; i < size(); i++) {
      int o = get(i);
      if (o < value1) {
        value1 = o;
      }
      if (o > value2) {
        value2 = o;
      }
    }
    return new int[] { value1, value2 };
  }

  public IntegerSeries subSeries(int fromIndex, int length) {
    int start = fromIndex + length;
    IntegerSeries subSeries = new IntegerSeries(length);
    for (int i = start - 1; i >= fromIndex; i--) {
      int obj = get(i);
      subSeries.add(obj);
    }
    return subSeries;
  }

  /**
   * Puts the smallest value at position 0, the newest, and the largest at the oldest position.
   */
  public void sort() {
    int[] arr = toArray();
    Arrays.sort(arr);
    for (int i = 0; i < arr.length; i++) {
      set(i, arr[i]);
    }
  }

  /**
   * Writes the sorted array back reversed: for {1, 2, 3} it calls set(2, 1), set(1, 2), then
   * set(0, 3), so position 0 gets the largest.
   */
  public void sortDesc() {
    int[] arr = toArray();
    Arrays.sort(arr);
    for (int i = 0; i < arr.length; i++) {
      set(arr.length - i - 1, arr[i]);
    }
  }

  public int hashCode() {
    return series.hashCode();
  }

  public boolean equals(Object o) {
    if (this == o) {
      return true;
    } else if (o instanceof IntegerSeries) {
      IntegerSeries other = (IntegerSeries) o;
      return other.series.equals(this.series);
    } else {
      return false;
    }
  }

  public String toString() {
    return series.toString();
  }

  public static void main(String[] args) {
    IntegerSeries s = new IntegerSeries();
    s.add(20);
    s.add(5);
    s.add(9);
    s.add(30);
    s.add(100);
    s.add(78);
    System.out.println(Arrays.toString(s.minmax()));
  }

}
