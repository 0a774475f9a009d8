package com.lanlazo.stp.biz.strategy;

import java.lang.annotation.Annotation;

/**
 * 输入控件工厂基类
 */
public abstract class InputControlFactory {
    
    /**
     * 生成输入控件
     * @param inputParam
     * @param annotation
     * @return
     */
    public abstract InputControl createInputControl(StrategyTemplate.InputParam inputParam, Annotation annotation);

}
