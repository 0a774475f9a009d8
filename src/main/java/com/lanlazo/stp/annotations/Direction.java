package com.lanlazo.stp.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 买卖方向输入控件
 * 
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Direction {
	
	/**
	 * 默认值
	 * @return int
	 */
	int value() default 1;
	
	/**
	 * 买字符串设置，默认值：买
	 * @return 买字符串
	 */
	String longValue() default "买";
	
	/**
	 * 卖字符串设置，默认值：卖
	 * @return 卖字符串
	 */
	String shortValue() default "卖";
}
