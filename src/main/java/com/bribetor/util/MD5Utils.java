/*
 * Hashes the UTF-8 bytes of a string with MD5 and writes each byte as two hex digits.
 */
package com.bribetor.util;

import java.security.MessageDigest;

/**
 * MD5 摘要，结果为 32 位大写十六进制串
 */
public class MD5Utils {

	public String getMD5ofStr(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff maps negative bytes to 0-255, so each one prints as exactly
				// two digits.
				sb.append(String.format("%02X", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
