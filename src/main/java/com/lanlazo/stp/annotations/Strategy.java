package com.lanlazo.stp.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标识策略类
 * 
 */
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface Strategy {
	/**
	 * 策略名称
	 * @return 策略名称
	 */
	String name();
	
	/**
	 * 策略所依赖的合约数量
	 * @return 合约数量
	 */
	int contractNumber() default 1;
	
	/**
	 * 策略版本号
	 * @return 策略版本号
	 */
	String version() default "0.0";
	
	/**
	 * 策略描述
	 * @return 策略介绍
	 */
	String desc() default "";
	
	/**
	 * 策略用户界面类路径
	 * @return 用户界面类路径
	 */
	String type() default "";
	
	/**
	 * 策略用户第二界面类路径(高级)
	 * @return 用户界面类路径
	 */
	String type2() default "";
	
	/**
	 * 获取策略输出字段（属性）的方式
	 * @return 输出方式
	 */
	OutputMode outputMode() default OutputMode.TIMER;
	
	/**
	 * 使用定时器方式获取策略输出字段（属性）的刷新周期，
	 * 只有获取策略输出字段方式为TIMER时该属性有效
	 * @return 刷新周期
	 */
	long outputPeriod() default 3000;
}
