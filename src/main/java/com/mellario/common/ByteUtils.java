package com.mellario.common;

import java.nio.charset.Charset;

/** Reads big-endian numbers and UTF-8 text out of a byte array, as ByteWriter writes them. */
public final class ByteUtils {

	public static char readChar(byte[] b, int off) {
		// Masking with 0xff stops negative bytes from sign-extending into the high byte.
		return (char) (((b[off] & 0xff) << 8) | (b[off + 1] & 0xff));
	}

	public static short readShort(byte[] b, int off) {
		return (short) readChar(b, off);
	}

	public static int readInt(byte[] b, int off) {
		return (readChar(b, off) << 16) | readChar(b, off + 2);
	}

	public static long readLong(byte[] b, int off) {
		// The low half is masked so its sign bit does not fill the upper 32 bits.
		return ((long) readInt(b, off) << 32) | (readInt(b, off + 4) & 0xffffffffL);
	}

	public static String readString(byte[] b, int off, int len) {
		return new String(b, off, len, Charset.forName("UTF-8"));
	}
}
