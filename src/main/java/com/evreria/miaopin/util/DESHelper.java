/*
 * Encrypts a UTF-8 string with DES in ECB mode with PKCS5 padding, and returns the ciphertext as
 * lowercase hex.
 */
package com.evreria.miaopin.util;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES 加密：结果为小写十六进制，可直接放进 url 路径。
 */
public class DESHelper {

	public static String encrypt(String data, String key) throws Exception {
		// DESKeySpec takes the first 8 bytes of the key and throws if it has fewer.
		DESKeySpec keySpec = new DESKeySpec(key.getBytes("UTF-8"));
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(keySpec), new SecureRandom());
		// Padding rounds the input up to the next multiple of 8 bytes, so 12 input bytes give 16
		// output bytes, which are 32 hex characters.
		byte[] bytes = cipher.doFinal(data.getBytes("UTF-8"));
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
