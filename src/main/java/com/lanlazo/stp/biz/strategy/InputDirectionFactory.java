/*
 * Turns a Direction annotation into an InputDirection that carries the annotation's value,
 * longValue and shortValue. It then links the control and the InputParam both ways, with the
 * DIRECTION input type id set on the parameter.
 */
package com.lanlazo.stp.biz.strategy;

import com.lanlazo.stp.annotations.Direction;
import com.lanlazo.stp.annotations.InputMode;

import java.lang.annotation.Annotation;

public class InputDirectionFactory extends InputControlFactory{

	@Override
	public InputDirection createInputControl(StrategyTemplate.InputParam inputParam,
			Annotation annotation) {
		// The cast throws ClassCastException if any annotation other than Direction is passed in.
		Direction annControl = (Direction) annotation;
		InputDirection inputControl = new InputDirection();
		
		String inputType = InputMode.DIRECTION.getId();
		
		inputControl.setValue(annControl.value());
		inputControl.setLongValue(annControl.longValue());
		inputControl.setShortValue(annControl.shortValue());
		
		inputControl.setInputParam(inputParam);
		
		inputParam.setInputType(inputType);
		inputParam.setInputControl(inputControl);
		
		return inputControl;
	}
	
}
