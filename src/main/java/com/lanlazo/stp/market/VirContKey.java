/*
 * Value key made of a contract code and an old and a new actual contract code. Equality and
 * hashing use all three strings, and toString renders the key as code(old-->new).
 */
package com.lanlazo.stp.market;

public class VirContKey {

	/**
	 * All three codes must be non-null before the key is hashed or compared, because hashCode and
	 * equals call methods on each of them.
	 */
	public VirContKey(String contractCode, String oldActualContractCode, String newActualContractCode) {
		this.contractCode = contractCode;
		this.oldActualContractCode = oldActualContractCode;
		this.newActualContractCode = newActualContractCode;
	}
	
	private String contractCode;
	private String oldActualContractCode;
	private String newActualContractCode;


	/**
	 * @return the contractCode
	 */
	public String getContractCode() {
		return contractCode;
	}

	/**
	 * @param contractCode the contractCode to set
	 */
	public void setContractCode(String contractCode) {
		this.contractCode = contractCode;
	}

	/**
	 * @return the oldActualContractCode
	 */
	public String getOldActualContractCode() {
		return oldActualContractCode;
	}

	/**
	 * @param oldActualContractCode the oldActualContractCode to set
	 */
	public void setOldActualContractCode(String oldActualContractCode) {
		this.oldActualContractCode = oldActualContractCode;
	}

	/**
	 * @return the newActualContractCode
	 */
	public String getNewActualContractCode() {
		return newActualContractCode;
	}

	/**
	 * @param newActualContractCode the newActualContractCode to set
	 */
	public void setNewActualContractCode(String newActualContractCode) {
		this.newActualContractCode = newActualContractCode;
	}

	@Override
	public int hashCode() {
		// Combines the three string hashes in order as ((17*37 + h1)*37 + h2)*37 + h3, with int
		// overflow wrapping. A setter call on a key already stored in a hash-based collection
		// changes this hash, and lookups then miss the entry.
		int h = 17;
		h = 37 * h + contractCode.hashCode();
		h = 37 * h + oldActualContractCode.hashCode();
		h = 37 * h + newActualContractCode.hashCode();
		return h;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o instanceof VirContKey) {
			VirContKey other = (VirContKey) o;
			// Only another VirContKey can match, and only when all three codes are equal position
			// by position.
			if (contractCode.equals(other.contractCode)
					&& oldActualContractCode.equals(other.oldActualContractCode)
					&& newActualContractCode.equals(other.newActualContractCode)) {
				return true;
			}
		}
		return false;
	}
	
	
	@Override
	public String toString() {
		return this.contractCode + "(" + oldActualContractCode + "-->"
				+ newActualContractCode + ")";
	}
	

}
