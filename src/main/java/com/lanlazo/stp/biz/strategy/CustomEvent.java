package com.lanlazo.stp.biz.strategy;

import com.lanlazo.stp.biz.base.CommonDto;

/**
 * 自定义事件: a strategy method marked with @Event. The key is the method name; there is no label.
 */
public class CustomEvent extends CommonDto {

	private static final long serialVersionUID = -1139465212640935817L;

	protected StrategyTemplate strategyTemplate;
	protected String key;
	protected String name;
	protected String desc;
	protected int sequence;

	public StrategyTemplate getStrategyTemplate() {
		return strategyTemplate;
	}

	public void setStrategyTemplate(StrategyTemplate strategyTemplate) {
		this.strategyTemplate = strategyTemplate;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public int getSequence() {
		return sequence;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	@Override
	public String toString() {
		// strategyTemplate is left out: the template's toString prints its custom events, so
		// printing it back would recurse without end.
		return "CustomEvent [id=" + getPrimaryKey() + ", key=" + key + ", name=" + name
				+ ", desc=" + desc + ", sequence=" + sequence + "]";
	}

}
