package com.lanlazo.stp.util.setup;

public enum Month2Char {
	/**
	 * 期货月对应的字母
	 */
	F(1), G(2), H(3), J(4), K(5), M(6), N(7), Q(8), U(9), V(10), X(11), Z(12);

	private int value;

	private Month2Char(int value) {
		this.value = value;
	}

	/**
	 * Months 1 to 12 map to a letter; any other value gives null.
	 */
	public static String getString(int value) {
		for (Month2Char m : values()) {
			if (m.value == value) {
				return m.toString();
			}
		}
		return null;
	}

	/**
	 * Case-insensitive; unknown text or null gives -1.
	 */
	public static int getInt(String value) {
		for (Month2Char m : values()) {
			if (m.toString().equalsIgnoreCase(value)) {
				return m.value;
			}
		}
		return -1;
	}
}
