package com.lanlazo.stp.util;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import com.lanlazo.stp.exception.SeriesNotEnoughException;

/**
 * <b>不限容量的Series实现</b>
 * 
 * Index and toString rules are those of {@link FixedSeries}: get(0) is the newest element and
 * toString is "[newest, ..., oldest]". capacity() is {@link Integer#MAX_VALUE}.
 */
public class DequeSeries<T> implements Series<T> {
	private static final long serialVersionUID = 3457129260954733182L;

	/** Oldest first, so the newest element is the last one and add is O(1). */
	private final List<T> data = new ArrayList<T>();

	public DequeSeries() {
	}

	public int size() {
		return data.size();
	}

	public T add(T element) {
		data.add(element);
		return element;
	}

	public T get() {
		return get(0);
	}

	public T get(int index) {
		assertLength(index);
		return data.get(data.size() - 1 - index);
	}

	public T set(T element) {
		return set(0, element);
	}

	/** Like FixedSeries, returns the element just stored. */
	public T set(int index, T element) {
		assertLength(index);
		data.set(data.size() - 1 - index, element);
		return element;
	}

	public void clear() {
		data.clear();
	}

	public boolean isEmpty() {
		return data.isEmpty();
	}

	/** Newest first, as in FixedSeries. */
	public Object[] toArray() {
		Object[] arr = new Object[size()];
		for (int i = 0; i < arr.length; i++) {
			arr[i] = get(i);
		}
		return arr;
	}

	@SuppressWarnings("unchecked")
	public T[] toArray(T[] a) {
		T[] r = a.length >= size() ? a : (T[]) Array.newInstance(a.getClass().getComponentType(), size());
		for (int i = 0; i < size(); i++) {
			r[i] = get(i);
		}
		return r;
	}

	public int capacity() {
		return Integer.MAX_VALUE;
	}

	public boolean isFull() {
		return size() >= Integer.MAX_VALUE;
	}

	/** The result's get(0) equals this get(fromIndex). */
	public Series<T> subSeries(int fromIndex, int size) {
		DequeSeries<T> sub = new DequeSeries<T>();
		for (int i = fromIndex + size - 1; i >= fromIndex; i--) {
			sub.add(get(i));
		}
		return sub;
	}

	/** Walks from get(0), the newest, toward the oldest. */
	public Iterator<T> iterator() {
		return new Iterator<T>() {
			int current;

			public boolean hasNext() {
				return current < size();
			}

			public T next() {
				if (current >= size())
					throw new NoSuchElementException();
				return get(current++);
			}

			public void remove() {
				throw new UnsupportedOperationException();
			}
		};
	}

	public String toString() {
		StringBuilder sb = new StringBuilder(size() * 10);
		sb.append("[");
		for (int i = 0; i < size(); i++) {
			sb.append(get(i));
			if (i != size() - 1) {
				sb.append(", ");
			}
		}
		sb.append("]");
		return sb.toString();
	}

	private void assertLength(int i) {
		if (i >= 0 && i < size()) {
			return;
		}
		throw new SeriesNotEnoughException("Series长度不足，实际长度:" + size() + "，期望:" + (i + 1));
	}
}
