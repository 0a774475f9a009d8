/*
 * Turns a Bool annotation on a strategy input parameter into an InputBoolean. It copies the
 * default value and the true and false strings, then links the control and the parameter to each
 * other and tags the parameter with the boolean input type id.
 */
package com.lanlazo.stp.biz.strategy;

import com.lanlazo.stp.annotations.Bool;
import com.lanlazo.stp.annotations.InputMode;

import java.lang.annotation.Annotation;

/**
 * 布尔输入控件工厂，用于解释布尔输入控件标注并生成布尔输入控件
 */
public class InputBooleanFactory extends InputControlFactory {

    /**
     * The annotation must be a Bool, or the cast below throws ClassCastException.
     */
    @Override
    public InputBoolean createInputControl(StrategyTemplate.InputParam inputParam, Annotation annotation) {
        // get input control annotation
        Bool annControl = (Bool) annotation;
        // create input control
        InputBoolean inputControl = new InputBoolean();
        String inputType = InputMode.BOOLEAN.getId();
        // basic control attribute
        inputControl.setValue(annControl.value()); 
        inputControl.setTrueValue(annControl.trueValue());
        inputControl.setFalseValue(annControl.falseValue());
        // set reference relation
        inputControl.setInputParam(inputParam);
        // After these two calls the parameter points back to this control. A parameter handled by
        // more than one factory keeps only the last control and type.
        inputParam.setInputType(inputType);
        inputParam.setInputControl(inputControl);
        return inputControl;
    }

}
