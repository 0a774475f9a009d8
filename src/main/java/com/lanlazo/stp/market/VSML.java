/*
 * Holds an ordered list of VSMLEl elements on top of the XCubeValue header. Each indexed getter
 * checks the index against the list size, then reads one field from the element at that position.
 * The list starts empty, so every index fails until elements are added.
 */
package com.lanlazo.stp.market;

import com.lanlazo.stp.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * VSML参数
 *
 */
public class VSML extends XCubeValue {

	public VSML() {
		
	}

	private static final long serialVersionUID = -7610846307010885373L;

	/**
	 * The setter keeps the caller's list reference rather than a copy, so later changes through
	 * either reference are shared.
	 */
	private List<VSMLEl> vsmlList = new ArrayList<VSMLEl>();

	public List<VSMLEl> getVsmlList() {
		return vsmlList;
	}

	public void setVsmlList(List<VSMLEl> vsmlList) {
		this.vsmlList = vsmlList;
	}
	
	public double getImplPrice(int index) {
		// Only the upper bound is checked. With three elements, index 3 throws
		// ArrayIndexOutOfBoundsException with a message giving the index and the element count. A
		// negative index passes this check and fails inside list.get instead.
		if (vsmlList.size() <= index) {
			throw new ArrayIndexOutOfBoundsException("执行价的数量小于" + index + ",一共有" + vsmlList.size() + "个执行价！");
		}
		return vsmlList.get(index).getImplPrice();
	}
	
	public double getLatestPriceIMPV(int index) {
		if (vsmlList.size() <= index) {
			throw new ArrayIndexOutOfBoundsException("执行价的数量小于" + index + ",一共有" + vsmlList.size() + "个执行价！");
		}
		return vsmlList.get(index).getLatestPriceIMPV();
	}
	
	public double getBidPrice1IMPV(int index) {
		if (vsmlList.size() <= index) {
			throw new ArrayIndexOutOfBoundsException("执行价的数量小于" + index + ",一共有" + vsmlList.size() + "个执行价！");
		}
		return vsmlList.get(index).getBidPrice1IMPV();
	}
	
	public double getAskPrice1IMPV(int index) {
		if (vsmlList.size() <= index) {
			throw new ArrayIndexOutOfBoundsException("执行价的数量小于" + index + ",一共有" + vsmlList.size() + "个执行价！");
		}
		return vsmlList.get(index).getAskPrice1IMPV();
	}
	
	public String toString() {
		String mmImpv = "[VSML: indicatorName=" + getIndicatorName()
		                + ", contractCode=" + getContractCode() + ", timeStamp="
		                + StringUtil.getStandardDate(getTimeStamp())
		                + ",primitiveValue=" + primitiveValue + ", vsml="
		                + vsmlList + "]";
		return mmImpv;
	}
	
}
