/*
 * Data holder extending XCubeValue with three groups of values: latestPrice with delta, gamma,
 * theta, vega and rho; optimalPrice with the op-prefixed set; and optimalSellPrice with the
 * ops-prefixed set. Every field is a plain double defaulting to 0, with a getter and setter that
 * do no checks. toString prints the inherited indicator name, contract code, formatted timestamp
 * and primitiveValue, then every group in declaration order.
 */
package com.lanlazo.stp.market;

import com.lanlazo.stp.util.StringUtil;

public class IMPVGreeks extends XCubeValue {

	private static final long serialVersionUID = 1834759186814033182L;
	
	private double latestPrice;
	
	
	/**
	 * Five values grouped with latestPrice; their op and ops counterparts below follow the same
	 * order.
	 */
	private double delta;
	private double gamma;
	private double theta;
	private double vega;
	private double rho;
	
	/**
	 * optimalPrice and the five op-prefixed values after it form the second group.
	 */
	private double optimalPrice;
	private double opDelta;
	private double opGamma;
	private double opTheta;
	private double opVega;
	private double opRho;
	
	/**
	 * optimalSellPrice and the five ops-prefixed values after it form the third group.
	 */
	private double optimalSellPrice;
	private double opsDelta;
	private double opsGamma;
	private double opsTheta;
	private double opsVega;
	private double opsRho;
	
	


	public double getLatestPrice() {
		return latestPrice;
	}


	public void setLatestPrice(double latestPrice) {
		this.latestPrice = latestPrice;
	}





	public double getDelta() {
		return delta;
	}


	public void setDelta(double delta) {
		this.delta = delta;
	}


	public double getGamma() {
		return gamma;
	}


	public void setGamma(double gamma) {
		this.gamma = gamma;
	}


	public double getTheta() {
		return theta;
	}


	public void setTheta(double theta) {
		this.theta = theta;
	}


	public double getVega() {
		return vega;
	}


	public void setVega(double vega) {
		this.vega = vega;
	}


	public double getRho() {
		return rho;
	}


	public void setRho(double rho) {
		this.rho = rho;
	}


	public double getOptimalPrice() {
		return optimalPrice;
	}


	public void setOptimalPrice(double optimalPrice) {
		this.optimalPrice = optimalPrice;
	}


	public double getOpDelta() {
		return opDelta;
	}


	public void setOpDelta(double opDelta) {
		this.opDelta = opDelta;
	}


	public double getOpGamma() {
		return opGamma;
	}


	public void setOpGamma(double opGamma) {
		this.opGamma = opGamma;
	}


	public double getOpTheta() {
		return opTheta;
	}


	public void setOpTheta(double opTheta) {
		this.opTheta = opTheta;
	}


	public double getOpVega() {
		return opVega;
	}


	public void setOpVega(double opVega) {
		this.opVega = opVega;
	}


	public double getOpRho() {
		return opRho;
	}


	public void setOpRho(double opRho) {
		this.opRho = opRho;
	}


	public double getOptimalSellPrice() {
		return optimalSellPrice;
	}


	public void setOptimalSellPrice(double optimalSellPrice) {
		this.optimalSellPrice = optimalSellPrice;
	}


	public double getOpsDelta() {
		return opsDelta;
	}


	public void setOpsDelta(double opsDelta) {
		this.opsDelta = opsDelta;
	}


	public double getOpsGamma() {
		return opsGamma;
	}


	public void setOpsGamma(double opsGamma) {
		this.opsGamma = opsGamma;
	}


	public double getOpsTheta() {
		return opsTheta;
	}


	public void setOpsTheta(double opsTheta) {
		this.opsTheta = opsTheta;
	}


	public double getOpsVega() {
		return opsVega;
	}


	public void setOpsVega(double opsVega) {
		this.opsVega = opsVega;
	}


	public double getOpsRho() {
		return opsRho;
	}


	public void setOpsRho(double opsRho) {
		this.opsRho = opsRho;
	}


	@Override
	public String toString() {
		// Separators mix ", " and ",", so anything that parses this string must accept both.
		String impv = "[Greeks: indicatorName=" + getIndicatorName() + ", contractCode=" + getContractCode() + ",timeStamp=" + StringUtil.getStandardDate(getTimeStamp())+",primitiveValue=" + primitiveValue +",latestPrice=" + latestPrice + ",delta=" + delta
		+ ",gamma=" + gamma + ",theta=" + theta + ",vega=" + vega + ",rho=" + rho +",optimalPrice="+optimalPrice +",opDelta="+opDelta+",opGamma="+opGamma+ ",opTheta=" + opTheta
		+",opVega="+opVega+",opRho="+opRho+",optimalSellPrice="+optimalSellPrice+",opsDelta="+opsDelta+",opsGamma="+opsGamma
		+",opsTheta="+opsTheta+",opsVega="+opsVega+",opsRho="+opsRho+"]";
		return impv;
	}
	
	

}
