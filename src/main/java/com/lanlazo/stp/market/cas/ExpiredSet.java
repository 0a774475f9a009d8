/*
 * Bundles an MDS, its Top and the list of virtual contexts found expired, so they travel as one
 * value. The toString output leaves the Top out.
 */
package com.lanlazo.stp.market.cas;

import com.lanlazo.stp.market.MDS;

import java.util.List;

public class ExpiredSet {

	private MDS mds;
	private Top top;
	private List<Top.VirtualContext> expiredVirtualContexts;

	public ExpiredSet(MDS mds, Top top,
			List<Top.VirtualContext> expiredVirtualContexts) {
		super();
		this.mds = mds;
		this.top = top;
		// Stores the given list itself rather than a copy, so later changes to it show through the
		// getter.
		this.expiredVirtualContexts = expiredVirtualContexts;
	}

	public MDS getMds() {
		return mds;
	}

	public Top getTop() {
		return top;
	}

	public List<Top.VirtualContext> getExpiredVirtualContexts() {
		return expiredVirtualContexts;
	}

	@Override
	public String toString() {
		return "ExpiredSet [mds=" + mds + ", expiredVirtualContexts="
				+ expiredVirtualContexts + "]";
	}

}
