/*
 * Lists units of measure for traded quantities, each constant carrying a Chinese display name
 * returned by getName.
 */
package com.lanlazo.stp.entity;

public enum MeasureUnit {
    BUSHEL("蒲式耳"),
    LBS("磅"),
    SHORT_TON("短吨"),
    TONNE("公吨"),
    TON("吨"),
    G("克"),
    KG("千克"),
    INDEX("指数"),
    YUAN("元"),
    PIECE("张"),
    SHARE("股");

    private String name;

    MeasureUnit(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
