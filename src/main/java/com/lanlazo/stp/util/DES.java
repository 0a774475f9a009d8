/*
 * Encrypts account passwords to lowercase hex with single DES, and decrypts them back. Both
 * directions build their Cipher through the same helper with the same key and mode, so output of
 * encrypt decrypts to the original text. decrypt turns any failure into a logged warning and a
 * null result, while encrypt rethrows as IllegalStateException.
 */
package com.lanlazo.stp.util;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 账户密码的DES加解密（DES/ECB/PKCS5Padding，固定密钥），密文以十六进制字符串保存。
 */
public final class DES {
	private static final Log log = LogFactory.getLog(DES.class);

	private static final byte[] KEY = "stp#des!".getBytes(StandardCharsets.US_ASCII);

	private DES() {
	}

	/**
	 * 解密十六进制密文，失败时返回null。
	 */
	public static String decrypt(String encrypted) {
		if (encrypted == null) {
			return null;
		}
		try {
			// A malformed hex string, a length that is not a whole number of blocks, or bad
			// padding all end in the catch below and give null instead of an exception.
			byte[] plain = cipher(Cipher.DECRYPT_MODE).doFinal(fromHex(encrypted));
			return new String(plain, StandardCharsets.UTF_8);
		} catch (Exception e) {
			log.warn("DES解密失败: " + e);
			return null;
		}
	}

	/**
	 * 加密为十六进制密文，用于生成保存的密码。
	 */
	public static String encrypt(String plain) {
		// A null plain throws NullPointerException here, which the catch rethrows as
		// IllegalStateException.
		try {
			byte[] encrypted = cipher(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder(encrypted.length * 2);
			for (byte b : encrypted) {
				sb.append(String.format("%02x", b & 0xFF));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException("DES加密失败", e);
		}
	}

	private static Cipher cipher(int mode) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(KEY, "DES"));
		return cipher;
	}

	/** Either case is accepted; an odd length or a non-hex character throws. */
	private static byte[] fromHex(String hex) {
		// Each byte takes two hex digits, e.g. "0aff" gives {0x0a, 0xff}, so an odd count would
		// leave half a byte.
		if (hex.length() % 2 != 0) {
			throw new IllegalArgumentException("odd hex length");
		}
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			int hi = Character.digit(hex.charAt(2 * i), 16);
			int lo = Character.digit(hex.charAt(2 * i + 1), 16);
			if (hi < 0 || lo < 0) {
				throw new IllegalArgumentException("not hex");
			}
			bytes[i] = (byte) ((hi << 4) | lo);
		}
		return bytes;
	}
}
