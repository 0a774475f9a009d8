/*
 * Holds an offset input's default number and the two keys that stand for open and close. It
 * translates between them, with 1 meaning open and every other number meaning close.
 */
package com.lanlazo.stp.biz.strategy;

public class InputOffset extends InputControl{

	/**
	 * 默认值
	 */
	protected int value;

	/**
	 * 开仓对应的key
	 */
	protected String openValue;

	/**
	 * 平仓对应的key
	 */
	protected String closeValue;

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public String getOpenValue() {
		return openValue;
	}

	public void setOpenValue(String openValue) {
		this.openValue = openValue;
	}

	public String getCloseValue() {
		return closeValue;
	}

	public void setCloseValue(String closeValue) {
		this.closeValue = closeValue;
	}
	
	@Override
	public String toString() {
		return "InputOffset [primaryKey=" + getPrimaryKey() + ", value=" + value
				+ ", openValue=" + openValue + ", closeValue=" + closeValue
				+ "]";
	}
	
	@Override
	public Object getDefaultValue() {
		return this.value;
	}

	@Override
	public Object getKeyByValue(Object value) {
		// A null value counts as 1 and gives the open key. Otherwise the value's string form must
		// parse as an integer, so "1" gives openValue and "-1" or "0" gives closeValue.
		if(value == null) return this.openValue;
		
		if(Integer.parseInt(value.toString()) == 1) return this.openValue;
		else return this.closeValue;
	}

	@Override
	public Object getValueByKey(Object key) {
		// The reverse mapping: a null key or openValue gives 1, and any other key gives -1.
		if(key == null) return 1;
		
		if(this.openValue.equals(key.toString())) return 1;
		else return -1;
	}
	

}
