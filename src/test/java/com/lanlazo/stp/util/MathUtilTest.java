package com.lanlazo.stp.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Rounding of prices to ticks, with the examples from the callers' comments. */
public class MathUtilTest {

    @Test
    public void roundRemovesFloatingNoiseFromTickArithmetic() {
        // BaseStrategy.getAdjBetterPrice: 100.0, tick 0.2, 2 ticks down give 99.6.
        assertEquals(99.6, MathUtil.round(100.0 + 0.2 * 2 * -1), 0);
        // TradeManager stop: 100 with N = 5 and tick 0.2 gives 101.0.
        assertEquals(101.0, MathUtil.round(100 + 5 * 0.2 * 1), 0);
        // 3.3 - 0.2 is 3.0999999999999996 in binary.
        assertEquals(3.1, MathUtil.round(3.3 - 0.2), 0);
        // Currency: 7.1 / 0.9 to 6 places.
        assertEquals(7.888889, MathUtil.round(7.1 / 0.9, 6), 0);
    }

    @Test
    public void lowerRoundsToNearestTickAfterAddingHalfATick() {
        // TradeManager: 100.13 with tick 0.2 becomes 100.2, and a stop price of 0 stays 0.
        assertEquals(100.2, MathUtil.lower(100.13 + 0.2 / 2, 0.2), 0);
        assertEquals(0.0, MathUtil.lower(0 + 0.2 / 2, 0.2), 0);
        // 100.2 / 0.2 is 500.999... in binary; the tick itself is kept.
        assertEquals(100.2, MathUtil.lower(100.2, 0.2), 0);
        assertEquals(100.0, MathUtil.lower(100.19, 0.2), 0);
    }

    @Test
    public void scaleCountsDecimalsOfMinMove() {
        assertEquals(1, MathUtil.scale(0.2));
        assertEquals(2, MathUtil.scale(0.01));
        assertEquals(0, MathUtil.scale(5));
    }
}
