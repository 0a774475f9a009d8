/*
 * A multi-choice control that holds an ordered list of key and value items, plus the selected
 * indexes and keys as strings. InputCheckFactory fills those strings with JSON array text. Lookups
 * in either direction scan the items in list order, return the first match and return null when
 * nothing matches.
 */
package com.lanlazo.stp.biz.strategy;

import java.util.ArrayList;
import java.util.List;

/**
 * 多项选择控件定义类，一般指的是多个复选框和多个单选框的设计
 * 
 *
 */
public class InputCheck extends InputGuiControl {

    /**
     * 每项是否选中
     */
    protected String selectIndexes;
    /**
     * key值
     */
    protected String selectKeys;
    /**
     * 数据项
     */
    protected List<InputItem> inputItems = new ArrayList<InputItem>();
    /**
     * @return the selectIndexes
     */
    public String getSelectIndexes() {
    	return selectIndexes;
    }
	/**
	 * @param selectIndexes the selectIndexes to set
	 */
	public void setSelectIndexes(String selectIndexes) {
		this.selectIndexes = selectIndexes;
	}
	/**
	 * @return the selectKeys
	 */
	public String getSelectKeys() {
		return selectKeys;
	}
	/**
	 * @param selectKeys the selectKeys to set
	 */
	public void setSelectKeys(String selectKeys) {
		this.selectKeys = selectKeys;
	}
	/**
	 * @return the inputItems
	 */
	public List<InputItem> getInputItems() {
		return inputItems;
	}
	/**
	 * @param inputItems the inputItems to set
	 */
	public void setInputItems(List<InputItem> inputItems) {
		this.inputItems = inputItems;
	}
	
	@Override
	public String toString() {
		return "InputCheck [selectIndexes=" + selectIndexes + ", selectKeys="
				+ selectKeys + ", primaryKey="+getPrimaryKey()+", enabled=" + enabled + ", height="
				+ height + ", tooltip=" + tooltip + ", visible=" + visible
				+ ", width=" + width + ", inputItems=" + inputItems + "]";
	}
	/* (non-Javadoc)
	 * @see com.lanlazo.stp.biz.strategy.InputControl#getDefaultValue()
	 */
	@Override
	public Object getDefaultValue() {
		// Always returns null. The selected indexes and keys are not consulted.
		return null;
	}
	
	@Override
	public Object getKeyByValue(Object value) {
		if(value == null) {
			return null;
		}
		// The item value is compared with value.toString(), so an Integer 3 matches an item whose
		// value is "3". When two items share a value, the earlier one wins.
		for(InputItem item : inputItems) {
			if(item.getValue().equals(value.toString())) {
				return item.getKey();
			}
		}
		return null;
	}
	
	@Override
	public Object getValueByKey(Object key) {
		if(key == null) {
			return null;
		}
		// Mirrors getKeyByValue: the key is matched by its string form, and the first item in list
		// order decides.
		for(InputItem item : inputItems) {
			if(item.getKey().equals(key.toString())) {
				return item.getValue();
			}
		}
		return null;
	}
	
}
