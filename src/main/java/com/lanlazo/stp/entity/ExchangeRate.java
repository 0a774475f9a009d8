/*
 * Holds a conversion rate from a source currency to a destination currency, with its getters and
 * setters.
 */
package com.lanlazo.stp.entity;

import java.io.Serializable;

/**
 * 汇率
 * 
 */
public class ExchangeRate implements Serializable {
    private static final long serialVersionUID = 8598471716882011705L;

    private Currency src;
    private Currency dest;
    private double rate;

    public Currency getSrc() {
        return src;
    }

    public void setSrc(Currency src) {
        this.src = src;
    }

    public Currency getDest() {
        return dest;
    }

    public void setDest(Currency dest) {
        this.dest = dest;
    }

    public double getRate() {
        return rate;
    }

    public void setRate(double rate) {
        this.rate = rate;
    }

    @Override
    public String toString() {
        // Both src and dest must be set, because a null one makes toString throw
        // NullPointerException.
        return "汇率 [" + src.getCode() + "->" + dest.getCode() + "=" + rate + "]";
    }

}
