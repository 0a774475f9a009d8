/*
 * Builds an InputCheck from a Check annotation. It copies the layout attributes and turns the
 * selected indexes and keys into JSON array text. It then converts each annotation Item into an
 * InputItem and links the control and the parameter to each other.
 */
package com.lanlazo.stp.biz.strategy;

import com.lanlazo.stp.annotations.Check;
import com.lanlazo.stp.annotations.InputMode;
import com.lanlazo.stp.annotations.Item;

import java.lang.annotation.Annotation;

import net.sf.json.JSONArray;

/**
 * 多项选择控件工厂，用于解释多项选择控件标注并生成多项选择控件，一般指的是多个复选框和多个单选框的设计
 */
public class InputCheckFactory extends InputControlFactory {

	@Override
    public InputCheck createInputControl(StrategyTemplate.InputParam inputParam, Annotation annotation) {
        // get input control annotation
        Check annControl = (Check) annotation;
        // create input control
        InputCheck inputControl = new InputCheck();
        String inputType = InputMode.CHECK.getId();
        // basic control attribute
        inputControl.setHeight(annControl.height());
        inputControl.setWidth(annControl.width());
        inputControl.setEnabled(annControl.enabled());
        inputControl.setVisible(annControl.visible());
        inputControl.setTooltip(annControl.tooltip());
        // extend control attribute
        inputControl.setSelectIndexes(JSONArray.fromObject(annControl.selectIndexes()).toString());
        inputControl.setSelectKeys(JSONArray.fromObject(annControl.selectKeys()).toString());
        // add input items
        for (int i = 0; i < annControl.items().length; i++) {
            Item annItem = annControl.items()[i];
            InputItem inputItem = new InputItem();
            inputItem.setControlType(inputType);
            inputItem.setInputControl(inputControl); // set reference
            inputItem.setKey(annItem.key());
            inputItem.setValue(annItem.value());
            inputItem.setSequence(i); // add item at annotation position
            inputControl.getInputItems().add(inputItem);
        }
        // set reference relation
        inputControl.setInputParam(inputParam);
        inputParam.setInputType(inputType);
        inputParam.setInputControl(inputControl);
        return inputControl;
    }

}
