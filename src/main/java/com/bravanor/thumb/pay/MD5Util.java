/*
 * Hashes a string with MD5 in a chosen charset and returns the digest as lower-case hex; WxPay
 * uses it for its nonce and its signature.
 */
package com.bravanor.thumb.pay;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

	/** Lower-case hex MD5 of the text's bytes in the charset. */
	public static String MD5Encode(String origin, String charsetname) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(origin.getBytes(charsetname));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff maps a negative byte into the range 0 to 255, so %02x always
				// writes two digits; for example, byte -1 becomes ff.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Both failures surface as unchecked exceptions; an unknown charset name is reported
			// as a bad argument.
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
