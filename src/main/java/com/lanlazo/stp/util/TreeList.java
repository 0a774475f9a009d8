package com.lanlazo.stp.util;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 有序集合，按compareTo升序排列并允许重复：相等的元素按加入顺序排在已有相等元素之后。不是线程安全的。
 */
public class TreeList<E extends Comparable<? super E>> extends AbstractCollection<E> {

	private final List<E> list = new ArrayList<E>();

	/** Inserts after the last element that compares equal. */
	@Override
	public boolean add(E e) {
		int lo = 0, hi = list.size();
		while (lo < hi) {
			int mid = (lo + hi) >>> 1;
			if (list.get(mid).compareTo(e) <= 0) {
				lo = mid + 1;
			} else {
				hi = mid;
			}
		}
		list.add(lo, e);
		return true;
	}

	/** Removes the first element equal to o by equals. */
	@Override
	public boolean remove(Object o) {
		return list.remove(o);
	}

	/** Ascending order. */
	@Override
	public Iterator<E> iterator() {
		return list.iterator();
	}

	@Override
	public int size() {
		return list.size();
	}
}
