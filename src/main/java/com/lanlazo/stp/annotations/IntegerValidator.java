/*
 * Describes a check that the input is a whole number, with message and ordering.
 */
package com.lanlazo.stp.annotations;

/**
 * 整数验证
 * 
 */
public @interface IntegerValidator {

	String message() default "必须输入整数";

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
}
