/*
 * Groups every validator kind for one input field; every member is an array, empty by default, so
 * a field can carry several validators of one kind, run in order of their sequence values.
 */
package com.lanlazo.stp.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 输入控件验证器组合
 * 
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Validations {
	
	RequiredStringValidator[] requiredValidators() default {};

	StringLengthValidator[] stringLengthValidators() default {};
	
	DoubleValidator[] doubleValidators() default {};
	
	IntegerValidator[] integerValidators() default {};
	
	NumberRangeValidator[] numberRangeValidators() default {};
	
	DateTimeRangeValidator[] dateTimeRangeValidators() default {};
	
	RegexValidator[] regexValidators() default {};
	
}
