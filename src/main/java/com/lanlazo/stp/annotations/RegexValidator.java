/*
 * Describes a check that the input matches expression, with ignoreCase and ignoreComments switches
 * for the pattern.
 */
package com.lanlazo.stp.annotations;

/**
 * 正则表达式验证
 * 
 */
public @interface RegexValidator {

	String message() default "格式不符";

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

	String expression();

	boolean ignoreCase() default false;

	boolean ignoreComments() default false;
}
