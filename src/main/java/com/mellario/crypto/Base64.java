/*
 * Converts between bytes and Base64 text in the + / alphabet with = padding, using two tables
 * filled once in the static block. encode packs each 3 bytes into four 6-bit table indexes and
 * pads a trailing 1 or 2 bytes. decode strips whitespace, requires whole 4-character groups and
 * reverses the packing, accepting padding only in the last group. Null input gives null from both
 * methods, and decode also returns null for malformed text.
 */
package com.mellario.crypto;

public final class Base64 {
	
	private static final byte[] DECODE_TABLE = new byte[128];
	
	private static final char[] ENCODE_TABLE = new char[64];

	static {
		for (int i = 0; i < 128; i++)
			DECODE_TABLE[i] = -1;

		for (int i = 'Z'; i >= 'A'; i--)
			DECODE_TABLE[i] = (byte) (i - 'A');

		for (int i = 'z'; i >= 'a'; i--)
			DECODE_TABLE[i] = (byte) (i - 'a' + 26);

		for (int i = '9'; i >= '0'; i--)
			DECODE_TABLE[i] = (byte) (i - '0' + 52);

		DECODE_TABLE['+'] = 62;
		DECODE_TABLE['/'] = 63;

		for (int i = 0; i <= 25; i++)
			ENCODE_TABLE[i] = (char) ('A' + i);

		for (int i = 0, j = 26; i + j <= 51; i++)
			ENCODE_TABLE[i + j] = (char) ('a' + i);

		for (int i = 0, j = 52; i + j <= 61; i++)
			ENCODE_TABLE[i + j] = (char) ('0' + i);
		ENCODE_TABLE[62] = '+';
		ENCODE_TABLE[63] = '/';
	}

	public static String encode(byte[] raw) {
		if (raw == null) 
			return null;
		
		// len starts as the bit count, whose remainder modulo 24 is 0, 8 or 16 for 0, 1 or 2
		// leftover bytes. For 4 input bytes, len is 32, len24 is 8 and one whole group remains, so
		// the output has 8 characters.
		int len = (raw.length * 8);
		if (len == 0)
			return "";
		int len24 = len % 24;
		len /= 24;
		
		char[] out = new char[(len24 > 0) ? ((len + 1) * 4) : (len * 4)];
		int index = 0;
		int outIndex = 0;
		// len counts the complete 3-byte groups
		for (int group = 0; group < len; group++) {
			byte b0, b1, b2, b3, b4, b5;
			b0 = raw[index++];
			b1 = raw[index++];
			b2 = raw[index++];

			b3 = (byte) (b1 & 0xf);
			b4 = (byte) (b0 & 0x3);
			// Shifting a negative byte sign-extends it, and the XOR clears the copied sign bits so
			// the index stays in 0..63: for 0x80, b0 >> 2 is 0xFFFFFFE0, and XOR 0xc0 leaves low
			// byte 0x20, index 32.
			b5 = ((b0 & 0x80) == 0) ? (byte) (b0 >> 2) : (byte) ((b0 >> 2) ^ 0xc0);
			b0 = ((b1 & 0x80) == 0) ? (byte) (b1 >> 4) : (byte) ((b1 >> 4) ^ 0xf0);
			b1 = ((b2 & 0x80) == 0) ? (byte) (b2 >> 6) : (byte) ((b2 >> 6) ^ 0xfc);

			out[outIndex++] = ENCODE_TABLE[b5];
			out[outIndex++] = ENCODE_TABLE[b0 | (b4 << 4)];
			out[outIndex++] = ENCODE_TABLE[b1 | (b3 << 2)];
			out[outIndex++] = ENCODE_TABLE[b2 & 0x3f];
		}

		switch (len24) {
		case 8: {
			byte b0, b1;
			b0 = raw[index];

			b1 = (byte) (b0 & 0x3);
			b0 = ((b0 & 0x80) == 0) ? (byte) (b0 >> 2) : (byte) ((b0 >> 2) ^ 0xc0);

			out[outIndex++] = ENCODE_TABLE[b0];
			out[outIndex++] = ENCODE_TABLE[b1 << 4];
			out[outIndex++] = '=';
			out[outIndex++] = '=';
			break;
		}
		case 16: {
			byte b0, b1, b2, b3, b4;
			b0 = raw[index];
			b1 = raw[index + 1];

			b2 = (byte) (b1 & 0xf);
			b3 = (byte) (b0 & 3);
			b4 = ((b0 & 0x80) == 0) ? (byte) (b0 >> 2) : (byte) ((b0 >> 2) ^ 0xc0);
			b0 = ((b1 & 0x80) == 0) ? (byte) (b1 >> 4) : (byte) ((b1 >> 4) ^ 0xf0);

			out[outIndex++] = ENCODE_TABLE[b4];
			out[outIndex++] = ENCODE_TABLE[b0 | (b3 << 4)];
			out[outIndex++] = ENCODE_TABLE[b2 << 2];
			out[outIndex++] = '=';

			break;
		}
		}
		return new String(out);
	}

