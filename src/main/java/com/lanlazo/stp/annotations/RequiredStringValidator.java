/*
 * Describes a check that the input is not empty, trimmed first by default.
 */
package com.lanlazo.stp.annotations;

/**
 * 必填字符串验证
 * 
 */
public @interface RequiredStringValidator {

	boolean trim() default true;

	String message() default "必须输入";

	/**
	 * 本验证器是否会打断该字段未进行执行链
	 * 
	 * @return
	 */
	boolean shortCircuit() default true;

	/**
	 * 该验证器执行顺序
	 * 
	 * @return
	 */
	int sequence() default 0;
}
