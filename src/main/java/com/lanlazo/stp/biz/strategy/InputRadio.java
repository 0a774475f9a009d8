/*
 * Radio control holding an ordered list of key/value items. It resolves the default selection, and
 * it maps between keys and values by a linear search that stops at the first matching item.
 */
package com.lanlazo.stp.biz.strategy;

import java.util.ArrayList;
import java.util.List;

public class InputRadio extends InputGuiControl {

	/**
	 * 默认选中项的索引
	 */
	protected int selectIndex;

	/**
	 * 默认选中项的key，当selectIndex无效时再使用这个key
	 */
	protected String selectKey;

	/**
	 * 可选项列表
	 */
	protected List<InputItem> inputItems = new ArrayList<InputItem>();
	
	public int getSelectIndex() {
		return selectIndex;
	}

	public void setSelectIndex(int selectIndex) {
		this.selectIndex = selectIndex;
	}

	public String getSelectKey() {
		return selectKey;
	}

	public void setSelectKey(String selectKey) {
		this.selectKey = selectKey;
	}

	public List<InputItem> getInputItems() {
		return inputItems;
	}

	public void setInputItems(List<InputItem> inputItems) {
		this.inputItems = inputItems;
	}

	@Override
	public String toString() {
		return "InputRadio [selectIndex=" + selectIndex + ", selectKey="
				+ selectKey + ", id=" + getPrimaryKey() + ", enabled=" + enabled
				+ ", height=" + height + ", tooltip=" + tooltip + ", visible="
				+ visible + ", width=" + width + ", inputItems=" + inputItems
				+ "]";
	}
	
	@Override
	public Object getDefaultValue() {
		// The index wins whenever it falls inside the list: selectIndex 1 with three items returns
		// the second item's value. A negative or too-large index falls back to matching selectKey.
		if(selectIndex >= 0 && inputItems.size() > selectIndex){
			InputItem item = inputItems.get(selectIndex);
			return item.getValue();
		}
		
		for(InputItem item : inputItems){
			if(item.getKey().equals(selectKey)) return  item.getValue();
		}
		
		// Null when neither the index nor the key selects an item, which includes an empty list.
		return null;
	}
	
	@Override
	public Object getKeyByValue(Object value) {
		if(value == null) return null;
		
		for(InputItem item : inputItems){
			// Values are compared as strings, so an Integer 2 matches an item whose value is "2".
			// If values repeat, the earliest item's key is returned.
			if(item.getValue().equals(value.toString())) return item.getKey();
		}
		
		return null;
	}

	@Override
	public Object getValueByKey(Object key) {
		if(key == null) return null;
		
		for(InputItem item : inputItems){
			if(item.getKey().equals(key.toString())) return item.getValue();
		}
		
		return null;
	}
	

}
