package com.lanlazo.stp.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 子策略输入控件
 * 该输入字段类型只能是AbstractStrategy,表示该输入字段是一个子策略对象(该对象以字段全路径和名称作为区分)
 * 
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface SubStrategy {
	
}
