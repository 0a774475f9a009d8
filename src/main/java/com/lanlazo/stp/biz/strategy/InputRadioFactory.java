/*
 * Converts a Radio annotation into an InputRadio by copying its GUI attributes and default
 * selection. Each annotation Item becomes an InputItem that points back at the control. Only after
 * the items are built is the control attached to the InputParam under the RADIO input type id.
 */
package com.lanlazo.stp.biz.strategy;

import com.lanlazo.stp.annotations.InputMode;
import com.lanlazo.stp.annotations.Item;
import com.lanlazo.stp.annotations.Radio;

import java.lang.annotation.Annotation;

public class InputRadioFactory extends InputControlFactory {

	@Override
	public InputRadio createInputControl(StrategyTemplate.InputParam inputParam,
			Annotation annotation) {
		Radio annControl = (Radio) annotation;
		InputRadio inputControl = new InputRadio();

		String inputType = InputMode.RADIO.getId();

		inputControl.setHeight(annControl.height());
		inputControl.setWidth(annControl.width());
		inputControl.setEnabled(annControl.enabled());
		inputControl.setVisible(annControl.visible());
		inputControl.setTooltip(annControl.tooltip());

		inputControl.setSelectIndex(annControl.selectIndex());
		inputControl.setSelectKey(annControl.selectKey());

		for (int i = 0; i < annControl.items().length; i++) {
			Item annItem = annControl.items()[i];
			InputItem inputItem = new InputItem();

			// Every item carries the same RADIO type id as its control.
			inputItem.setControlType(inputType);
			inputItem.setInputControl(inputControl);

			inputItem.setKey(annItem.key());
			inputItem.setValue(annItem.value());
			// The sequence is the item's position in the annotation array, so the first declared
			// item gets 0 and the list order follows declaration order.
			inputItem.setSequence(i);

			inputControl.getInputItems().add(inputItem);
		}

		inputControl.setInputParam(inputParam);

		inputParam.setInputType(inputType);
		inputParam.setInputControl(inputControl);

		return inputControl;
	}

}
