/*
 * Creates a bare InputSubStrategy for a SubStrategy annotation. It links that control and the
 * InputParam in both directions and tags the parameter with the SUBSTRATEGY input type id, with no
 * further settings.
 */
package com.lanlazo.stp.biz.strategy;

import com.lanlazo.stp.annotations.InputMode;
import com.lanlazo.stp.annotations.SubStrategy;

import java.lang.annotation.Annotation;

public class InputSubStrategyFactory extends InputControlFactory {

	@Override
	public InputSubStrategy createInputControl(StrategyTemplate.InputParam inputParam,
			Annotation annotation) {
		SubStrategy annControl = (SubStrategy) annotation;
		InputSubStrategy inputControl = new InputSubStrategy();

		String inputType = InputMode.SUBSTRATEGY.getId();

		inputControl.setInputParam(inputParam);

		inputParam.setInputType(inputType);
		inputParam.setInputControl(inputControl);

		return inputControl;
	}

}
