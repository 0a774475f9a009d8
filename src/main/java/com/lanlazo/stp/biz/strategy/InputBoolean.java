package com.lanlazo.stp.biz.strategy;

/**
 * 布尔输入控件定义类，一般结构复选框的设计
 */
public class InputBoolean extends InputControl{

	/**
	 * 默认值
	 */
	protected boolean value;
	/**
	 * 真值对应的字符串
	 */
	protected String trueValue;
	/**
	 * 假值对应的字符串
	 */
	protected String falseValue;
	/**
	 * @return the value
	 */
	public boolean isValue() {
		return value;
	}
	/**
	 * @param value the value to set
	 */
	public void setValue(boolean value) {
		this.value = value;
	}
	/**
	 * @return the trueValue
	 */
	public String getTrueValue() {
		return trueValue;
	}
	/**
	 * @param trueValue the trueValue to set
	 */
	public void setTrueValue(String trueValue) {
		this.trueValue = trueValue;
	}
	/**
	 * @return the falseValue
	 */
	public String getFalseValue() {
		return falseValue;
	}
	/**
	 * @param falseValue the falseValue to set
	 */
	public void setFalseValue(String falseValue) {
		this.falseValue = falseValue;
	}
	@Override
	public String toString() {
		return "InputBoolean [primaryKey=" + getPrimaryKey() + ", value=" + value 
				+ ", trueValue=" + trueValue + ", falseValue=" + falseValue + "]";
	}
	/* (non-Javadoc)
	 * @see com.lanlazo.stp.biz.strategy.InputControl#getDefaultValue()
	 */
	@Override
	public Object getDefaultValue() {
		return value;
	}
	
	@Override
	public Object getKeyByValue(Object value) {
		// Null is treated as false and maps to the false label.
		if(value == null) {
			return falseValue;
		}
		// parseBoolean is true only for "true" in any case. Other text, such as "1" or "yes",
		// yields falseValue.
		if(Boolean.parseBoolean(value.toString())) {
			return trueValue;
		}
		return falseValue;
	}
	
	@Override
	public Object getValueByKey(Object key) {
		// Null and every key other than an exact, case-sensitive match of trueValue give false.
		if(key == null) {
			return false;
		}
		if(trueValue.equals(key.toString())) {
			return true;
		}
		return false;
	}
	
}
