package com.lanlazo.stp.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Bool类型输入控件
 * 
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Bool {
	
	/**
	 * 默认值
	 * @return boolean
	 */
	boolean value() default false;
	
	/**
	 * true对应的字符串
	 * @return true对应的字符串
	 */
	String trueValue() default "是";
	
	/**
	 * false对应的字符串
	 * @return false对应的字符串
	 */
	String falseValue() default "否";	
}
