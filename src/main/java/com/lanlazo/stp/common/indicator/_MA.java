/*
 * Simple moving average of the close over n bars, keeping n+1 closes in a DoubleSeries.
 */
package com.lanlazo.stp.common.indicator;

import com.lanlazo.stp.indicator.BarIndicator;
import com.lanlazo.stp.market.Bar;
import com.lanlazo.stp.market.BarSeries;
import com.lanlazo.stp.util.DoubleSeries;
import com.lanlazo.stp.util.IndicatorUtil;

public class _MA extends BarIndicator {
	private int n;
	private DoubleSeries x;
	public _MA(int n){
		super(n);
		this.n = n;
		x = new DoubleSeries(n+1);
	}
	@Override
	public boolean preCalculateBar(Bar bar, BarSeries barSeries, double[] results) {
		// When the bar is not a beginning and isInside() holds, the close overwrites the latest
		// stored value instead of adding a new one.
		if (!bar.isBeginning() && isInside()){
			x.set(barSeries.close());
		}else{
			x.add(barSeries.close());
		}
		return x.size()>=n;
	}

	@Override
	public void calculateBar(Bar bar, BarSeries barSeries, double[] results) {
		if(isCalculated()){
			results[0]=IndicatorUtil.ma(x,n,results[0]);
		}else{
			results[0]=IndicatorUtil.ma(x,n);
		}
	}
}
