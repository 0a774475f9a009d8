package com.lanlazo.stp.biz.strategy;

/**
 * 日期时间控件定义类. The default is the configured value text, and both lookups return their
 * argument unchanged.
 */
public class InputDatetime extends InputGuiControl {

	private static final long serialVersionUID = 1402569087563934817L;

	/**
	 * 默认值
	 */
	protected String value;
	/**
	 * 日期格式, a SimpleDateFormat pattern
	 */
	protected String format;
	protected boolean border;
	/**
	 * Holds the toString() form of the annotation's style: DATE, TIME or TIMESTAMP.
	 */
	protected String style;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public boolean isBorder() {
		return border;
	}

	public void setBorder(boolean border) {
		this.border = border;
	}

	public String getStyle() {
		return style;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	@Override
	public String toString() {
		return "InputDatetime [value=" + value + ", format=" + format
				+ ", border=" + border + ", style=" + style + ", id="
				+ getPrimaryKey() + ", enabled=" + enabled + ", height="
				+ height + ", tooltip=" + tooltip + ", visible=" + visible
				+ ", width=" + width + "]";
	}

	@Override
	public Object getDefaultValue() {
		return this.value;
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
