package com.lanlazo.stp.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标识策略类中的输出字段
 * 
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Out {
	/**
	 * 输出字段标签
	 * @return 字段标签，默认为字段名称
	 */
	String label() default "";
	
	/**
	 * 输出字段排序
	 * @return 排序
	 */
	int sequence() default 0;
	
	/**
	 * 输出字段描述
	 * @return 描述
	 */
	String desc() default "";
	
	/**
	 * 自定义字段值转换方法，默认使用字段的toString方法。
	 * @return 方法名称
	 */
	String method() default "toString";
}
