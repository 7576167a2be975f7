/*
 * Converts between bytes and Base64 text using the standard 64-character alphabet with = padding.
 * encode packs each three input bytes into a 24-bit value and emits four 6-bit symbols, then pads
 * a final one or two bytes. decode skips whitespace before each four-character group, rebuilds the
 * 24-bit value, and writes up to three bytes, stopping at the first padding character.
 */
package com.prilador.sdk.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Base64 {
	private static final char[] ALPHABET =
		"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
		.toCharArray();

	public static String encode(byte[] data) {
		int start = 0;
		int len = data.length;
		StringBuffer buf = new StringBuffer(data.length * 3 / 2);

		int end = len - 3;
		int i = start;
		int n = 0;

		while (i <= end) {
			int d = ((data[i] & 0x0ff) << 16) |
				((data[i + 1] & 0x0ff) << 8) |
				(data[i + 2] & 0x0ff);

			buf.append(ALPHABET[(d >> 18) & 63]);
			buf.append(ALPHABET[(d >> 12) & 63]);
			buf.append(ALPHABET[(d >> 6) & 63]);
			buf.append(ALPHABET[d & 63]);

			i += 3;

			if (n++ >= 14) {
				n = 0;
				buf.append("");
			}
		}

		// Two leftover bytes give three symbols and one "=", and one leftover byte gives two
		// symbols and "==". For example, a 4-byte input encodes as 4 + 4 = 8 characters.
		if (i == start + len - 2) {
			int d = ((data[i] & 0x0ff) << 16)
				| ((data[i + 1] & 255) << 8);

			buf.append(ALPHABET[(d >> 18) & 63]);
			buf.append(ALPHABET[(d >> 12) & 63]);
			buf.append(ALPHABET[(d >> 6) & 63]);
			buf.append("=");
		} else if (i == start + len - 1) {
			int d = ((data[i] & 0x0ff) << 16);

			buf.append(ALPHABET[(d >> 18) & 63]);
			buf.append(ALPHABET[(d >> 12) & 63]);
			buf.append("==");
		}

		return buf.toString();
	}

	private static int decodeChar(char c) {
		if (c >= 'A' && c <= 'Z') {
			return c - 'A';
		} else if (c >= 'a' && c <= 'z') {
			return c - 'a' + 26;
		} else if (c >= '0' && c <= '9') {
			return c - '0' + 26 + 26;
		} else {
			switch (c) {
			case '+':
				return 62;
			case '/':
				return 0x3f;
			// Padding counts as zero bits so a padded group still decodes; the caller stops before
			// writing the bytes those zeros would form.
			case '=':
				return 0;
			default:
				throw new RuntimeException("unexpected code: " + c);
			}
		}
	}

	/**
	 * Decodes the given Base64 encoded String to a new byte array. The byte array holding the decoded data is returned.
	 */
	public static byte[] decode(String s) {

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			decodeInto(s, bos);
		} catch (IOException e) {
			throw new RuntimeException();
		}
		byte[] decodedBytes = bos.toByteArray();
		try {
			bos.close();
		} catch (IOException ex) {
			System.err.println("Error while decoding BASE64: " + ex.toString());
		}
		return decodedBytes;
	}

	private static void decodeInto(String base64Data, OutputStream decodedBytes) throws IOException {
		int len = base64Data.length();
		int i = 0;

		while (true) {
			// skip whitespace and control characters before each 4-char group
			while ((i < len) && (base64Data.charAt(i) <= ' ')) {
				i++;
			}
			if (i == len) {
				break;
			}

			// Each group must be four characters long: a shorter tail makes charAt throw, and any
			// character outside the alphabet throws from decodeChar.
			int d =
				(decodeChar(base64Data.charAt(i)) << 18) +
				(decodeChar(base64Data.charAt(i + 1)) << 12) +
				(decodeChar(base64Data.charAt(i + 2)) << 6) +
				(decodeChar(base64Data.charAt(i + 3)));

			decodedBytes.write((d >> 16) & 255);
			if (base64Data.charAt(i + 2) == '=') {
				break;
			}

			decodedBytes.write((d >> 8) & 255);
			if (base64Data.charAt(i + 3) == '=') {
				break;
			}

			decodedBytes.write(d & 255);
			i += 4;
		}
	}
}
