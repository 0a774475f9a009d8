package com.lanlazo.stp.market;

import com.lanlazo.stp.entity.Contract;
import com.lanlazo.stp.util.ID;

import java.io.Serializable;
import java.util.Date;

import org.apache.commons.lang.time.FastDateFormat;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 *  市场行情数据抽象类
 */
public abstract class AbstractMD implements Cloneable, Serializable{
	/** logger */
    protected static final Log log = LogFactory.getLog(AbstractMD.class);
	/** 序列化UID */
	private static final long serialVersionUID = 697582198686198138L;
	/** 时间格式器 */
	protected static final FastDateFormat dateFormat = FastDateFormat.getInstance("yyyy/MM/dd HH:mm:ss.SSS");
	/** 消息ID 内部生成使用 */
	protected String id = ID.next();
	/** 合约编码 */
	protected Contract contract;
	/**
	 * Kept alongside contract. setContractCode updates both fields; setContract updates only
	 * contract.
	 */
	protected String contractCode;
	/** 平台代码 */
	protected String platformCode;
	/** 实际合约代码  */
	protected String actualContractCode;
	/** 时间戳 */
	protected Date timeStamp;
	/** 扩展用注解对象 */
	protected Object note;
	/** 行情数据级别 */
	private MDLevel mdLevel = MDLevel.LEVEL1;
	
	/**
	 * 默认构造函数
	 */
	protected AbstractMD(){}
	
	/**
	 * 重置ID
	 */
	public void resetID() {
		// clone() copies the id, so a clone shares its source's id until this is called.
		this.id = ID.next();
	}
    
    /**
     * 获取消息ID
     * 
     * @return 消息ID 
     */
    public String getId(){
    	return id;
    }    

	/**
	 * 获取契约代码
	 * 
	 * @return 契约代码
	 */
	public String getContractCode() {
		return contractCode;
	}

	/**
	 * 设置契约代码
	 * 
	 * @param contractCode
	 */
	public void setContractCode(String contractCode) {
		this.contractCode = contractCode;
		// The contract is derived from the code on every call. setContract can later replace it
		// without changing contractCode.
		this.contract = Contract.valueOf(contractCode);
	}

	/**
	 * 设置契约
	 * 
	 * @param contract
	 */
	public void setContract(Contract contract) {
		// Leaves contractCode unchanged, so getContractCode and getContract may then disagree.
		this.contract = contract;
	}

	/**
	 * 获取契约
	 * 
	 * @return 契约
	 */
	public Contract getContract() {
		return this.contract;
	}
	
	/**
	 * @return the actualContractCode
	 */
	public String getActualContractCode() {
		return actualContractCode;
	}

	/**
	 * @param actualContractCode the actualContractCode to set
	 */
	public void setActualContractCode(String actualContractCode) {
		this.actualContractCode = actualContractCode;
	}

	/**
	 * 获取时间戳
	 * 
	 * @return 时间戳
	 */
	public Date getTimeStamp() {
		return timeStamp;
	}

	/**
	 * 设置时间戳
	 * 
	 * @param timeStamp
	 */
	public void setTimeStamp(Date timeStamp) {
		this.timeStamp = timeStamp;
	}

	/**
	 * 获取注解
	 * 
	 * @return 注解
	 */
	public Object getNote() {
		return note;
	}

	/**
	 * 设置注解
	 * 
	 * @param note
	 */
	public void setNote(Object note) {
		this.note = note;
	}

	/**
	 * @return the platformCode
	 */
	public String getPlatformCode() {
		return platformCode;
	}

	/**
	 * @param platformCode the platformCode to set
	 */
	public void setPlatformCode(String platformCode) {
		this.platformCode = platformCode;
	}

	/**
	 * @return the mdLevel
	 */
	public MDLevel getMdLevel() {
		return mdLevel;
	}

	/**
	 * @param mdLevel the mdLevel to set
	 */
	public void setMdLevel(MDLevel mdLevel) {
		this.mdLevel = mdLevel;
	}

	/**
	 * 格式化时间戳
	 * 
	 * @param date 时间戳
	 * @return 格式化后的时间戳
	 */
	protected static String formatTimestamp(Date date) {
		// FastDateFormat is thread-safe, so one shared formatter serves all instances. A null date
		// prints as an empty string.
		String str = (date == null) ? "" : dateFormat.format(date);
		return str;
	}

    /**
     * 克隆对象
     * 
     * @return 克隆对象
     */
	@Override
	public AbstractMD clone() {
		try {
	    	// Shallow copy: contract, timeStamp and note are shared with the original. Since the
	    	// class implements Cloneable, the catch below is not reached.
	    	return (AbstractMD) super.clone();
		}catch (CloneNotSupportedException e) {
			return null;
		}
	}
}
