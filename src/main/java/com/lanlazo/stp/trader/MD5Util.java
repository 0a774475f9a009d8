/*
 * Hashes a string to a 32-character lowercase hex MD5 and widens signed bytes to unsigned ints.
 * Both helpers are static and keep no state.
 */
package com.lanlazo.stp.trader;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** SGE现货报文用的MD5及字节工具 */
public final class MD5Util {

	private MD5Util() {
	}

	/** UTF-8字节的MD5摘要，小写十六进制 */
	public static String encode(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder(digest.length * 2);
			for (byte b : digest) {
				// The mask stops negative bytes from sign-extending, so -1 prints as ff rather
				// than ffffffff, and %02x pads 15 to 0f.
				sb.append(String.format("%02x", b & 0xFF));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** 每个字节转为一个int（b & 0xFF），供DataOutputStream.write(int)逐字节写出 */
	public static int[] getByteToHex(byte[] bytes) {
		int[] r = new int[bytes.length];
		for (int i = 0; i < bytes.length; i++) {
			r[i] = bytes[i] & 0xFF;
		}
		return r;
	}
}
