/*
 * Turns text into Base64 ciphertext with the fixed KEY, and back again. Each call builds a new
 * Cipher, so the two methods share nothing but the constants.
 */
package com.fenmenix.phoneclassroom.common.crypto;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 签到二维码内容的加解密：AES(ECB, PKCS5Padding)，密文为 Base64 文本。
 * QRCodeActivity 用 encrypt 生成二维码，签到页扫描后用 decrypt 读出。
 */
public class AES {
	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";
	private static final Charset UTF8 = Charset.forName("UTF-8");
	/** 16 字节密钥(AES-128) */
	private static final byte[] KEY = "SigninQRCodeKey!".getBytes(Charset.forName("UTF-8"));

	public String encrypt(String text) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
		// Padding rounds up to whole 16-byte blocks: 20 bytes of UTF-8 become 32 bytes, which is
		// 44 Base64 characters. NO_WRAP keeps the result on one line.
		byte[] encrypted = cipher.doFinal(text.getBytes(UTF8));
		return Base64.encodeToString(encrypted, Base64.NO_WRAP);
	}

	public String decrypt(String text) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"));
		byte[] decrypted = cipher.doFinal(Base64.decode(text, Base64.DEFAULT));
		return new String(decrypted, UTF8);
	}
}
