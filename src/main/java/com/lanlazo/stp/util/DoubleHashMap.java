/*
 * Wraps the untyped commons-collections DualHashBidiMap in typed methods, casting each result back
 * to K or V. Lookup from key to value and from value to key stay in step.
 */
package com.lanlazo.stp.util;

import org.apache.commons.collections.bidimap.DualHashBidiMap;

/**
 * 双向Map：key与value一一对应，可由value反查key。不是线程安全的。
 */
public class DoubleHashMap<K, V> {

	private final DualHashBidiMap map = new DualHashBidiMap();

	/** A value already mapped to another key moves to this key. */
	@SuppressWarnings("unchecked")
	public V put(K key, V value) {
		// Returns the value this key held before, or null.
		return (V) map.put(key, value);
	}

	@SuppressWarnings("unchecked")
	public V get(K key) {
		return (V) map.get(key);
	}

	/** 由value反查key，没有时返回null */
	@SuppressWarnings("unchecked")
	public K getKey(V value) {
		return (K) map.getKey(value);
	}

	public boolean containsKey(K key) {
		return map.containsKey(key);
	}

	public boolean containsValue(V value) {
		return map.containsValue(value);
	}

	/** Removes both directions. */
	@SuppressWarnings("unchecked")
	public V remove(K key) {
		return (V) map.remove(key);
	}
}
