/*
 * Describes a check that a date or time lies between min and max, both written in format.
 */
package com.lanlazo.stp.annotations;

/**
 * 日期、时间范围验证
 * 
 */
public @interface DateTimeRangeValidator {

	String message() default "日期或时间大小范围不符";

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
	 * 最小日期或时间
	 * @return
	 */
	String min();

	String max();
	
	String format() default "HH:mm:ss";

}
