package com.lanlazo.stp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Averages and crosses on arrays whose index 0 is the newest point.
 */
public class IndicatorUtilTest {

	/** ma of 5, 3, 1 is 3; the running form drops x[n] = 1 from the last average 2 and adds 5. */
	@Test
	public void movingAverage() {
		assertEquals(3, IndicatorUtil.ma(new double[] { 5, 3, 1 }, 3), 0);
		assertEquals(4, IndicatorUtil.ma(new double[] { 5, 3, 1 }, 2, 2), 0);
	}

	/** A tie between the two sides is skipped; with length 2 both sides need two points. */
	@Test
	public void crossUpAndDown() {
		assertTrue(IndicatorUtil.crossUp(new double[] { 3, 2, 1 }, new double[] { 2, 2, 2 }));
		assertTrue(IndicatorUtil.crossDown(new double[] { 1, 3 }, new double[] { 2, 2 }));
		assertTrue(IndicatorUtil.crossUp(new double[] { 4, 3, 1, 0 }, new double[] { 2, 2, 2, 2 }, 2));
		assertFalse(IndicatorUtil.crossUp(new double[] { 4, 1, 3, 0 }, new double[] { 2, 2, 2, 2 }, 2));
	}
}
