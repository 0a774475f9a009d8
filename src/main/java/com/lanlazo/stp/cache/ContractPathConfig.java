/*
 * One row of the contract_config table, an id and the path of a contract config file, filled
 * through setters.
 */
package com.lanlazo.stp.cache;

/**
 * 合约配置文件路径，contract_config表的一行
 */
public class ContractPathConfig {
	private String id;
	/** Path of the contract config file **/
	private String path;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
