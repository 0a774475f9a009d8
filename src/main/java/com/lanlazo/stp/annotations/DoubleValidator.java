/*
 * Describes a check that the input is a number, with message and ordering.
 */
package com.lanlazo.stp.annotations;

public @interface DoubleValidator {
	
	String message() default "必须输入数字";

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
