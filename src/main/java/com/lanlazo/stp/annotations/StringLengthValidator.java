/*
 * Describes a check that the input length lies between min, 1 by default, and max, optionally
 * trimmed or counted in bytes.
 */
package com.lanlazo.stp.annotations;

/**
 * 字符串长度验证
 * 
 */
public @interface StringLengthValidator {

	boolean trim() default true;

	String message() default "长度不符";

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
	 * 输入最小长度
	 * @return
	 */
	int min() default 1;

	int max();

	boolean convertToByte() default false;

}
