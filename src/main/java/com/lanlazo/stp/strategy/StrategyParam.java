/*
 * Abstract strategy parameter holding the ID, name, type, open/close type, auto pause and resume
 * flags, and a contract configuration. Contract codes are read through that configuration by index
 * or as a full list.
 */
package com.lanlazo.stp.strategy;

import com.lanlazo.stp.annotations.Property;
import com.lanlazo.stp.biz.base.CommonDto;

import java.util.List;

public abstract class StrategyParam extends CommonDto {

	private static final long	serialVersionUID		= -3958057168994711031L;

	private String				userName;

	protected String			id;
	protected String			name;
	protected String			type;

	protected int				OCType					= 3;

	protected boolean			autoPauseBySystem		= true;
	/**
	 * Both system flags default to true.
	 */
	protected boolean			autoResumeBySystem		= true;

	protected ContractConfig	contractConfig			= new ContractConfig();

	// "90" 为自定义策略类型
	public boolean isCustom(){
		// Compares with the literal first, so a null type returns false rather than throwing.
		return "90".equals(type);
	}

	public String getContractCode(int index){
		List<String> contractCodes = contractConfig.getAllContractCodes();
		// An index outside the list throws IndexOutOfBoundsException.
		return contractCodes.get(index);
	}
	
	public List<String> getContractCodes(){
		return contractConfig.getAllContractCodes();
	}
	
	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserName() {
		return userName;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getOCType() {
		return OCType;
	}

	@Property
	public void setOCType(int oCType) {
		OCType = oCType;
	}

	public boolean isAutoPauseBySystem() {
		return autoPauseBySystem;
	}

	@Property
	public void setAutoPauseBySystem(boolean autoPauseBySystem) {
		this.autoPauseBySystem = autoPauseBySystem;
	}

	public boolean isAutoResumeBySystem() {
		return autoResumeBySystem;
	}

	@Property
	public void setAutoResumeBySystem(boolean autoResumeBySystem) {
		this.autoResumeBySystem = autoResumeBySystem;
	}

	public ContractConfig getContractConfig() {
		return contractConfig;
	}

	@Property
	public void setContractConfig(ContractConfig contractConfig) {
		this.contractConfig = contractConfig;
	}

}
