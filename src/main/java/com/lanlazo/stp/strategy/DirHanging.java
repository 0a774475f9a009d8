/*
 * Tracks pending order volume for one contract, split by position direction: key 1 holds the long
 * side and key -1 the short side, each a Hanging that counts entry and exit volume. The
 * constructor creates both sides up front, so lookups with 1 or -1 always find a Hanging. Any
 * other direction gets null and fails on the call. The update methods turn an order's trade
 * direction and offset into the position it affects, then pass offset and volume to that side's
 * Hanging.
 */
package com.lanlazo.stp.strategy;

import com.lanlazo.stp.entity.Contract;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 指定合约指定方向的挂单量.
 */
public class DirHanging implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
	private static final Log log = LogFactory.getLog(DirHanging.class);

	private Contract contract;
	private Map<Integer, Hanging> objs = new LinkedHashMap<Integer, Hanging>(2);

	public DirHanging(String contractCode) {
		this(Contract.valueOf(contractCode));
	}

	public DirHanging(Contract contract) {
		this.contract = contract;
		objs.put(1, new Hanging(contract));
		objs.put(-1, new Hanging(contract));
	}

	public int getEntryHangingVol(int positionDirection) {
		Hanging obj = objs.get(positionDirection);
		return obj.getEntryHangingVol();
	}

	public void setEntryHangingVol(int positionDirection, int entryHangingVol) {
		Hanging obj = objs.get(positionDirection);
		obj.setEntryHangingVol(entryHangingVol);
	}

	public int getExitHangingVol(int positionDirection) {
		Hanging obj = objs.get(positionDirection);
		return obj.getExitHangingVol();
	}

	public void setExitHangingVol(int positionDirection, int exitHangingVol) {
		Hanging obj = objs.get(positionDirection);
		obj.setExitHangingVol(exitHangingVol);
	}

	public int getHangingVol(int positionDirection, int offset) {
		Hanging obj = objs.get(positionDirection);
		return obj.getHangingVol(offset);
	}

	public void setHangingVol(int positionDirection, int offset, int hangingVol) {
		Hanging obj = objs.get(positionDirection);
		obj.setHangingVol(offset, hangingVol);
	}

	public void updateByNewOrder(int direction, int offset, int vol) {
		// Position direction is direction times offset. Buy open (1,1) and sell close (-1,-1) both
		// give 1, the long side. Sell open (-1,1) and buy close (1,-1) both give -1, the short
		// side.
		int positionDirection=direction*offset;
		Hanging pos=objs.get(positionDirection);
		pos.updateByNewOrder(offset, vol);
	}

	public void updateByCancelOrder(int direction, int offset, int remainderVol) {
		// Uses the same direction-times-offset mapping, so a cancelled buy close takes its
		// remaining volume off the short side's exit count.
		int positionDirection=direction*offset;
		Hanging pos=objs.get(positionDirection);
		pos.updateByCancelOrder(offset, remainderVol);
	}

	public void updateByDealOrder(int dealDirection, int offset, int dealVol) {
		// Uses the same mapping again, so a sell-close fill of 2 takes 2 off the long side's exit
		// count.
		int positionDirection=dealDirection*offset;
		Hanging pos=objs.get(positionDirection);
		pos.updateByDealOrder(offset, dealVol);
	}

	public String toString() {
		return "DirHanging [contract=" + contract.getContractCode() + ", objs=" + objs + "]";
	}
}
