/*
 * Encrypts and decrypts strings with Triple DES (DESede) and carries the ciphertext as Base64
 * text, through one instance created when the class loads. The constructor settles the default
 * key. The one-argument encrypt and decrypt pass that key to the two-argument versions, which
 * build a SecretKey via getSecretKey and then run a Cipher.
 */
package com.bribetor.util;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

import java.util.Base64;

public class DesHandler {
	private static final String ALGORITHM = "DESede";
	private static final DesHandler desHandler = new DesHandler();
	//应用加密的key值
	private String defaultKey = "moa2.5";
	
	private DesHandler(){
		// "moa2.5" is six characters long, so this branch runs and the default key becomes a
		// random one that lasts only for this JVM run.
		if("moa2.5" == null || "".equals("moa2.5") || defaultKey.length() != 24){
			try {
				defaultKey = generateKey();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static DesHandler getInstance(){
		return desHandler;
	}
	
	public String getDefaultKey(){
		return defaultKey;
	}

	/*
	 * 生成随机的key
	 */
	public String generateKey() throws Exception {
		SecureRandom securerandom = new SecureRandom();
		KeyGenerator keygenerator = KeyGenerator.getInstance(ALGORITHM);
		keygenerator.init(securerandom);
		SecretKey deskey = keygenerator.generateKey();
		byte[] bt = deskey.getEncoded();
		// A 24-byte DESede key encodes to 32 Base64 characters; the 24 here is only an initial
		// capacity.
		StringBuffer sb = new StringBuffer(24);
		sb.append(Base64.getEncoder().encodeToString(bt));
		return sb.toString();
	}

	public SecretKey getSecretKey(String secretKey) throws Exception {
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(ALGORITHM);
		SecretKey key = keyFactory
				.generateSecret(new DESedeKeySpec(secretKey.getBytes()));
		return key;
	}

	public String encrypt(String srcData, String key) {
		try {
			SecretKey deskey = getSecretKey(key);
			Cipher cipher = Cipher.getInstance(ALGORITHM);
			cipher.init(Cipher.ENCRYPT_MODE, deskey);
			byte[] enc = cipher.doFinal(srcData.getBytes());
			// 这里可能需要进行特殊编码转换
			String desStr = Base64.getEncoder().encodeToString(enc);
			return desStr;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// On any failure the plaintext comes back unchanged.
		return srcData;
	}

	public String decrypt(String desData, String key) {
		try {
			SecretKey deskey = getSecretKey(key);
			Cipher cipher = Cipher.getInstance(ALGORITHM);
			cipher.init(Cipher.DECRYPT_MODE, deskey);
			// 对编码进行反处理，若使用整组加密，这里不需要
			byte[] desByte = Base64.getMimeDecoder().decode(desData);
			byte[] srcByte = cipher.doFinal(desByte);
			// Uses the platform default charset, the same one encrypt uses in getBytes.
			String srcString = new String(srcByte);
			return srcString;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return desData;
	}

	public String encrypt(String srcData) {
		return encrypt(srcData, defaultKey);
	}

	public String decrypt(String desData) {
		return decrypt(desData, defaultKey);
	}

	public static void main(String[] args) throws Exception {
		DesHandler.getInstance().encrypt("我是神!!!");
	}
}
