/*
 * Lists indicators, each with a lookup name and an int id. valueof finds a constant by its lookup
 * name rather than by the constant's own name.
 */
package com.lanlazo.stp.market;

public enum XCubeIndicator {

	IMPV_BS("IMPV", 11), IMPV_BT("IMPV2", 12), IMPV3("IMPV3", 13), IMPV_BAW(
			"IMPVBAW", 14), IMPV_FD("IMPVFD", 15), IMPV_SM("IMPVSM", 16), IMPV_GREEKS_BS(
			"GREEKS", 17), IMPV_GREEKS_BAW("GREEKSBAW", 18), IMPV_GREEKS_HIS(
			"GREEKSHS", 19), OTV("OTV", 20), OTVHS("OTVHS", 25), OTVBAW(
			"OTVBAW", 21), VOLATILITY_INDEX("VIX", 22), SH000300("SH000300", 23), SH000016(
			"SH000016", 24),MM_IMPV("MM_IMPV",26),MM_IMPVBAW("MM_IMPVBAW", 27),
			GREEKS2("GREEKS2",28),GREEKS3("GREEKS3",29),VSML("VSML", 29),HSV("HSV",26);

	private String name;
	private int id;

	XCubeIndicator(String name, int id) {
		this.name = name;
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public int getId() {
		return id;
	}

	/**
	 * Scans the constants in declaration order and returns null when no name matches. For example,
	 * valueof("VIX") gives VOLATILITY_INDEX, while valueof("VOLATILITY_INDEX") gives null.
	 */
	public static XCubeIndicator valueof(String name) {
		for (XCubeIndicator o : XCubeIndicator.values()) {
			if (o.getName().equals(name)) {
				return o;
			}

		}
		return null;
	}

}
