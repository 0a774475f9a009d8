package com.lanlazo.stp.biz.strategy;

/**
 * 图形输入控件定义基类: the size, visibility, enabled state and tooltip shared by the GUI
 * controls. Subclasses still implement the value lookups of InputControl.
 */
public abstract class InputGuiControl extends InputControl {

	private static final long serialVersionUID = -5316870393628540537L;

	/**
	 * 宽度
	 */
	protected int width;
	/**
	 * 高度
	 */
	protected int height;
	/**
	 * 是否可见
	 */
	protected boolean visible;
	/**
	 * 是否可用
	 */
	protected boolean enabled;
	/**
	 * 提示信息
	 */
	protected String tooltip;

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public String getTooltip() {
		return tooltip;
	}

	public void setTooltip(String tooltip) {
		this.tooltip = tooltip;
	}

}
