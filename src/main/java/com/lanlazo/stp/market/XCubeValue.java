/*
 * Base value holding an indicator name, a contract code, a timestamp, a list of raw string values
 * and a special flag, each with plain accessors. VIX and VSML extend it and print these fields
 * first in their own toString.
 */
package com.lanlazo.stp.market;

import com.lanlazo.stp.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class XCubeValue implements Serializable,Cloneable {

	public XCubeValue() {
		
	}

	private static final long serialVersionUID = 5877649574855809212L;

	protected String indicatorName;
	protected String contractCode;
	protected Date timeStamp;
	/**
	 * Starts as an empty list. The getter returns the live list and the setter keeps the given
	 * reference, so a caller that mutates the list changes this value's contents.
	 */
	protected List<String> primitiveValue = new ArrayList<String>();
	
	protected boolean special;
	
	public String getIndicatorName() {
		return indicatorName;
	}
	public void setIndicatorName(String indicatorName) {
		this.indicatorName = indicatorName;
	}
	public String getContractCode() {
		return contractCode;
	}
	public void setContractCode(String contractCode) {
		this.contractCode = contractCode;
	}
	public Date getTimeStamp() {
		return timeStamp;
	}
	public void setTimeStamp(Date timeStamp) {
		this.timeStamp = timeStamp;
	}
	
	public List<String> getPrimitiveValue() {
		return primitiveValue;
	}
	public void setPrimitiveValue(List<String> primitiveValue) {
		this.primitiveValue = primitiveValue;
	}
	
	
	
	/**
	 * @return the special
	 */
	public boolean isSpecial() {
		return special;
	}
	/**
	 * @param special the special to set
	 */
	public void setSpecial(boolean special) {
		this.special = special;
	}
	
	
	/**
	 * Formats the timestamp through StringUtil.getStandardDate and prints the raw values with the
	 * list's own toString.
	 */
	public String toString() {
		String xcubeValue = "[xcubeValue:indicatorName=" + indicatorName
		                    + ", contractCode=" + contractCode + ", timeStamp="
		                    + StringUtil.getStandardDate(timeStamp)
		                    + ",primitiveValue=" + primitiveValue + "]";
		return xcubeValue;
	}


	
	
}
