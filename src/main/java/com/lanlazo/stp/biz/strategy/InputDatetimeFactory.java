/*
 * Builds an InputDatetime from a DateTime annotation. It copies the layout attributes, then the
 * default value, format, border and style. It then links the control and the parameter to each
 * other and tags the parameter with the datetime input type id.
 */
package com.lanlazo.stp.biz.strategy;

import com.lanlazo.stp.annotations.DateTime;
import com.lanlazo.stp.annotations.InputMode;

import java.lang.annotation.Annotation;

/**
 * 日期时间控件工厂，用于解释日期时间控件标注并生成日期时间控件
 */
public class InputDatetimeFactory extends InputControlFactory {

    @Override
    public InputDatetime createInputControl(StrategyTemplate.InputParam inputParam, Annotation annotation) {
        // get input control annotation
        DateTime annControl = (DateTime) annotation;
        // create input control
        InputDatetime inputControl = new InputDatetime();
        String inputType = InputMode.DATETIME.getId();
        // basic control attribute
        inputControl.setHeight(annControl.height());
        inputControl.setWidth(annControl.width());
        inputControl.setEnabled(annControl.enabled());
        inputControl.setVisible(annControl.visible());
        inputControl.setTooltip(annControl.tooltip());
        // extend
        inputControl.setValue(annControl.value());
        inputControl.setFormat(annControl.format());
        inputControl.setBorder(annControl.border());
        // The style is stored as the text its toString gives, not as the annotation's own value.
        inputControl.setStyle(annControl.style().toString());
        // set reference relation
        inputControl.setInputParam(inputParam);
        inputParam.setInputType(inputType);
        inputParam.setInputControl(inputControl);
        return inputControl;
    }

}
