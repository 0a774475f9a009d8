/*
 * Free-text control whose string value is its default. Because key and value are the same thing
 * for typed text, both lookups pass their argument through untouched. The boolean flags and align
 * are plain settings that InputTextFactory copies from the annotation; toString echoes them.
 */
package com.lanlazo.stp.biz.strategy;

public class InputText extends InputGuiControl {

	/**
	 * Copied from the annotation; none of this class's lookups consult it.
	 */
	protected boolean readonly;
	protected String value;

	protected boolean mulit;
	protected boolean hscroll;
	protected boolean vscroll;
	protected boolean border;

	/**
	 * Holds the string form of the annotation's alignment setting rather than the setting's own
	 * type.
	 */
	protected String align;

	public boolean isReadonly() {
		return readonly;
	}

	public void setReadonly(boolean readonly) {
		this.readonly = readonly;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public boolean isMulit() {
		return mulit;
	}

	public void setMulit(boolean mulit) {
		this.mulit = mulit;
	}

	public boolean isHscroll() {
		return hscroll;
	}

	public void setHscroll(boolean hscroll) {
		this.hscroll = hscroll;
	}

	public boolean isVscroll() {
		return vscroll;
	}

	public void setVscroll(boolean vscroll) {
		this.vscroll = vscroll;
	}

	public boolean isBorder() {
		return border;
	}

	public void setBorder(boolean border) {
		this.border = border;
	}

	public String getAlign() {
		return align;
	}

	public void setAlign(String align) {
		this.align = align;
	}

	@Override
	public String toString() {
		return "InputText [align=" + align + ", border=" + border
				+ ", hscroll=" + hscroll + ", mulit=" + mulit + ", readonly="
				+ readonly + ", value=" + value + ", vscroll=" + vscroll
				+ ", id=" + getPrimaryKey() + ", enabled=" + enabled + ", height="
				+ height + ", tooltip=" + tooltip + ", visible=" + visible
				+ ", width=" + width + "]";
	}
	
	@Override
	public Object getDefaultValue() {
		// May be null if setValue was never called; the factory always sets it from the
		// annotation.
		return this.value;
	}

	@Override
	public Object getKeyByValue(Object value) {
		// Returns the same object, so a non-string value stays non-string here.
		return value;
	}

	@Override
	public Object getValueByKey(Object key) {
		return key;
	}

}
