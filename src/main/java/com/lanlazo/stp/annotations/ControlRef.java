package com.lanlazo.stp.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 输入字段关联控件字段
 * 在策略继承体系中，有些被子类覆盖的输入字段在配置信息表中是以父类中定义的字段为主键，所以这些输入字段都有关联字段
 * 为该输入字段添加此注释后，会使用配置参数转换成控件的代理类转换该输入字段的数据到控件，便于参数的保存和恢复
 * 
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface ControlRef {
	/**
	 * 关联字段名称
	 * @return field
	 */
	String field();
}
