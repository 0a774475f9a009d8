/*
 * Stores strategy properties in a ConcurrentHashMap and offers typed getters that fall back to a
 * default when a key is absent. Because that map rejects nulls, set throws on a null key and
 * removes the key on a null value.
 */
package com.lanlazo.stp.strategy;

import com.lanlazo.stp.entity.Time;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Props implements Serializable, Cloneable {
	private static final long	serialVersionUID	= -3483920326545644459L;

	/**
	 * 本strategy的属性列表
	 */
	private Map<String, Object>	props				= new ConcurrentHashMap<String, Object>();

	public void set(String key, Object value) {
		if(key == null)
			throw new NullPointerException();
		if(value == null)
			props.remove(key);
		else
			props.put(key, value);
	}

	public void remove(String... keys) {
		for (String key : keys) {
			if(key != null)
				props.remove(key);
		}
	}

	public Object get(String key) {
		Object v = props.get(key);
		return v;
	}

	public int getInt(String key, int defaultValue) {
		Object v = props.get(key);
		if(v == null)
			return defaultValue;
		// Values are parsed from toString(), so stored text that does not parse throws
		// NumberFormatException.
		return Integer.parseInt(v.toString());
	}
	
	public double getDouble(String key,double defaultValue){
		Object v = props.get(key);
		if(v==null)
			return defaultValue;
		return Double.parseDouble(v.toString());
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		Object v = props.get(key);
		if(v == null)
			return defaultValue;
		// Any value other than case-insensitive "true" yields false.
		return Boolean.parseBoolean(v.toString());
	}

	public String getString(String key, String defaultValue) {
		Object v = props.get(key);
		if(v == null)
			return defaultValue;
		return v.toString();
	}
	
	public Time getTime(String key,Time defaultValue) {
		Object v = props.get(key);
		if(v == null)
			return defaultValue;
		// A stored value that is not a Time throws ClassCastException.
		return (Time)v;
	}

}
