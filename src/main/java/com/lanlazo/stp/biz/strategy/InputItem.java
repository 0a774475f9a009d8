package com.lanlazo.stp.biz.strategy;

import com.lanlazo.stp.biz.base.CommonDto;

/**
 * 选项: one key/value item of a combo, radio or check control.
 */
public class InputItem extends CommonDto {

	private static final long serialVersionUID = -4629937541097870398L;

	/**
	 * 控件类型: "combo", "radio" or "check"
	 */
	protected String controlType;
	/**
	 * 所属控件
	 */
	protected InputControl inputControl;
	protected String key;
	protected String value;
	/**
	 * 序号, 0-based position in the annotation
	 */
	protected int sequence;

	public String getControlType() {
		return controlType;
	}

	public void setControlType(String controlType) {
		this.controlType = controlType;
	}

	public InputControl getInputControl() {
		return inputControl;
	}

	public void setInputControl(InputControl inputControl) {
		this.inputControl = inputControl;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public int getSequence() {
		return sequence;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	@Override
	public String toString() {
		// inputControl is left out: the control's toString prints its items, so printing it back
		// would recurse without end.
		return "InputItem [id=" + getPrimaryKey() + ", controlType=" + controlType
				+ ", key=" + key + ", value=" + value + ", sequence=" + sequence + "]";
	}

}
