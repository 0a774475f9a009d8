/*
 * Converts an Offset annotation into an InputOffset holding its default value and its open and
 * close keys. It registers the control on the InputParam under the OFFSET input type id and points
 * the control back at that parameter.
 */
package com.lanlazo.stp.biz.strategy;

import com.lanlazo.stp.annotations.InputMode;
import com.lanlazo.stp.annotations.Offset;

import java.lang.annotation.Annotation;

public class InputOffsetFactory extends InputControlFactory{

	@Override
	public InputOffset createInputControl(StrategyTemplate.InputParam inputParam,
			Annotation annotation) {
		Offset annControl = (Offset) annotation;
		InputOffset inputControl = new InputOffset();
		
		String inputType = InputMode.OFFSET.getId();
		
		inputControl.setValue(annControl.value());
		inputControl.setOpenValue(annControl.openValue());
		inputControl.setCloseValue(annControl.closeValue());
		
		inputControl.setInputParam(inputParam);
		
		inputParam.setInputType(inputType);
		inputParam.setInputControl(inputControl);
		
		return inputControl;
	}
	
}
