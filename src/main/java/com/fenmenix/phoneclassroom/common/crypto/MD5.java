/*
 * Hex-encodes the MD5 digest of a string's UTF-8 bytes.
 */
package com.fenmenix.phoneclassroom.common.crypto;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

	/**
	 * MD5 of the UTF-8 bytes of value, as 32 lowercase hex digits.
	 */
	public static String getMD5(String value) throws NoSuchAlgorithmException {
		MessageDigest digest = MessageDigest.getInstance("MD5");
		byte[] bytes = digest.digest(value.getBytes(Charset.forName("UTF-8")));
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// Masking with 0xff maps signed bytes to 0 to 255, and %02x pads to two digits; for
			// example, -16 gives f0 and 10 gives 0a.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
