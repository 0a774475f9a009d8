package com.lanlazo.stp.biz.strategy;

/**
 * 周期输入控件定义类. The value is cycle text such as "5s"; there are no GUI attributes. Both
 * lookups return their argument unchanged.
 */
public class InputCycle extends InputControl {

	private static final long serialVersionUID = -7810338140574628207L;

	/**
	 * 默认值
	 */
	protected String value;
	/**
	 * 是否只读
	 */
	protected boolean readonly;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public boolean isReadonly() {
		return readonly;
	}

	public void setReadonly(boolean readonly) {
		this.readonly = readonly;
	}

	@Override
	public String toString() {
		return "InputCycle [primaryKey=" + getPrimaryKey() + ", value=" + value
				+ ", readonly=" + readonly + "]";
	}

	@Override
	public Object getDefaultValue() {
		return value;
	}

	@Override
	public Object getKeyByValue(Object value) {
		return value;
	}

	@Override
	public Object getValueByKey(Object key) {
		return key;
	}

}
