/*
 * Serializable holder that pairs one exchange with an ordered set of contract codes; EacEvent
 * carries it as its data.
 */
package com.lanlazo.stp.trader;

import java.io.Serializable;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * EacID,最小单位:合约
 * 
 *
 */
public class Eac implements Serializable {

	private static final long serialVersionUID = 2864197519585572303L;

	private String exchange;
	/**
	 * LinkedHashSet keeps insertion order and drops duplicate codes; setContractCodes replaces
	 * this reference with the caller's set rather than copying it.
	 */
	private Set<String> contractCodes = new LinkedHashSet<String>();

	public String getExchange() {
		return exchange;
	}

	public void setExchange(String exchange) {
		this.exchange = exchange;
	}

	public Set<String> getContractCodes() {
		return contractCodes;
	}

	public void setContractCodes(Set<String> contractCodes) {
		this.contractCodes = contractCodes;
	}

	@Override
	public String toString() {
		return "Eac [exchange=" + exchange + ", contractCodes=" + contractCodes
				+ "]";
	}
	
}
