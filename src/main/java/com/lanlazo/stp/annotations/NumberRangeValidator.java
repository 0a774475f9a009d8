package com.lanlazo.stp.annotations;

/**
 * 数字大小验证
 * 
 */
public @interface NumberRangeValidator {

	String message() default "数字大小范围不符";

	/**
	 * 本验证器是否会打断该字段未进行执行链
	 * @return
	 */
	boolean shortCircuit() default true;
	
	/**
	 * 该验证器执行顺序
	 * @return
	 */
	int sequence() default 0;
	
	/**
	 * 最小值
	 * @return
	 */
	double min();

	/**
	 * min and max are doubles with no default; both are required.
	 */
	double max();

}
