/*
 * Static helpers that split EAC contract strings into their legs and turn ocType into a +1 or -1
 * sign.
 */
package com.lanlazo.stp.trader;

import java.util.Arrays;

public class TraderUtil {
	
	@Deprecated
	/**
	 * EAC格式如:"SP m1301&m1305"
	 * @param contract
	 * @return
	 */
	public static boolean isEac(String contract) {
		if (contract==null) return false;

		return contract.contains(" ")
				&& contract.contains("&");
	}

	@Deprecated
	public static String[] getEacChildren(String contract) {
		if (isEac(contract)) {
			// Takes the second space-separated token, so "SP m1301&m1305" yields m1301 and m1305.
			String codes = contract.split(" ")[1];
			return codes.split("&");
		}else {
			return new String[]{contract};
		}
	}

	
	public static int getOffset(int ocType) {
		// Only 0 gives +1; any other value gives -1.
		if (ocType==0) return +1;
		else return -1;
	}

	public static void main(String[] args) {
		String[] arr = TraderUtil.getEacChildren("SP m1301&m1305");
		System.out.println(Arrays.toString(arr));
	}
	
}
