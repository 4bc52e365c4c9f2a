/*
 * Returns the SHA-1 digest of a string's UTF-8 bytes as 40 upper-case hex characters, or null if
 * SHA-1 or UTF-8 is unavailable.
 */
package com.bellemex.internal.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Sha1Hasher {

	public static String hash(String input) {

		String sha1 = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-1");
			byte[] inputBytes = input.getBytes("UTF-8");
			digest.update(inputBytes, 0, inputBytes.length);
			byte[] sha1hash = digest.digest();

			StringBuilder builder = new StringBuilder();

			for (byte bytes : sha1hash) {
				// %02X pads each byte to two digits and prints a negative byte as its unsigned
				// value, so -1 gives FF.
				builder.append(String.format("%02X", bytes));
			}

			sha1 = builder.toString();
		} catch (NoSuchAlgorithmException e) {
		} catch (UnsupportedEncodingException e) {
		}


		return sha1;
	}

}
