package com.lanlazo.stp.biz.strategy;

import com.lanlazo.stp.biz.base.CommonDto;

/**
 * 输入校验规则 bound to one input param. It only holds the rule; no validation is done here.
 */
public class InputValidator extends CommonDto {

	private static final long serialVersionUID = 5196402281742915230L;

	/**
	 * 校验类型, the annotation's simple name, e.g. "RequiredStringValidator"
	 */
	protected String type;
	/**
	 * 提示信息
	 */
	protected String message;
	protected boolean shortCircuit;
	protected int sequence;
	/**
	 * 参数, JSON object text whose values are strings, e.g. {"min":"1","max":"10"}
	 */
	protected String args;
	protected StrategyTemplate.InputParam inputParam;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public boolean isShortCircuit() {
		return shortCircuit;
	}

	public void setShortCircuit(boolean shortCircuit) {
		this.shortCircuit = shortCircuit;
	}

	public int getSequence() {
		return sequence;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	public String getArgs() {
		return args;
	}

	public void setArgs(String args) {
		this.args = args;
	}

	public StrategyTemplate.InputParam getInputParam() {
		return inputParam;
	}

	public void setInputParam(StrategyTemplate.InputParam inputParam) {
		this.inputParam = inputParam;
	}

	@Override
	public String toString() {
		// inputParam is left out: its toString prints its validators, so printing it back would
		// recurse without end.
		return "InputValidator [id=" + getPrimaryKey() + ", type=" + type + ", message="
				+ message + ", shortCircuit=" + shortCircuit + ", sequence=" + sequence
				+ ", args=" + args + "]";
	}

}
