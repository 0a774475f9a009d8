package com.lanlazo.stp.biz.strategy;

/**
 * 买卖方向输入控件定义类，一般用于下单
 */
public class InputDirection extends InputControl{

	/**
	 * 默认值
	 */
	protected int value;
	/**
	 * 值为1对应的名称
	 */
	protected String longValue;
	/**
	 * 值为-1对应的名称
	 */
	protected String shortValue;
	/**
	 * @return the value
	 */
	public int getValue() {
		return value;
	}
	/**
	 * @param value the value to set
	 */
	public void setValue(int value) {
		this.value = value;
	}
	/**
	 * @return the longValue
	 */
	public String getLongValue() {
		return longValue;
	}
	/**
	 * @param longValue the longValue to set
	 */
	public void setLongValue(String longValue) {
		this.longValue = longValue;
	}
	/**
	 * @return the shortValue
	 */
	public String getShortValue() {
		return shortValue;
	}
	/**
	 * @param shortValue the shortValue to set
	 */
	public void setShortValue(String shortValue) {
		this.shortValue = shortValue;
	}
	
	@Override
	public String toString() {
		return "InputDirection [primaryKey="+getPrimaryKey()+", value=" + value + ", longValue="
				+ longValue + ", shortValue=" + shortValue + "]";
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
		// Null is treated like 1 and maps to the long name.
		if(value == null) {
			return longValue;
		}
		// Non-numeric text, including padded text such as " 1", throws NumberFormatException.
		if(Integer.parseInt(value.toString())==1){
			return longValue;
		}
		// 除1以外的值均返回空头名称
		return shortValue;
	}
	
	@Override
	public Object getValueByKey(Object key) {
		// A null key maps to 1, the long direction.
		if(key == null) {
			return 1;
		}
		// Only an exact, case-sensitive match of longValue gives 1. Any other text, known or not,
		// gives -1.
		if(longValue.equals(key.toString())) {
			return 1;
		}else
        {
            return -1;
        }
	}
	
}
