/*
 * Key of an account id and a contract code, with equals and hashCode over both so instances can
 * serve as map keys; MarginKey extends it with a query date.
 */
package com.lanlazo.stp.entity;

/**
 * <p>文件名称：com.lanlazo.stp.entity.PosKey.java</p>
 *
 * <p>功能说明：保证金查询缓存的关键字</p>
 */
public class PosKey implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
	protected String accountID;
	protected String contractCode;
	
	/**
	 * Leaves both fields null, so hashCode and equals throw NullPointerException until the setters
	 * fill them.
	 */
	public PosKey(){
	}
	
	public PosKey(String accountID, String contractCode) {
		this.accountID = accountID;
		this.contractCode = contractCode;
	}

	public String getAccountID() {
		return accountID;
	}

	public void setAccountID(String accountID) {
		this.accountID = accountID;
	}

	public String getContractCode() {
		return contractCode;
	}

	public void setContractCode(String contractCode) {
		this.contractCode = contractCode;
	}
	
	
	/**
	 * Setters change the fields this hash reads, so a key mutated while stored in a hash map may
	 * no longer be found.
	 */
	@Override
	public int hashCode(){
		int h = 17;
		h = 37 * h + accountID.hashCode();
		h = 37 * h + contractCode.hashCode();
		return h;
	}
	
	@Override  
    public boolean equals(Object o){ 
		if(this == o){  
            return true;  
        }  
        // Accepts any PosKey subclass, so a MarginKey matches a PosKey with the same account and
        // contract here regardless of its date.
        if(o instanceof PosKey){  
        	PosKey other = (PosKey)o;  
            if(this.getAccountID().equals(other.getAccountID()) && this.getContractCode().equals(other.getContractCode())){
            	return true;
            }	
        }  
        return false;  
	}

	@Override
	public String toString() {
		return "PosKey [accountID=" + accountID + ", contractCode="
				+ contractCode + "]";
	}
}