	private static boolean isPadding(char c) {
		return c == 61;
	}

	/**
	 * Decodes Base64 text, skipping whitespace; returns null on malformed input.
	 */
	public static byte[] decode(String str) {
		
		if (str == null) {
			return null;
		}
		
		// Whitespace is removed by compacting the other characters to the front of the same array;
		// aindex ends as their count and later entries are ignored.
		char[] data = str.toCharArray();
		int aindex = 0;
		if (data != null) {
			int idx = 0;
			for (final int len = data.length; idx < len; ++idx) {
				final char c = data[idx];
				if ((c == ' ') || (c == '\r') || (c == '\n') || (c == '\t')) {
				} else {
					data[aindex++] = data[idx];
				}
			}
		}
		
		if (aindex % 4 != 0) {
			return null;
		}
		
		int datalen = aindex / 4;
		if (datalen == 0) 
			return new byte[0];

		byte[] buffer = new byte[datalen * 3];
		byte b0, b1, b2, b3, b7;
		int index = 0;
		int outIndex = 0;
		// Every group but the last must hold four alphabet characters, so '=' is rejected before
		// the final group.
		for (int i = 0; i < datalen - 1; i++) {
			if (!isBase64Char(data[index++]))
				return null;
			if (!isBase64Char(data[index++]))
				return null;
			if (!isBase64Char(data[index++]))
				return null;
			if (!isBase64Char(data[index++]))
				return null;

			b0 = DECODE_TABLE[data[index - 4]];
			b1 = DECODE_TABLE[data[index - 3]];
			b2 = DECODE_TABLE[data[index - 2]];
			b3 = DECODE_TABLE[data[index - 1]];
			
			buffer[outIndex++] = (byte) (b0 << 2 | b1 >> 4);
			buffer[outIndex++] = (byte) ((b1 & 0xf) << 4 | b2 >> 2 & 0xf);
			buffer[outIndex++] = (byte) (b3 | b2 << 6);
		}

		if (!(isBase64Char(data[index++])))
			return null;
		if (!(isBase64Char(data[index++])))
			return null;

		b0 = DECODE_TABLE[data[index - 2]];
		b1 = DECODE_TABLE[data[index - 1]];
		char c2 = data[index++];
		char c3 = data[index++];
		
		if (!isBase64Char(c2) || !isBase64Char(c3)) {
			
			// Two pads mean one byte, and the unused low four bits of the second value must be
			// zero. For 'QQ==', both values are 16, 16 & 0xf is 0, and the byte is 16 << 2 | 16 >>
			// 4 = 65.
			if (isPadding(c2) && isPadding(c3)) {
				if ((b1 & 0xf) != 0)
					return null;
				
				byte[] tmp = new byte[datalen * 3 - 3 + 1];
				System.arraycopy(buffer, 0, tmp, 0, datalen * 3 - 3);
				
				tmp[outIndex++] = (byte) (b0 << 2 | b1 >> 4);
				return tmp;
				
			} else if (isBase64Char(c2) && isPadding(c3)) {
				// One pad means two bytes, and the unused low two bits of the third value must be
				// zero.
				b7 = DECODE_TABLE[c2];
				if ((b7 & 3) != 0)
					return null;
				
				byte[] tmp = new byte[datalen * 3 - 3 + 2];
				System.arraycopy(buffer, 0, tmp, 0, datalen * 3 - 3);
				
				tmp[outIndex++] = (byte) (b0 << 2 | b1 >> 4);
				tmp[outIndex++] = (byte) ((b1 & 0xf) << 4 | b7 >> 2 & 0xf);
				return tmp;
			}
			
			return null;
			
		} else {

			b2 = DECODE_TABLE[c2];
			b3 = DECODE_TABLE[c3];

			buffer[outIndex++] = (byte) (b0 << 2 | b1 >> 4);
			buffer[outIndex++] = (byte) ((b1 & 0xf) << 4 | b2 >> 2 & 0xf);
			buffer[outIndex++] = (byte) (b3 | b2 << 6);
		}

		return buffer;
	}

	private static boolean isBase64Char(char c) {
		// Non-ASCII characters are rejected before the lookup, so they never index past the
		// 128-entry table.
		return (c < 128) && (DECODE_TABLE[c] != -1);
	}

}
