/*
 * Marks a field as a text input, giving its size, state flags, tooltip, initial value, multi-line
 * and scroll-bar options, border and alignment.
 */
package com.lanlazo.stp.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 文本输入控件
 * 
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Text {
	
	// Height and width default to 10 and 100, the same defaults as the Check, Combo, Radio and
	// DateTime controls.
	int height() default 10;
	
	int width() default 100;
	
	boolean enabled() default true;

	boolean visible() default true;
	
	boolean readonly() default false;

	String tooltip() default "";
	
	String value() default "";
	
	boolean mulit() default false;
	
	/**
	 * 横向滚动条
	 * @return 
	 */
	boolean hscroll() default false;
	
	/**
	 * 纵向滚动条
	 * @return
	 */
	boolean vscroll() default false;
	
	/**
	 * 外边框
	 * @return
	 */
	boolean border() default true;
	
	/**
	 * 文本框对齐方式
	 * @return
	 */
	Align aligh() default Align.LEFT;
}
