/*
 * Keeps the latest values in a fixed-size ring, with position 0 always the newest add. add writes
 * at index and advances it, wrapping to slot 0 at capacity. After the first wrap, full stays true
 * and size stays at capacity while older values are overwritten. get and set turn a newest-first
 * position into a slot. The iterator, toArray, toString, equals and hashCode all go through get,
 * so they see values newest to oldest.
 */
package com.lanlazo.stp.util;

import com.lanlazo.stp.exception.SeriesNotEnoughException;

import java.lang.reflect.Array;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * <b>固定头部长度的Series实现</b>
 */
public class FixedSeries<T> implements Series<T> {

  private static final long serialVersionUID = -2876319926894462070L;
  private Object[] data;
  /**
   * Slot the next add writes to, so slot index - 1 (wrapping) holds the newest value.
   */
  private int index = 0;
  private int capacity;
  private boolean full;
  /**
   * Grows with each add until the first wrap, then stays at capacity.
   */
  private int size;

  public FixedSeries() {
    this(200);
  }

  public FixedSeries(int capacity) {
    if (capacity <= 0)
      throw new IllegalArgumentException("Series初始容量无效:" + capacity);
    this.capacity = capacity;
    data = new Object[capacity];
  }

  /**
   * Nulls every slot so old values are no longer referenced.
   */
  public void clear() {
    index = 0;
    full = false;
    size = 0;
    for (int i = 0; i < data.length; i++) {
      data[i] = null;
    }
  }

  public int size() {
    return size;
  }

  /**
   * With capacity 3, adding a, b and c fills slots 0 to 2, index wraps to 0 and full becomes true.
   * Adding d then overwrites a in slot 0 while size stays 3, so get(0) is d and get(2) is b.
   */
  public T add(T o) {
    data[index++] = o;
    if (!full)
      size = index;
    if (index >= capacity) {
      index = 0;
      full = true;
    }
    return o;
  }

  @SuppressWarnings("unchecked")
  public T get() {
    return get(0);
  }

  @SuppressWarnings("unchecked")
  public T get(int i) {
	// assertLength limits i to 0..size-1, and size is at most capacity, so the modulo leaves i
	// unchanged.
	assertLength(i);
    i = i % capacity;
    int rawIndex = index - 1 - i;
    // A negative raw slot wraps from the end: with capacity 5 and index 1, get(2) gives raw -2 and
    // slot 3.
    int actual = rawIndex >= 0 ? rawIndex : (capacity + rawIndex);
    return (T) data[actual];
  }

  public T set(T o) {
    return set(0, o);
  }

  /**
   * Uses the same position-to-slot mapping as get, so set(0, o) replaces the newest value.
   */
  public T set(int i, T o) {
    assertLength(i);
	i = i % capacity;
    int rawIndex = index - 1 - i;
    int actual = rawIndex >= 0 ? rawIndex : (capacity + rawIndex);
    data[actual] = o;
    return o;
  }

  public boolean isEmpty() {
    return size <=0;
  }

  public Object[] toArray() {
    Object[] arr = new Object[size()];
    for (int i=0;i<size();i++){
      arr[i] = get(i);
    }
    return arr;
  }

  @SuppressWarnings("unchecked")
  public T[] toArray(T[] a) {
    T[] r = a.length >= size() ? a : (T[])Array
      .newInstance(a.getClass().getComponentType(), size());
    for (int i=0; i<size(); i++){
      r[i] = get(i);
    }
    return r;
  }

  public boolean isFull() {
    return full;
  }

  public int capacity() {
    return capacity;
  }

  /**
   * Copies positions fromIndex to fromIndex+length-1 into a new series of capacity length, adding
   * the oldest first so that the copy's position 0 is fromIndex here. For fromIndex 1 and length 3
   * it adds get(3), get(2), then get(1).
   */
  public Series<T> subSeries(int fromIndex, int length) {
    int start = fromIndex + length;
    Series<T> subSeries = new FixedSeries<T>(length);
    for (int i = start-1; i >= fromIndex; i--) {
      T obj = get(i);
      subSeries.add(obj);
    }
    return subSeries;
  }
  
  public Iterator<T> iterator() {
    return new AscendingIterator<T>(this);
  }

  public int hashCode() {
    int h = 17;
    Iterator<T> i = iterator();
    while (i.hasNext()) {
      T obj = i.next();
      h = (37 * h) + (obj == null ? 0 : obj.hashCode());
    }
    return h; 
  }

  /**
   * Compares values in newest-first order and requires the same size; capacity and slot layout are
   * not compared.
   */
  public boolean equals(Object o) {
    if (this == o)
      return true;
    if (! (o instanceof FixedSeries<?>))
      return false;

    @SuppressWarnings("rawtypes")
    Iterator e1 = iterator();
    @SuppressWarnings("rawtypes")
    Iterator e2 = ((FixedSeries)o).iterator();
    while (e1.hasNext() && e2.hasNext()) {
      T o1 = (T)e1.next();
      Object o2 = e2.next();
      if (!(o1 == null ? o2 == null : o1.equals(o2)))
        return false;
    }
    return !(e1.hasNext() || e2.hasNext());
  }

  public String toString(){
    StringBuilder sb = new StringBuilder(size*10);
    sb.append("[");
    for(int i=0;i<size;i++){
      sb.append(get(i));
      if(i!=size-1){
        sb.append(", ");
      }
    }
    sb.append("]");
    return sb.toString();
  }

  /**
   * Walks positions 0 to size-1 through get, rereading size on each call.
   */
  private class AscendingIterator<T> implements Iterator<T> {
    Series<T> series;
    int current;
    AscendingIterator(Series<T> series) {
      this.series = series;
    }

    public boolean hasNext() {
      return current < series.size();
    }

    public T next() {
      if (current >= series.size())
        throw new NoSuchElementException();
      @SuppressWarnings("unchecked")
      T t = series.get(current++);
      return t;
    }

    public void remove() {
      throw new UnsupportedOperationException();
    }
  }

  /**
   * Anything outside 0..size-1, negatives included, throws SeriesNotEnoughException naming the
   * size and the needed length i+1.
   */
  private void assertLength(int i){
    if(i>=0 && i<size()){
      return;
    }
    throw new SeriesNotEnoughException("Series长度不足，实际长度:" + size()+"，期望:"+(i+1));
  }

  /**
   * Prints [9, 8, 7, 6, 5, 4, 3, 2, 1, 0], then 9 down to 0.
   */
  public static void main(String[] args) {
    Series<Integer> s = new FixedSeries<Integer>();
    for(int i=0;i<10;i++){
      s.add(i);
    }
    System.out.println(s);
    for(Integer o:s){
      System.out.println(o);
    }
  }
}
