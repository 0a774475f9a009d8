/*
 * Builds an InputCycle from a Cyc annotation. Only the value and the readonly flag are copied. The
 * control and the parameter are then linked to each other, and the parameter is tagged with the
 * cycle input type id.
 */
package com.lanlazo.stp.biz.strategy;

import com.lanlazo.stp.annotations.Cyc;
import com.lanlazo.stp.annotations.InputMode;

import java.lang.annotation.Annotation;

/**
 * 周期控件工厂，用于解释周期控件标注并生成周期控件
 */
public class InputCycleFactory extends InputControlFactory {

    /**
     * The annotation must be a Cyc, or the cast below throws ClassCastException.
     */
    @Override
    public InputCycle createInputControl(StrategyTemplate.InputParam inputParam, Annotation annotation) {
        // get input control annotation
        Cyc annControl = (Cyc) annotation;
        // create input control
        InputCycle inputControl = new InputCycle();
        String inputType = InputMode.CYCLE.getId();
        // basic control attribute
        inputControl.setValue(annControl.value());
        inputControl.setReadonly(annControl.readonly());
        // set reference relation
        inputControl.setInputParam(inputParam);
        inputParam.setInputType(inputType);
        inputParam.setInputControl(inputControl);
        return inputControl;
    }

}
