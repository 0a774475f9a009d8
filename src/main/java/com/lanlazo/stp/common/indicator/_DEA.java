/*
 * Smooths the difference series of an inner _DIFF(s, l) with an exponential moving average of
 * period m, seeding it with the first difference.
 */
package com.lanlazo.stp.common.indicator;

import com.lanlazo.stp.indicator.BarIndicator;
import com.lanlazo.stp.market.Bar;
import com.lanlazo.stp.market.BarSeries;
import com.lanlazo.stp.util.DoubleSeries;

public class _DEA extends BarIndicator {

	private static final long serialVersionUID = 5911780361768577879L;

	private _DIFF diff;
	private int m;
	public _DEA(int s,int l,int m){
		super(m);
		this.m=m;
		diff=new _DIFF(s,l);
	}

	@Override
	public boolean preCalculateBar(Bar k, BarSeries kseries, double[] results) {
		return diff.isPreCalculated();
	}

	@Override
	public void calculateBar(Bar k, BarSeries kseries, double[] results) {
		if(isCalculated()){
			// The new difference gets weight 2/(m+1); with m=9, a difference of 1.0 over a
			// previous 0.5 gives (2.0+8*0.5)/10 = 0.6.
			results[0]=(2.0*diff.getSubIndicatorResult()+(m-1)*results[0])/(m+1);
		}else{
			results[0]=diff.getSubIndicatorResult();
		}
	}
	public DoubleSeries getDiffSeries(){
		return diff.getSubIndicatorSeries();
	}
}
