/*
 * One key/value option in a Check, Combo or Radio list.
 */
package com.lanlazo.stp.annotations;

/**
 * 下拉框数据项
 * 
 */
public @interface Item {
	String key();
	String value();
}
