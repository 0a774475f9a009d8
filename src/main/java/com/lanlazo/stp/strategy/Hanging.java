/*
 * Counts one contract's pending order volume in two AtomicIntegers keyed by offset: 1 for entry
 * and -1 for exit. Both are created in the constructor, so no other offset has a counter. A new
 * order adds its volume, while a cancel or a fill takes volume away. If a result goes below zero,
 * it is set back to 0 and a warning is logged. For example, an entry of 5, then a fill of 3, then
 * a cancel of 2 leaves 0. A further cancel of 1 would reach -1, be reset to 0 and be logged.
 */
package com.lanlazo.stp.strategy;

import com.lanlazo.stp.entity.Contract;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 指定合约的挂单量.包括开仓挂单量,平仓挂单量.
 */
public class Hanging implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
	private static final Log log = LogFactory.getLog(Hanging.class);

	private Contract contract;
	private Map<Integer, AtomicInteger> objs = new HashMap<Integer, AtomicInteger>(2);

	public Hanging(String contractCode) {
		this(Contract.valueOf(contractCode));
	}

	public Hanging(Contract contract) {
		this.contract = contract;
		objs.put(1, new AtomicInteger(0));
		objs.put(-1, new AtomicInteger(0));
	}

	public int getEntryHangingVol() {
		return objs.get(1).get();
	}

	public void setEntryHangingVol(int entryHangingVol) {
		objs.get(1).set(entryHangingVol);
	}

	public int getExitHangingVol() {
		return objs.get(-1).get();
	}

	public void setExitHangingVol(int exitHangingVol) {
		objs.get(-1).set(exitHangingVol);
	}

	
	public int getHangingVol(int offset) {
		return objs.get(offset).get();
	}

	public void setHangingVol(int offset, int hangingVol) {
		objs.get(offset).set(hangingVol);
	}

	/**
	 * 报单回报后,更新内存中的开仓挂单量和平仓挂单量.
	 * 
	 * @param offset 开平标志
	 * @param vol 挂单量
	 */
	public void updateByNewOrder(int offset, int vol){
		AtomicInteger orgVol=objs.get(offset);
		orgVol.addAndGet(vol);
		// The add and this check are two separate steps, so a negative total seen here is reset to
		// 0 rather than kept.
		if(orgVol.get()<0){
			log.warn(contract.getContractCode()+"持仓挂单量异常(newOrder):"+objs+"，offset="+offset+"，vol="+vol);
			orgVol.set(0);
		}
	}
	
	/**
	 * 撤单回报后,更新内存中的开仓挂单量和平仓挂单量.
	 * 
	 * @param offset 开平标志
	 * @param remainderVol 撤单核减手数
	 */
	public void updateByCancelOrder(int offset, int remainderVol) {
		AtomicInteger orgVol=objs.get(offset);
		orgVol.addAndGet(-remainderVol);
		if(orgVol.get()<0){
			log.warn(contract.getContractCode()+"持仓挂单量异常(cancelOrder):"+objs+"，offset="+offset+"，remainderVol="+remainderVol);
			orgVol.set(0);
		}
	}

	/**
	 * 成交回报后,更新内存中的开仓挂单量和平仓挂单量.
	 * 
	 * @param offset 开平标志
	 * @param dealVol 成交手数
	 */
	public void updateByDealOrder(int offset, int dealVol){
		AtomicInteger orgVol=objs.get(offset);
		orgVol.addAndGet(-dealVol);
		if(orgVol.get()<0){
			log.warn(contract.getContractCode()+"持仓挂单量异常(dealOrder):"+objs+"，offset="+offset+"，dealVol="+dealVol);
			orgVol.set(0);
		}
	}

	public String toString() {
		return "Hanging [contract=" + contract.getContractCode() + ", objs=" + objs + "]";
	}
}
