/*
 * Control with no default value and no distinct keys; both lookups hand back their argument
 * unchanged.
 */
package com.lanlazo.stp.biz.strategy;

public class InputSubStrategy extends InputControl {

	@Override
	public String toString() {
		return "InputSubStrategy [id=" + getPrimaryKey() +  "]";
	}

	@Override
	public Object getDefaultValue() {
		return null;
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
