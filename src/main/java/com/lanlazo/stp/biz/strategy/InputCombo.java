/*
 * A drop-down control with ordered key and value items, a readonly flag and a default set either
 * by position or by key. The default comes from the index when it is in range and falls back to a
 * key match otherwise. Key and value lookups scan the items and return the first match or null.
 */
package com.lanlazo.stp.biz.strategy;

import java.util.ArrayList;
import java.util.List;

public class InputCombo extends InputGuiControl {

	/**
	 * 是否只读
	 */
	protected boolean readonly;
	/**
	 * 默认选择项的序号
	 */
	protected int selectIndex;
	/**
	 * 默认选择项的值
	 */
	protected String selectKey;
	/**
	 * 数据项
	 */
	protected List<InputItem> inputItems = new ArrayList<InputItem>();
	/**
	 * @return the readonly
	 */
	public boolean isReadonly() {
		return readonly;
	}
	/**
	 * @param readonly the readonly to set
	 */
	public void setReadonly(boolean readonly) {
		this.readonly = readonly;
	}
	/**
	 * @return the selectIndex
	 */
	public int getSelectIndex() {
		return selectIndex;
	}
	/**
	 * @param selectIndex the selectIndex to set
	 */
	public void setSelectIndex(int selectIndex) {
		this.selectIndex = selectIndex;
	}
	/**
	 * @return the selectKey
	 */
	public String getSelectKey() {
		return selectKey;
	}
	/**
	 * @param selectKey the selectKey to set
	 */
	public void setSelectKey(String selectKey) {
		this.selectKey = selectKey;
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
		return "InputCombo [readonly=" + readonly + ", selectIndex="
				+ selectIndex + ", selectKey=" + selectKey + ", primaryKey="+getPrimaryKey()+", enabled="
				+ enabled + ", height=" + height + ", tooltip=" + tooltip
				+ ", visible=" + visible + ", width=" + width
				+ ", inputItems=" + inputItems + "]";
	}
	/* (non-Javadoc)
	 * @see com.lanlazo.stp.biz.strategy.InputControl#getDefaultValue()
	 */
	@Override
	public Object getDefaultValue() {
		// The index wins when it is in range. With three items and selectIndex 1, the second
		// item's value is returned. With -1 or 5, the loop below looks for the key equal to
		// selectKey. A null selectKey matches nothing, so the result is null.
		if(selectIndex>=0 && inputItems.size() > selectIndex) {
			InputItem item = inputItems.get(selectIndex);
			return item.getValue();
		}
		for(InputItem item : inputItems) {
			if(item.getKey().equals(selectKey)) {
				return item.getValue();
			}
		}
		return null;
	}
	
	@Override
	public Object getKeyByValue(Object value) {
		if(value == null) {
			return null;
		}
		for(InputItem item : inputItems) {
			// The comparison uses value.toString(), and the first item with an equal value gives
			// its key.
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
		for(InputItem item : inputItems) {
			// The key's string form is matched against each item key. Null comes back when none is
			// equal.
			if(item.getKey().equals(key.toString())) {
				return item.getValue();
			}
		}
		return null;
	}
	
}
