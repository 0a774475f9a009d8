/*
 * Exponential moving average of the close over n bars, seeded with the first close.
 */
package com.lanlazo.stp.common.indicator;

import com.lanlazo.stp.indicator.BarIndicator;
import com.lanlazo.stp.market.Bar;
import com.lanlazo.stp.market.BarSeries;

public class _EMA extends BarIndicator {
	private int n;
	public _EMA(int n){
		super(n);
		this.n = n;
	}
	@Override
	public boolean preCalculateBar(Bar bar, BarSeries barSeries, double[] results) {
		return true;
	}

	@Override
	public void calculateBar(Bar bar, BarSeries barSeries, double[] results) {
		double price=barSeries.close();
		if(isCalculated()){
			// With n=9 the new close weighs 2/10, so a close of 10 over a previous 5 gives 6.
			results[0]=(2.0*price+(n-1)*results[0])/(n+1);
		}else{
			results[0]=price;
		}
	}
}
