/*
 * Marks a field as a drop-down list built from items; the initial choice is given by selectIndex
 * or selectKey, whose defaults are -1 and an empty key.
 */
package com.lanlazo.stp.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 下拉列表输入控件
 * 
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Combo {
	
	int height() default 10;
	
	int width() default 100;
	
	boolean enabled() default true;
	
	boolean visible() default true;
	
	boolean readonly() default true;
	
	String tooltip() default "";
	
	int selectIndex() default -1;
	
	String selectKey() default "";

	Item[] items();
	
}
