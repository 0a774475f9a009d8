/*
 * Encrypts SGE spot request bytes with triple DES in ECB mode. Each call builds its own Cipher, so
 * calls share no cipher state.
 */
package com.lanlazo.stp.trader;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** SGE现货请求报文的3DES加密（DESede/ECB/PKCS5Padding，固定24字节密钥） */
public final class DESedeCoder {

	private static final byte[] KEY = "lanlazo-stp-sge-spot-key".getBytes(StandardCharsets.US_ASCII);

	private DESedeCoder() {
	}

	/** The result is padded to the next multiple of 8 bytes. */
	public static byte[] encrypt(byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "DESede"));
		// PKCS5 padding always adds at least one byte, so an empty input still yields one 8-byte
		// block.
		return cipher.doFinal(data);
	}
}
