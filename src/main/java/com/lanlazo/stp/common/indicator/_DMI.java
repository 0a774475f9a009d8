/*
 * Computes directional movement: +DI, -DI, ADX and ADXR. preCalculateBar does all the rolling
 * work, filling windows of true range and directional moves over n bars and of ADX inputs over m
 * bars, and returns true only once every window is full. calculateBar then copies the cached
 * values into results.
 */
package com.lanlazo.stp.common.indicator;

import com.lanlazo.stp.indicator.BarIndicator;
import com.lanlazo.stp.market.Bar;
import com.lanlazo.stp.market.BarSeries;
import com.lanlazo.stp.util.DoubleSeries;
import com.lanlazo.stp.util.MathUtil;

public class _DMI extends BarIndicator {

	private static final long serialVersionUID = 8780799154270610546L;
	private int n;
	private int m;
	
	private  double pdi;
	private  double mdi;
	private double adx;
	private double adxr;
	
	private DoubleSeries tr_series;
	private DoubleSeries hdseries;
	private DoubleSeries ldseries;
	private DoubleSeries adx_series;
	private DoubleSeries adxseries;

	public _DMI() {
		this(14,6);
	}

	public _DMI(int n,int m) {
		super(n,m);
		this.n = n;
		this.m = m;
		tr_series = new DoubleSeries(n);
		hdseries = new DoubleSeries(n);
		ldseries = new DoubleSeries(n);
		adx_series = new DoubleSeries(m);
		adxseries = new DoubleSeries(m);
	}

	@Override
	public String[] initIndicatorNames() {
		return new String[]{"+di","-di","adx","adxr"};
	}

	@Override
	public boolean preCalculateBar(Bar k, BarSeries kseries, double[] results) {
		// True range and the moves both need the previous bar's high, low and close.
		if(kseries.size()<2){
			return false;
		}
		double tr_ = MathUtil.max(kseries.high() - kseries.low(), MathUtil.abs(kseries.high() - kseries.close(1)),
				MathUtil.abs(kseries.low() - kseries.close(1)));
		tr_series.add(tr_);
		
		double hd_ = kseries.high() - kseries.high(1);
		double ld_ = kseries.low(1) - kseries.low();
		
		double hd = 0, ld = 0;
		// Only the larger positive move counts; equal moves, such as up 2 and down 2, leave both
		// at zero.
		if (hd_ > 0 && hd_ > ld_) {
			hd = hd_;
		}
		if (ld_ > 0 && ld_ > hd_) {
			ld = ld_;
		}
		
		hdseries.add(hd);
		ldseries.add(ld);
		
		if(tr_series.isFull()&&hdseries.isFull()){
			double tr=MathUtil.sum(tr_series, n);
			double dmp=MathUtil.sum(hdseries, n);
			double dmm=MathUtil.sum(ldseries, n);
			// A zero total range or a zero combined DI would divide by zero, so the bar is
			// reported not ready.
			if (tr == 0) {
				return false;
			} else {
				pdi = dmp * 100 / tr;
				mdi = dmm * 100 / tr;
				if (mdi+pdi == 0) {
					return false;
				} else {
					// Example: sums of 3 up, 1 down and 10 range give pdi 30 and mdi 10, so the
					// value is 20/40*100 = 50.
					double adx_ = MathUtil.abs(mdi - pdi) / (mdi + pdi) * 100;
					adx_series.add(adx_);
					if(adx_series.isFull()){
						adx=MathUtil.avg(adx_series, m);
						adxseries.add(adx);
						return adxseries.isFull();
					}
				}
			}
		}
		return false;
	}

	@Override
	public void calculateBar(Bar k, BarSeries kseries, double[] results) {
		results[0]=pdi;
		results[1]=mdi;
		results[2]=adx;
		// ADXR averages the current ADX with one stored earlier in adxseries.
		adxr=(adx+adxseries.get(m-1))/2;
		results[3]=adxr;
	}

	public double getPdi() {
		return pdi;
	}

	public double getMdi() {
		return mdi;
	}

	public double getAdx() {
		return adx;
	}

	public double getAdxr() {
		return adxr;
	}

	@Override
	public int initIndicatorNum() {
		return 4;
	}
}
