package com.lanlazo.stp.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标识策略类中对外抛出的事件
 * 
 */
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Event {
	/**
	 * 事件名称，默认为方法名
	 * @return 事件名称
	 */
	String name() default "";
	
	/**
	 * 事件排序
	 * @return 排序
	 */
	int sequence() default 0;
	
	/**
	 * 事件描述
	 * @return 描述
	 */
	String desc() default "";
}
