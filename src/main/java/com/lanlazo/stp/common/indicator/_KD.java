/*
 * Computes stochastic K and D. preCalculateBar derives the raw stochastic value from the last n
 * bars, and calculateBar smooths it into K with period m1 and then smooths K into D with period
 * m2.
 */
package com.lanlazo.stp.common.indicator;

import com.lanlazo.stp.indicator.BarIndicator;
import com.lanlazo.stp.market.Bar;
import com.lanlazo.stp.market.BarSeries;
import com.lanlazo.stp.util.MathUtil;

/**
 * 随机指标
 * <p>
 * KD 常数的公式为无限等比的数列收敛计算而得出。
 */
public class _KD extends BarIndicator {

	private static final long serialVersionUID = 2195865996681076796L;
	private int n;
	private int m1, m2;
	private double rsv;

	public _KD() {
		this(9, 3, 3);
	}

	public _KD(int n, int m1, int m2) {
		super(n, m1, m2);
		this.n = n;
		this.m1 = m1;
		this.m2 = m2;
	}

	@Override
	public String[] initIndicatorNames() {
		return new String[] { "k", "d" };
	}

	@Override
	public boolean preCalculateBar(Bar k, BarSeries kseries, double[] results) {
		if (kseries.size() < n)
			return false;

		double minp = MathUtil.min(kseries.lowArray(n));
		double maxp = MathUtil.max(kseries.highArray(n));
		// A flat range would divide by zero, so the bar reports not ready.
		if (maxp == minp) {
			return false;
		}

		// Example: low 10, high 20 and close 15 give 50.
		rsv = (kseries.close() - minp) / (maxp - minp) * 100;
		return true;
	}

	@Override
	public void calculateBar(Bar k, BarSeries kseries, double[] results) {
		if(isCalculated()){
			results[0]=(2.0*rsv+(m1-1)*results[0])/(m1+1);
			// D uses the K just updated on the line above, so the order of these two lines
			// matters.
			results[1]=(2.0*results[0]+(m2-1)*results[1])/(m2+1);
		}else{
			results[1]=results[0]=rsv;
		}
	}
	public double getK(){
		return getSubIndicatorResult(0);//与上面results保持一致：results[0]为K；
	}
	public double getD(){
		return getSubIndicatorResult(1);//与上面results保持一致：results[1]为D；
	}

	@Override
	public int initIndicatorNum() {
		return 2;
	}
}
