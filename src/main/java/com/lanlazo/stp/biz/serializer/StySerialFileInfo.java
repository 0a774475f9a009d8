/*
 * A plain holder for one strategy's serialization record: its owner, the template and version that
 * built it, a file path, and its links to parent and sub strategies. Only show starts with a
 * value; every other field is null or false until set.
 */
package com.lanlazo.stp.biz.serializer;

/**
 * 策略序列化文件信息，serialDesc表的一行
 */
public class StySerialFileInfo {
	private String strategyId;
	private String strategyName;
	private String strategyType;
	private String templateName;
	private String templateVersion;
	/**
	 * The spelling is kept because isEncryped and setEncryped follow it; renaming the field alone
	 * does not change the bean property name the accessors define.
	 */
	private boolean encryped;
	private String isoFilePath;
	private String userName;
	/**
	 * Kept as text; nothing here sets or checks its format.
	 */
	private String serialDate;
	private String strategyParamID;
	/** Hidden until shown explicitly, so a new record starts hidden **/
	private boolean show = false;
	/** Id of the parent strategy, or the literal "null" **/
	private String parentStrategyID;
	/** Comma-joined ids of the sub strategies, or the literal "null" **/
	private String sonStrategyID;

	public String getStrategyId() {
		return strategyId;
	}

	public void setStrategyId(String strategyId) {
		this.strategyId = strategyId;
	}

	public String getStrategyName() {
		return strategyName;
	}

	public void setStrategyName(String strategyName) {
		this.strategyName = strategyName;
	}

	public String getStrategyType() {
		return strategyType;
	}

	public void setStrategyType(String strategyType) {
		this.strategyType = strategyType;
	}

	public String getTemplateName() {
		return templateName;
	}

	public void setTemplateName(String templateName) {
		this.templateName = templateName;
	}

	public String getTemplateVersion() {
		return templateVersion;
	}

	public void setTemplateVersion(String templateVersion) {
		this.templateVersion = templateVersion;
	}

	public boolean isEncryped() {
		return encryped;
	}

	public void setEncryped(boolean encryped) {
		this.encryped = encryped;
	}

	public String getIsoFilePath() {
		return isoFilePath;
	}

	public void setIsoFilePath(String isoFilePath) {
		this.isoFilePath = isoFilePath;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getSerialDate() {
		return serialDate;
	}

	public void setSerialDate(String serialDate) {
		this.serialDate = serialDate;
	}

	public String getStrategyParamID() {
		return strategyParamID;
	}

	public void setStrategyParamID(String strategyParamID) {
		this.strategyParamID = strategyParamID;
	}

	public boolean isShow() {
		return show;
	}

	public void setShow(boolean show) {
		this.show = show;
	}

	/**
	 * Returned as stored, so the literal "null" must be tested as a string; a plain null check
	 * misses it.
	 */
	public String getParentStrategyID() {
		return parentStrategyID;
	}

	public void setParentStrategyID(String parentStrategyID) {
		this.parentStrategyID = parentStrategyID;
	}

	/**
	 * Same "null" rule; otherwise the ids are joined by commas and the caller splits them.
	 */
	public String getSonStrategyID() {
		return sonStrategyID;
	}

	public void setSonStrategyID(String sonStrategyID) {
		this.sonStrategyID = sonStrategyID;
	}
}
