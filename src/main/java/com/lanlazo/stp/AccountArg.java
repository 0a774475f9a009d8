/*
 * Mutable holder of the connection and login settings for one trading account: trade and quote
 * endpoints, broker and account identifiers, credentials, an optional authentication product and
 * code, and a timeout. It can be filled either through the nine-argument constructor or field by
 * field through setters. Its toString masks the secret fields so the object can be printed without
 * exposing them.
 */
package com.lanlazo.stp;

public class AccountArg {
    private String tradeUrl;
    private String bankNo;
    private String branchId;
    private String quotaUrl;
    private String brokerCode;
    private String accountID;
    private String password;
    private boolean authRequired;
    private String productName;
    private String authCode;
    private long timeoutMillis;

    /**
     * Leaves every reference field null, authRequired false and timeoutMillis zero, so callers
     * must populate fields through the setters.
     */
    public AccountArg() {
        super();
    }

    /**
     * Parameter order puts quotaUrl before tradeUrl, unlike the field declarations; bankNo and
     * branchId are not taken here and stay null until their setters are called.
     */
    public AccountArg(String quotaUrl, String tradeUrl, String brokerCode,
            String accountID, String password, boolean authRequired, String productName,
            String authCode, long timeoutMillis) {
        this.quotaUrl = quotaUrl;
        this.tradeUrl = tradeUrl;
        this.brokerCode = brokerCode;
        this.accountID = accountID;
        this.password = password;
        this.authRequired = authRequired;
        this.productName = productName;
        this.authCode = authCode;
        this.timeoutMillis = timeoutMillis;
    }
    public String getTradeUrl() {
        return tradeUrl;
    }
    public void setTradeUrl(String tradeUrl) {
        this.tradeUrl = tradeUrl;
    }
    public String getQuotaUrl() {
        return quotaUrl;
    }
    public void setQuotaUrl(String quotaUrl) {
        this.quotaUrl = quotaUrl;
    }
    public String getBrokerCode() {
        return brokerCode;
    }
    public void setBrokerCode(String brokerCode) {
        this.brokerCode = brokerCode;
    }
    public String getAccountID() {
        return accountID;
    }
    public void setAccountID(String accountID) {
        this.accountID = accountID;
    }
    public String getPassword() {
        return password;
    }
    public void setPassword(String password) {
        this.password = password;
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
    public long getTimeoutMillis() {
        return timeoutMillis;
    }
    public void setTimeoutMillis(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }
    public String getBankNo() {
        return bankNo;
    }
    public void setBankNo(String bankNo) {
        this.bankNo = bankNo;
    }
    public String getBranchId() {
        return branchId;
    }
    public void setBranchId(String branchId) {
        this.branchId = branchId;
    }

    /**
     * Password and authCode print as four asterisks when set and as null when unset, so the text
     * reveals only whether a secret is present; bankNo and branchId do not appear in it.
     */
    @Override
    public String toString() {
        return "AccountArg [quotaUrl=" + quotaUrl + ", tradeUrl=" + tradeUrl + ", brokerCode="
                + brokerCode + ", accountID=" + accountID + ", password=" + (password == null ? null : "****")
                + ", authRequired=" + authRequired + ", productName=" + productName + ", authCode="
                + (authCode == null ? null : "****") + ", timeoutMillis=" + timeoutMillis + "]";
    }

    
}
