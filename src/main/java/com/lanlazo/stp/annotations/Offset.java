package com.lanlazo.stp.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 开平仓输入控件
 * 
 *
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Offset {
	
	/**
	 * 开仓方向默认值
	 * @return int
	 */
	int value() default 1;
	
	/**
	 * 开仓字符串设置，默认值：开
	 * @return 开仓字符串
	 */
	String openValue() default "开";
	
	/**
	 * 平仓字符串设置，默认值：平
	 * @return 平仓字符串
	 */
	String closeValue() default "平";
}
