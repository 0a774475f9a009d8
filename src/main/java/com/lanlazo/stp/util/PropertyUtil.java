/*
 * Reads typed configuration values from named resource bundles, keeping one instance per base name
 * in a static map so each bundle is loaded once. Every getter trims the raw string before parsing
 * it. Getters without a default pass missing-key and parse exceptions on to the caller; the
 * defaulted ones return the default on any failure.
 */
package com.lanlazo.stp.util;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

public class PropertyUtil {
	/**
	 * Must stay declared before SYSTEM_PROPERTY: static fields initialise in text order, and
	 * getInstance reads this map, which would otherwise still be null.
	 */
	private static final Map<String, PropertyUtil> BUNDLES = new HashMap<String, PropertyUtil>();

	/**
	 * Loaded during class initialisation, so a missing "system" bundle makes the first use of the
	 * class fail, not just a single getter.
	 */
	public static final PropertyUtil SYSTEM_PROPERTY = getInstance("system");

	private ResourceBundle bundle;

	/**
	 * 生成资源文件实例
	 */
	public static PropertyUtil getInstance(String baseName) {
		return valueOf(baseName);
	}

	/**
	 * 生成资源文件实例
	 */
	public static PropertyUtil valueOf(String baseName) {
		// A base name not yet seen is loaded and stored. If no such bundle exists, the constructor
		// throws MissingResourceException and nothing is cached.
		PropertyUtil property = BUNDLES.get(baseName);
		if (property == null) {
			property = new PropertyUtil(baseName);
			BUNDLES.put(baseName, property);
		}
		return property;
	}

	/**
	 * 初始化 PropertyUtil
	 */
	private PropertyUtil(String baseName) {
		bundle = ResourceBundle.getBundle(baseName);
	}

	public String getString(String key) {
		return bundle.getString(key).trim();
	}

	public boolean getBoolean(String key) {
		// Boolean.parseBoolean treats anything other than "true" in any letter case as false, so
		// "yes" or "1" read as false instead of failing.
		return Boolean.parseBoolean(bundle.getString(key).trim());
	}

	public byte getByte(String key) {
		return Byte.parseByte(bundle.getString(key).trim());
	}

	public short getShort(String key) {
		return Short.parseShort(bundle.getString(key).trim());
	}

	public int getInt(String key) {
		return Integer.parseInt(bundle.getString(key).trim());
	}

	public long getLong(String key) {
		return Long.parseLong(bundle.getString(key).trim());
	}

	public float getFloat(String key) {
		return Float.parseFloat(bundle.getString(key).trim());
	}

	public double getDouble(String key) {
		return Double.parseDouble(bundle.getString(key).trim());
	}

	public Enumeration<String> getKeys() {
		return bundle.getKeys();
	}

	// ~--- with default value
	// --------------------------------------------------------------------

	public String getString(String key, String defaultValue) {
		try {
			return bundle.getString(key).trim();
		} catch (Throwable e) {
			return defaultValue;
		}
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		try {
			// Because parseBoolean never throws, the default is used only when the key is missing.
			return Boolean.parseBoolean(bundle.getString(key).trim());
		} catch (Throwable e) {
			return defaultValue;
		}
	}

	public byte getByte(String key, byte defaultValue) {
		try {
			return Byte.parseByte(bundle.getString(key).trim());
		} catch (Throwable e) {
			return defaultValue;
		}
	}

	public short getShort(String key, short defaultValue) {
		try {
			return Short.parseShort(bundle.getString(key).trim());
		} catch (Throwable e) {
			return defaultValue;
		}
	}

	public int getInt(String key, int defaultValue) {
		try {
			return Integer.parseInt(bundle.getString(key).trim());
		} catch (Throwable e) {
			return defaultValue;
		}
	}

	public long getLong(String key, long defaultValue) {
		try {
			return Long.parseLong(bundle.getString(key).trim());
		} catch (Throwable e) {
			return defaultValue;
		}
	}

	public float getFloat(String key, float defaultValue) {
		try {
			return Float.parseFloat(bundle.getString(key).trim());
		} catch (Throwable e) {
			return defaultValue;
		}
	}

	public double getDouble(String key, double defaultValue) {
		try {
			return Double.parseDouble(bundle.getString(key).trim());
		} catch (Throwable e) {
			return defaultValue;
		}
	}
}
