package com.lanlazo.stp.biz.strategy;

import com.lanlazo.stp.biz.base.CommonDto;

/**
 * 输入控件定义基类
 */
public abstract class InputControl extends CommonDto{

	/**
	 * Changing this stops control data serialized earlier from being read back.
	 */
	private static final long serialVersionUID = 664564586006629584L;
	
	/**
	 * 输入参数，逻辑上为从表
	 */
    protected StrategyTemplate.InputParam inputParam;

	/**
	 * @return the inputParam
	 */
	public StrategyTemplate.InputParam getInputParam() {
		return inputParam;
	}

	/**
	 * @param inputParam the inputParam to set
	 */
	public void setInputParam(StrategyTemplate.InputParam inputParam) {
		// This sets only this side. The factories also call inputParam.setInputControl so both
		// ends agree.
		this.inputParam = inputParam;
	}
	
	/**
	 * 获取控件的默认值
	 * @return
	 */
	abstract public Object getDefaultValue();
	
	/**
	 * 通过值得到key，若不存在则返回null
	 * @param value
	 * @return
	 */
	abstract public Object getKeyByValue(Object value);
	
	/**
	 * 通过key得到值，若不存在则返回null
	 * @param key
	 * @return
	 */
	abstract public Object getValueByKey(Object key);
    
}
