package com.lanlazo.stp.util;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 可阻塞等待的Map：{@link #get(Object, long, TimeUnit)}等待指定key出现，{@link #put(Object, Object)}唤醒等待者。
 * 允许null值。
 */
public class LinkedBlockingMap<K, V> implements Serializable {
	private static final long serialVersionUID = -3917342655361025748L;

	private final Map<K, V> map = new LinkedHashMap<K, V>();

	/** Stores the value, null included, and wakes every thread waiting in get. */
	public synchronized V put(K key, V value) {
		V old = map.put(key, value);
		notifyAll();
		return old;
	}

	/**
	 * Waits until the key is present or the timeout ends. Returns the value, or null on timeout.
	 * The entry is not removed.
	 */
	public synchronized V get(K key, long timeout, TimeUnit unit) throws InterruptedException {
		long deadline = System.nanoTime() + unit.toNanos(timeout);
		while (!map.containsKey(key)) {
			long left = deadline - System.nanoTime();
			if (left <= 0) {
				return null;
			}
			TimeUnit.NANOSECONDS.timedWait(this, left);
		}
		return map.get(key);
	}

	public synchronized V remove(Object key) {
		return map.remove(key);
	}

	public synchronized boolean containsKey(Object key) {
		return map.containsKey(key);
	}
}
