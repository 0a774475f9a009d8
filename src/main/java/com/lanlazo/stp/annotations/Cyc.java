/*
 * Marks a field as a cycle input whose default text is a period such as 5s, optionally read-only.
 */
package com.lanlazo.stp.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 周期输入控件
 * 
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Cyc {

	String value() default "5s";
	
	boolean readonly() default false;
	
}
