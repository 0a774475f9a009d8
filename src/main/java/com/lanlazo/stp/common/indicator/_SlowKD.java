/*
 * Slow stochastic built on an inner _KD. Its K is the inner D, and its D smooths that value again
 * with period m3, seeded with the first value.
 */
package com.lanlazo.stp.common.indicator;

import com.lanlazo.stp.indicator.BarIndicator;
import com.lanlazo.stp.market.Bar;
import com.lanlazo.stp.market.BarSeries;

public class _SlowKD extends BarIndicator {

	private static final long serialVersionUID = 8603379540533841223L;
	private int m3;
	private _KD kd;

	public _SlowKD() {
		this(9,3,3,3);
	}

	public _SlowKD(int n,int m1,int m2,int m3) {
		super(n,m1,m2,m3);
		this.m3=m3;
		kd = new _KD(n,m1,m2);
	}

	@Override
	public String[] initIndicatorNames() {
		return new String[] { "k", "d" };
	}

	@Override
	public boolean preCalculateBar(Bar k, BarSeries kseries, double[] results) {
		return kd.isPreCalculated();
	}

	@Override
	public void calculateBar(Bar k, BarSeries kseries, double[] results) {
		results[0]=kd.getD();//第一个D值取原始kd指标中第二个D值的一次移动平滑值；
		if(isCalculated()){
			// With m3=3 the weights are 2/4 each, so K 60 over a previous D 50 gives 55.
			results[1] = (2.0 * results[0] + (m3 - 1) * results[1]) / (m3 + 1);//后面再做一次移动平滑；
		}else{
			results[1]=results[0];
		}
	}
	public double getK(){
		return getSubIndicatorResult(0);//上面的results[0] ;
	}
	public double getD(){
		return getSubIndicatorResult(1);//上面的results[1];
	}

	@Override
	public int initIndicatorNum() {
		return 2;
	}
}
