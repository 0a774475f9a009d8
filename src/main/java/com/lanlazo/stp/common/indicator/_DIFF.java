/*
 * Tracks short and long exponential moving averages of the close and reports their difference as
 * its single result.
 */
package com.lanlazo.stp.common.indicator;

import com.lanlazo.stp.indicator.BarIndicator;
import com.lanlazo.stp.market.Bar;
import com.lanlazo.stp.market.BarSeries;

public class _DIFF extends BarIndicator {
	private static final long serialVersionUID = -3737238317314225687L;
	private int s,l;
	private double emas,emal;
	public _DIFF(int s, int l) {
		super(s, l);
		this.s=s;
		this.l=l;
	}
	@Override
	public boolean preCalculateBar(Bar k, BarSeries kseries, double[] results) {
		return true;
	}
	@Override
	public void calculateBar(Bar k, BarSeries kseries, double[] results) {
		if(isCalculated()){
			emas=(2.0*kseries.close()+(s-1)*emas)/(s+1);
			emal=(2.0*kseries.close()+(l-1)*emal)/(l+1);
		}else{
			// Both averages start at the first close, so the first result is zero.
			emas=emal=kseries.close();
		}
		results[0]=emas-emal;
	}

}
