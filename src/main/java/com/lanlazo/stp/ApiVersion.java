/*
 * Mutable record of an API version number together with the lowest and highest front version
 * paired with it.
 */
package com.lanlazo.stp;

public class ApiVersion {

    private int apiVersion;
    private int frontMinVersion;
    private int frontMaxVersion;

    /**
     * Stores the three ints as given, with no ordering check between the minimum and the maximum.
     */
    public ApiVersion(int apiVersion, int frontMinVersion, int frontMaxVersion) {
        super();
        this.apiVersion = apiVersion;
        this.frontMinVersion = frontMinVersion;
        this.frontMaxVersion = frontMaxVersion;
    }

    public int getApiVersion() {
        return apiVersion;
    }

    public void setApiVersion(int apiVersion) {
        this.apiVersion = apiVersion;
    }

    public int getFrontMinVersion() {
        return frontMinVersion;
    }

    public void setFrontMinVersion(int frontMinVersion) {
        this.frontMinVersion = frontMinVersion;
    }

    public int getFrontMaxVersion() {
        return frontMaxVersion;
    }

    public void setFrontMaxVersion(int frontMaxVersion) {
        this.frontMaxVersion = frontMaxVersion;
    }

    @Override
    public String toString() {
        return "ApiVersion [apiVersion=" + apiVersion + ", frontMinVersion=" + frontMinVersion
                + ", frontMaxVersion=" + frontMaxVersion + "]";
    }

}
