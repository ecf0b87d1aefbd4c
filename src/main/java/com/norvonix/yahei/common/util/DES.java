/*
 * Encrypts and decrypts UTF-8 text with DES and carries the ciphertext as Base64 text. Each call
 * builds a new Cipher and rebuilds the key from the key string, so the methods keep no state
 * between calls. decryptFromBase64 reverses encryptToBase64 only when both use the same key
 * string.
 */
package com.norvonix.yahei.common.util;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 支付数据交换用的DES加解密：DES/ECB/PKCS5Padding，密钥取key的UTF-8字节前8位，
 * 密文以Base64文本传输
 */
public class DES {

	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";

	/**
	 * DESKeySpec uses the first 8 bytes of the key; a key shorter than 8 UTF-8 bytes throws
	 * InvalidKeyException.
	 */
	private static SecretKey secretKey(String key) throws Exception {
		return SecretKeyFactory.getInstance("DES").generateSecret(
				new DESKeySpec(key.getBytes(UTF8)));
	}

	public static String encryptToBase64(String data, String key) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, secretKey(key));
		return Base64.encode(cipher.doFinal(data.getBytes(UTF8)));
	}

	public static String decryptFromBase64(String data, String key) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, secretKey(key));
		return new String(cipher.doFinal(Base64.decode(data)), UTF8);
	}
}
