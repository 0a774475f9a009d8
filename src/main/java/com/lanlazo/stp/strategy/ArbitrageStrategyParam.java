/*
 * Holds the tunable settings of an arbitrage strategy on top of the common strategy parameters:
 * order and holding volumes, open and close basis levels for each side, a direction, stop times
 * for opening and closing, an OC option value and the list of arbitrage contracts. Every setter
 * but the direction setter carries the @Property marker. The getters and setters only read and
 * write the fields, with no checks or conversion.
 */
package com.lanlazo.stp.strategy;

import com.lanlazo.stp.annotations.Property;
import com.lanlazo.stp.entity.ArbitrageContract;
import com.lanlazo.stp.entity.Time;

public abstract class ArbitrageStrategyParam extends StrategyParam{

	private static final long serialVersionUID = -8943654638352928717L;
	
    protected int minOrderVol;
    
    protected int maxHoldVol;
    
    protected double openBasisLong;
    
    protected double closeBasisLong;
    
    protected double openBasisShort;
    
    protected double closeBasisShort;
    
    protected int direction;
    
    protected Time stopOpenTime;
    
    protected Time stopCloseTime;
    
    protected int OCOption;
    
    /**
     * Starts as an empty array rather than null, so callers can loop over it before any contracts
     * are set.
     */
    protected ArbitrageContract[] arbitrageContracts = new ArbitrageContract[0];

	public int getMinOrderVol() {
		return minOrderVol;
	}

	@Property
	public void setMinOrderVol(int minOrderVol) {
		this.minOrderVol = minOrderVol;
	}

	public int getMaxHoldVol() {
		return maxHoldVol;
	}

	@Property
	public void setMaxHoldVol(int maxHoldVol) {
		this.maxHoldVol = maxHoldVol;
	}

	public double getOpenBasisLong() {
		return openBasisLong;
	}

	@Property
	public void setOpenBasisLong(double openBasisLong) {
		this.openBasisLong = openBasisLong;
	}

	public double getCloseBasisLong() {
		return closeBasisLong;
	}

	@Property
	public void setCloseBasisLong(double closeBasisLong) {
		this.closeBasisLong = closeBasisLong;
	}

	public double getOpenBasisShort() {
		return openBasisShort;
	}

	@Property
	public void setOpenBasisShort(double openBasisShort) {
		this.openBasisShort = openBasisShort;
	}

	public double getCloseBasisShort() {
		return closeBasisShort;
	}

	@Property
	public void setCloseBasisShort(double closeBasisShort) {
		this.closeBasisShort = closeBasisShort;
	}

	public int getDirection() {
		return direction;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	public Time getStopOpenTime() {
		return stopOpenTime;
	}

	@Property
	public void setStopOpenTime(Time stopOpenTime) {
		this.stopOpenTime = stopOpenTime;
	}

	public Time getStopCloseTime() {
		return stopCloseTime;
	}

	@Property
	public void setStopCloseTime(Time stopCloseTime) {
		this.stopCloseTime = stopCloseTime;
	}

	public int getOCOption() {
		return OCOption;
	}

	@Property
	public void setOCOption(int OCOption) {
		this.OCOption = OCOption;
	}

	/**
	 * Returns the stored array itself, so changing its elements changes these parameters.
	 */
	public ArbitrageContract[] getArbitrageContracts() {
		return arbitrageContracts;
	}

	/**
	 * Stores the given array reference as is. Passing null replaces the empty default with null.
	 */
	@Property
	public void setArbitrageContracts(ArbitrageContract[] arbitrageContracts) {
		this.arbitrageContracts = arbitrageContracts;
	}    
}
