package com.lanlazo.stp.biz.login;

import com.lanlazo.stp.biz.base.CommonDto;
import com.lanlazo.stp.core.ReceiveMode;

/**
 * <p>
 * <b>Broker</b> (also called a broker-dealer) usually provides services to match buyers and sellers of securities or
 * futures.
 * </p>
 * 
 */
public class Broker extends CommonDto {
	/** Broker code used in the trading system **/
	private String brokerCode;
	/** Broker name **/
	private String name;
	/** Quotasystem service url **/
	private String quotaUrl;
	/** Trading system service url **/
	private String tradeUrl;
	/** Whether need to be authenticated or not **/
	private boolean authRequired;
	/** Productname required by the broker **/
	private String productName;
	/** Authcode required by the broker **/
	private String authCode;
	/** Receive mode of the broker **/
	private ReceiveMode receiveMode;
	/** Platform offering the broker **/
	private Platform platform;

	public String getBrokerCode() {
		return brokerCode;
	}

	public void setBrokerCode(String brokerCode) {
		this.brokerCode = brokerCode;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getQuotaUrl() {
		return quotaUrl;
	}

	public void setQuotaUrl(String quotaUrl) {
		this.quotaUrl = quotaUrl;
	}

	public String getTradeUrl() {
		return tradeUrl;
	}

	public void setTradeUrl(String tradeUrl) {
		this.tradeUrl = tradeUrl;
	}

	public Platform getPlatform() {
		return platform;
	}

	/**
	 * The account and broker queries give all brokers on the same platform key one shared Platform
	 * instance.
	 */
	public void setPlatform(Platform platform) {
		this.platform = platform;
	}

	public boolean isAuthRequired() {
		return authRequired;
	}

	public void setAuthRequired(boolean authRequired) {
		this.authRequired = authRequired;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getAuthCode() {
		return authCode;
	}

	public void setAuthCode(String authCode) {
		this.authCode = authCode;
	}

	public ReceiveMode getReceiveMode() {
		return receiveMode;
	}

	/**
	 * Set only by AccountDao.findBrokers; brokers loaded with accounts keep null.
	 */
	public void setReceiveMode(ReceiveMode receiveMode) {
		this.receiveMode = receiveMode;
	}

	@Override
	public String toString() {
		// authCode and productName are left out; the platform is printed through its own toString.
		return "BrokerInfo [id=" + getPrimaryKey() + ", brokerCode=" + brokerCode + ", name=" + name + ", quotaUrl="
				+ quotaUrl + ", tradeUrl=" + tradeUrl + ", authRequired=" + authRequired + ", receiveMode="
				+ receiveMode + ", platform=" + platform + "]";
	}

}
