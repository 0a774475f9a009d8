/*
 * Extends K and D with J by reading an inner _KD built with the same periods. Readiness follows
 * the inner indicator, and K and D are copied from it.
 */
package com.lanlazo.stp.common.indicator;

import com.lanlazo.stp.indicator.BarIndicator;
import com.lanlazo.stp.market.Bar;
import com.lanlazo.stp.market.BarSeries;

public class _KDJ extends BarIndicator {

	private static final long serialVersionUID = 9114731768225897888L;
	private _KD kd;

	public _KDJ() {
		this(9, 3, 3);
	}

	public _KDJ(int n,int m1,int m2) {
		super(n,m1,m2);
		kd = new _KD(n,m1,m2);
	}

	@Override
	public String[] initIndicatorNames() {
		return new String[] { "k", "d", "j" };
	}

	@Override
	public boolean preCalculateBar(Bar k, BarSeries kseries, double[] results) {
		return kd.isPreCalculated();
	}

	@Override
	public void calculateBar(Bar k, BarSeries kseries, double[] results) {
		results[0]=kd.getK();
		results[1]=kd.getD();
		// J = 3K - 2D, so K 60 and D 50 give 80; J can leave the 0 to 100 range.
		results[2]=3*kd.getK()-2*kd.getD();
	}
	public double getK(){
		return getSubIndicatorResult(0);
	}
	public double getD(){
		return getSubIndicatorResult(1);
	}
	public double getJ(){
		return getSubIndicatorResult(2);
	}
	@Override
	public int initIndicatorNum() {
		return 3;
	}
}
