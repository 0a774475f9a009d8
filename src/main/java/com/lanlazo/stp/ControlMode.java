package com.lanlazo.stp;

/**
 * 控制模式, used for position transfer (移仓) when a virtual main contract rolls over.
 */
public enum ControlMode {

    /**
     * 自动: the monitor closes and reopens the position by itself.
     */
    AUTO,
    /**
     * 人工: the user is asked first and may move the position by hand.
     */
    MANUAL;

}
