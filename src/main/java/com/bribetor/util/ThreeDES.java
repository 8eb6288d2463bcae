/*
 * Encrypts strings and decrypts bytes with Triple DES in ECB mode with PKCS5 padding, both
 * building their key through getKey. Encryption returns hex or Base64 text, and hex2Byte turns
 * such hex back into bytes for decryptMode.
 */
package com.bribetor.util;

import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * 3DES（DESede/ECB/PKCS5Padding）加解密，密钥取前 24 字节
 */
public class ThreeDES {
	private static final String ALGORITHM = "DESede/ECB/PKCS5Padding";

	private static SecretKey getKey(byte[] key) throws Exception {
		// DESedeKeySpec reads the first 24 bytes of the key and throws InvalidKeyException when
		// fewer are given.
		return SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(key));
	}

	// 加密；toHex 为真时输出十六进制，否则输出 Base64
	public static String encryptThreeDESECB(String data, String key, boolean toHex) throws Exception {
		Cipher cipher = Cipher.getInstance(ALGORITHM);
		cipher.init(Cipher.ENCRYPT_MODE, getKey(key.getBytes("UTF-8")));
		// Padding rounds up to whole 8-byte blocks, e.g. 17 input bytes give 24 output bytes,
		// which is 48 hex characters.
		byte[] enc = cipher.doFinal(data.getBytes("UTF-8"));
		return toHex ? byte2Hex(enc) : Base64.getEncoder().encodeToString(enc);
	}

	// 解密，失败时返回 null
	public static byte[] decryptMode(byte[] key, byte[] src) {
		try {
			Cipher cipher = Cipher.getInstance(ALGORITHM);
			cipher.init(Cipher.DECRYPT_MODE, getKey(key));
			return cipher.doFinal(src);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static byte[] hex2Byte(String hex) {
		// An odd-length string loses its last character here, e.g. "ABC" gives one byte.
		byte[] b = new byte[hex.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return b;
	}

	private static String byte2Hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			// Masking with 0xff keeps negative bytes from sign-extending, so -1 prints as "FF".
			sb.append(String.format("%02X", x & 0xff));
		}
		return sb.toString();
	}
}
