/*
 * Marks a field as a date or time input; style picks date, time or timestamp, and format is the
 * text pattern, HH:mm:ss for the default TIME style.
 */
package com.lanlazo.stp.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 日期、时间类型输入控件
 * 
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface DateTime {
	
	int height() default 10;
	
	int width() default 100;
	
	boolean enabled() default true;

	boolean visible() default true;
	
	String tooltip() default "";
	
	String value() default "";
	
	String format() default "HH:mm:ss";
	
	boolean border() default true;
	
	Style style() default Style.TIME;
}
