/*
 * Holds one strategy's configuration on top of the inherited StrategyParam fields: the contract
 * count, version, iface and implementor strings, app type, an ordered set of plain key/value
 * inputs, a per-contract map of typed field entries, the virtual main-contract switch and the
 * position-transfer control mode. The no-argument constructor leaves inEntries and contractParams
 * empty, virtualContractEnabled false and transferPosMode AUTO. Every other field starts unset
 * until a setter fills it. toString also reads the inherited name, auto pause and resume flags,
 * contract codes and primary key.
 */
package com.lanlazo.stp.strategy;

import com.lanlazo.stp.ControlMode;

import java.io.Serializable;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 自定义的默认的策略配置参数
 */
public class CustomStrategyParam extends StrategyParam {

	private static final long serialVersionUID = 6162727590115233417L;

	protected int contractNumber;
	
	protected String version;
	
	protected String iface;
	
	protected String implementor;
	
	protected String apptype;
	
	/**
	 * InEntry does not override equals or hashCode, so the set compares entries by identity: two
	 * entries with the same key and value are both kept, in insertion order.
	 */
	protected Set<InEntry> inEntries=new LinkedHashSet<InEntry>();
	
	/**
	 * <p>[合约代码,[[字段名称,字段的值]]]</p>
	 */
	private Map<String,Map<String,ContractEntry>> contractParams=new ConcurrentHashMap<String,Map<String,ContractEntry>>();

	
	/**
	 * 虚拟主力合约开关.<br/>
	 */
	protected boolean virtualContractEnabled;
	
	/**
	 * 转换持仓的控制模式.默认值是AUTO.
	 */
	protected ControlMode transferPosMode=ControlMode.AUTO;
	
	public CustomStrategyParam() {
	}
	
	public int getContractNumber() {
		return contractNumber;
	}

	public void setContractNumber(int contractNumber) {
		this.contractNumber = contractNumber;
	}

	public String getIface() {
		return iface;
	}

	public void setIface(String iface) {
		this.iface = iface;
	}

	public String getImplementor() {
		return implementor;
	}

	public void setImplementor(String implementor) {
		this.implementor = implementor;
	}
	
	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getApptype() {
		return apptype;
	}

	public void setApptype(String apptype) {
		this.apptype = apptype;
	}

	public Set<InEntry> getInEntries() {
		return inEntries;
	}

	/**
	 * Replaces the set reference itself, so from then on getInEntries returns the caller's
	 * collection and its ordering.
	 */
	public void setInEntries(Set<InEntry> inEntries) {
		this.inEntries = inEntries;
	}

	/**
	 * Swaps out the default ConcurrentHashMap for the caller's map, so any thread-safety or
	 * ordering now comes from the map passed in.
	 */
	public void setContractParams(Map<String,Map<String,ContractEntry>> contractParams) {
		this.contractParams = contractParams;
	}

	/**
	 * Returns the live map rather than a copy, so callers that add contracts or fields change this
	 * parameter object directly.
	 */
	public Map<String,Map<String, ContractEntry>> getContractParams() {
		return contractParams;
	}

	public boolean isVirtualContractEnabled() {
		return virtualContractEnabled;
	}

	public void setVirtualContractEnabled(boolean virtualContractEnabled) {
		this.virtualContractEnabled = virtualContractEnabled;
	}

	public ControlMode getTransferPosMode() {
		return transferPosMode;
	}

	public void setTransferPosMode(ControlMode transferPosMode) {
		this.transferPosMode = transferPosMode;
	}

	public String toString() {
		return "StrategyTemplate [class=" + implementor + ", name=" + name + ", version="+version+", autoPauseBySystem=" + autoPauseBySystem + ", autoResumeBySystem=" + autoResumeBySystem +  ", outputPeriod="  +", contractNumber="+contractNumber  +", contracts=" + this.getContractCodes() + ", primaryKey=" + this.getPrimaryKey() + ", inEntries="+inEntries+"]";
	}

	/**
	 * Serializable string key/value pair with no equality of its own, used for the entries of
	 * inEntries.
	 */
	public static class InEntry implements Serializable{
		private String key;
		private String value;
		
		public InEntry() {
		}

		public InEntry(String key, String value) {
			super();
			this.key = key;
			this.value = value;
		}

		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}

		public String toString() {
			return "InEntry [key=" + key + ", value=" + value + "]";
		}
		
	}
	/**
	 * Adds fieldValue, an untyped Object kept beside the inherited string value, for entries
	 * stored under each contract in contractParams.
	 */
	public static class ContractEntry extends InEntry{
		private Object fieldValue;
		public ContractEntry() {
		}
		public ContractEntry(String key, String value) {
			super(key, value);
		}
		public void setFieldValue(Object fieldValue) {
			this.fieldValue = fieldValue;
		}
		public Object getFieldValue() {
			return fieldValue;
		}

	}
}
