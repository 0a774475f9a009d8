/*
 * Keeps two wrap-around cursors, one over child orders and one over grandchild orders, each
 * advanced independently by its no-argument setter.
 */
package com.lanlazo.stp.strategy.twap;

/**
 * 运行指针类
 */
public class RunPointer {

	private int subIndex = 0; // 子单指针
	private int subSubIndex = 0; // 子子单指针
	private int subNum; // 子单数量
	private int subSubNum; // 子子单数量

	RunPointer() {
		
	}
	
	RunPointer(int subNum, int subSubNum) {
		this.subNum = subNum;
		this.subSubNum = subSubNum;
	} 

	public int getSubIndex() {
		return subIndex;
	}

	/**
	 * 算法执行器指向下一个子子单，到末尾后回到首个
	 */
	public void setSubSubIndex() { 
		// Pre-increments, then takes the remainder: with subSubNum 3 the index runs 0, 1, 2, 0.
		// subSubNum must be above 0, otherwise % throws ArithmeticException.
		subSubIndex = ++subSubIndex % subSubNum;
	}

	/**
	 * 算法执行器指向下一个子单，到末尾后回到首个
	 */
	public void setSubIndex() {
		// Cycles subIndex over subNum in the same way.
		subIndex = ++subIndex % subNum;
	}

	public int getSubSubIndex() {
		return subSubIndex;
	}

	public int getSubNum() {
		return subNum;
	}

	public int getSubSubNum() {
		return subSubNum;
	}

	@Override
	public String toString() {
		return "RunPointer [subIndex=" + subIndex + ", subSubIndex=" + subSubIndex + ", subNum=" + subNum + ", subSubNum=" + subSubNum + "]";
	}
}
