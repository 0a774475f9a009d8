/*
 * Event wrapper that delivers one StockIndex with its source through CommonEventObject.
 */
package com.lanlazo.stp.market;

import com.lanlazo.stp.CommonEventObject;

public class StockIndexEvent extends CommonEventObject<StockIndex> {
    private static final long serialVersionUID = -22905619768254639L;

    public StockIndexEvent(Object source, StockIndex data) {
        super(source, data);
    }
}
