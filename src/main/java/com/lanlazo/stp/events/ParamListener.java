package com.lanlazo.stp.events;

import com.lanlazo.stp.CommonEventListener;
import com.lanlazo.stp.strategy.IBaseStrategy;
import com.lanlazo.stp.strategy.StrategyParam;

/**
 * 参数被修改事件监听者
 */
public interface ParamListener extends CommonEventListener {

    /**
     * 参数变化时
     * @param strategy 策略实例
     * @param oldParam 变化前的参数
     * @param newParam 变化后的参数
     */
    void onParamChange(IBaseStrategy strategy, StrategyParam oldParam, StrategyParam newParam);
}
