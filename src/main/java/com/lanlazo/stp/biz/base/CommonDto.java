package com.lanlazo.stp.biz.base;

import java.io.Serializable;

/**
 * Base for data objects that carry a database primary key.
 */
public abstract class CommonDto implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Primary key, null until the row is read or inserted **/
	private String primaryKey;

	public String getPrimaryKey() {
		return primaryKey;
	}

	public void setPrimaryKey(String primaryKey) {
		this.primaryKey = primaryKey;
	}
}
