/*
 * Marks a field as a radio-button group built from items; selectIndex or selectKey sets the
 * initially chosen option, defaulting to -1 and an empty key.
 */
package com.lanlazo.stp.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 单选按纽输入控件
 * 
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Radio {
	
	int height() default 10;
	
	int width() default 100;
	
	boolean enabled() default true;

	boolean visible() default true;
	
	String tooltip() default "";
	
	int selectIndex() default -1;
	
	String selectKey() default "";

	Item[] items();
	
}
