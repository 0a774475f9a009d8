/*
 * Builds an InputCombo from a Combo annotation. It copies the layout attributes, readonly, and
 * both the default index and the default key. It then converts each annotation Item into an
 * ordered InputItem and links the control and the parameter to each other.
 */
package com.lanlazo.stp.biz.strategy;

import com.lanlazo.stp.annotations.Combo;
import com.lanlazo.stp.annotations.InputMode;
import com.lanlazo.stp.annotations.Item;

import java.lang.annotation.Annotation;

/**
 * 下拉列表控件工厂，用于解释下拉列表控件标注并生成下拉列表控件
 */
public class InputComboFactory extends InputControlFactory {

    @Override
    public InputCombo createInputControl(StrategyTemplate.InputParam inputParam, Annotation annotation) {
        // get input control annotation
        Combo annControl = (Combo) annotation;
        // create input control
        InputCombo inputControl = new InputCombo();
        String inputType = InputMode.COMBO.getId();
        // basic control attribute
        inputControl.setHeight(annControl.height());
        inputControl.setWidth(annControl.width());
        inputControl.setEnabled(annControl.enabled());
        inputControl.setVisible(annControl.visible());
        inputControl.setReadonly(annControl.readonly());
        inputControl.setTooltip(annControl.tooltip());
        // extend control attribute
        inputControl.setSelectIndex(annControl.selectIndex());
        inputControl.setSelectKey(annControl.selectKey());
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
