/*
 * Groups the orders placed toward one target volume, keyed by string in insertion order, and sums
 * their fills. getDealVol adds each order's own deal volume, while getDealAvgPrice totals deal
 * volume and deal price from each order's DealInfo and divides the two.
 */
package com.lanlazo.stp.entity;

import com.lanlazo.stp.trader.OrderRelevant;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public class FixedVolOrder implements Serializable {
    private static final long serialVersionUID = -3382634883494636368L;
    private int vol;
    /**
     * LinkedHashMap keeps iteration in key insertion order; setOrders swaps in the caller's map
     * reference.
     */
    private Map<String,OrderRelevant> orders = new LinkedHashMap<String,OrderRelevant>();

    public FixedVolOrder(int vol){
        this.vol = vol;
    }

    public int getDealVol() {
        int totalVol = 0;
        for(OrderRelevant orderRelevant : orders.values()){
            totalVol += orderRelevant.getDealVol();
        }
        return totalVol;
    }

    /**
     * 获取成交均价
     */
    public double getDealAvgPrice() {
        int totalVol = 0;
        double totalPrice = 0d;
        for(OrderRelevant orderRelevant : orders.values()){
            OrderRelevant.DealInfo dealInfo = orderRelevant.getDealInfo();
            totalVol += dealInfo.getTotalDealVol();
            totalPrice += dealInfo.getTotalDealPrice();
        }
        // With no orders or no fills it returns 0 instead of dividing by zero; e.g. price totals
        // of 3000.0 over 3 lots give 1000.0.
        if(totalVol == 0){
            return 0;
        }
        return totalPrice/totalVol;
    }

    public int getVol() {
        return vol;
    }

    public void setVol(int vol) {
        this.vol = vol;
    }

    public Map<String, OrderRelevant> getOrders() {
        return orders;
    }

    public void setOrders(Map<String, OrderRelevant> orders) {
        this.orders = orders;
    }
}
