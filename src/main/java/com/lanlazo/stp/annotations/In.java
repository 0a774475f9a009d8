package com.lanlazo.stp.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标识策略类中的输入字段
 * 
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface In {
	
	/**
	 * 输入字段标签
	 * @return 字段标签，默认为字段名称
	 */
	String label() default "";
	
	/**
	 * 输入字段排序
	 * @return 排序
	 */
	int sequence() default 0;
	
	/**
	 * 输入字段描述
	 * @return 描述
	 */
	String desc() default "";
	
	/**
	 * 输入字段是否可以刷新
	 * @return 是否可以刷新
	 */
	boolean updatable() default true;
	
	/**
	 * true：将集合数据字段中的每个对象都当做独立的字段处理，通常应该拥有Name参数来区分颜色，比如：Name:Red;Name:Green;....
	 * false：将集合数据字段当做单个字段处理
	 * @return boolean
	 */
	boolean each() default false;
}
