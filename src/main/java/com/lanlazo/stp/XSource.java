package com.lanlazo.stp;

/**
 * Base of a connection source: a name with its host and port. The static predicates tell the
 * platform kind from a platform code; they ignore case and return false for null.
 */
public class XSource {

    /** XSpeed 期货柜台 */
    public static final String XSPEED = "XSPEED";
    /** XSpeed 证券柜台(A股, 个股期权) */
    public static final String XSPEEDSEC = "XSPEEDSEC";
    /** SP 现货 */
    public static final String SPSPOT = "SPSPOT";
    /** 上海黄金交易所现货 */
    public static final String SGESPOT = "SGESPOT";

    protected String name;
    protected String host;
    protected int port;

    public String getName() {
        return name;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " [name=" + name + ", host=" + host + ", port=" + port + "]";
    }

    public static boolean isXSpeedFutures(String platformCode) {
        return XSPEED.equalsIgnoreCase(platformCode);
    }

    public static boolean isXSpeedSecurity(String platformCode) {
        return XSPEEDSEC.equalsIgnoreCase(platformCode);
    }

    public static boolean isSPSpot(String platformCode) {
        return SPSPOT.equalsIgnoreCase(platformCode);
    }

    public static boolean isSGESpot(String platformCode) {
        return SGESPOT.equalsIgnoreCase(platformCode);
    }

}
