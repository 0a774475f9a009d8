/*
 * Copies each setting of a Text annotation onto a new InputText: size, enabled, visible, readonly,
 * tooltip, default value, scrolling, border and alignment. It then attaches the control to the
 * InputParam under the TEXT input type id, with a back-reference from the control.
 */
package com.lanlazo.stp.biz.strategy;

import com.lanlazo.stp.annotations.InputMode;
import com.lanlazo.stp.annotations.Text;

import java.lang.annotation.Annotation;

public class InputTextFactory extends InputControlFactory {

	@Override
	public InputText createInputControl(StrategyTemplate.InputParam inputParam,
			Annotation annotation) {
		Text annControl = (Text) annotation;

		InputText inputControl = new InputText();

		String inputType = InputMode.TEXT.getId();

		inputControl.setHeight(annControl.height());
		inputControl.setWidth(annControl.width());
		inputControl.setEnabled(annControl.enabled());
		inputControl.setVisible(annControl.visible());
		inputControl.setReadonly(annControl.readonly());
		inputControl.setTooltip(annControl.tooltip());

		inputControl.setValue(annControl.value());

		inputControl.setMulit(annControl.mulit());
		inputControl.setHscroll(annControl.hscroll());
		inputControl.setVscroll(annControl.vscroll());
		inputControl.setBorder(annControl.border());
		// toString() turns the annotation's alignment into the String that InputText stores.
		inputControl.setAlign(annControl.aligh().toString());

		inputControl.setInputParam(inputParam);

		inputParam.setInputType(inputType);
		inputParam.setInputControl(inputControl);

		return inputControl;
	}

}
