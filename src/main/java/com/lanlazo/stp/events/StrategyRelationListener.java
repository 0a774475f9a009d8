package com.lanlazo.stp.events;

/**
 * 策略关联监听者
 */
public interface StrategyRelationListener extends
        StrategyCtrlListener, OrderChangeListener,
		StatusListener, ParamListener, DeltaListener, ErrorListener {
}
