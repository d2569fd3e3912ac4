/*
 * Collects bytes in an array that grows as needed and hands them to an HTTP client as a
 * repeatable, non-streaming entity. Wider put methods split into narrower ones down to put(byte),
 * and each putField writes the key, then the value's byte width, then the value. reset and
 * setContentLength only move the write count, so earlier bytes stay in the array.
 */
package com.mellario.common;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import org.apache.http.entity.AbstractHttpEntity;

/**
 * A growing byte buffer sent as an HTTP entity. Numbers are written big-endian; a field is a
 * record [int key][int length][value].
 */
public final class ByteWriter extends AbstractHttpEntity {
	private byte[] buf = new byte[64];
	private int count;

	private void ensure(int extra) {
		if (count + extra > buf.length) {
			// Grows to at least double the size: with 64 bytes held and 100 more wanted, the array
			// becomes 164.
			buf = Arrays.copyOf(buf, Math.max(buf.length * 2, count + extra));
		}
	}

	public final void put(byte v) {
		ensure(1);
		buf[count++] = v;
	}

	public final void put(char v) {
		put((byte) (v >> 8));
		put((byte) v);
	}

	public final void put(int v) {
		put((char) (v >>> 16));
		put((char) v);
	}

	public final void put(long v) {
		put((int) (v >>> 32));
		put((int) v);
	}

	public final void put(byte[] v) {
		ensure(v.length);
		System.arraycopy(v, 0, buf, count, v.length);
		count += v.length;
	}

	public final void putField(int key, byte v) {
		put(key);
		put(1);
		put(v);
	}

	public final void putField(int key, char v) {
		put(key);
		put(2);
		put(v);
	}

	public final void putField(int key, int v) {
		put(key);
		put(4);
		put(v);
	}

	public final void putField(int key, long v) {
		put(key);
		put(8);
		put(v);
	}

	public final void putField(int key, byte[] v) {
		put(key);
		// The length record is the array's size, so an empty array writes only the eight header
		// bytes.
		put(v.length);
		put(v);
	}

	public final byte[] toByteArray() {
		return Arrays.copyOf(buf, count);
	}

	public final void reset() {
		count = 0;
	}

	/** Sets how many of the written bytes are sent. */
	public final void setContentLength(long length) {
		count = (int) length;
	}

	@Override
	public final long getContentLength() {
		return count;
	}

	@Override
	public final boolean isRepeatable() {
		return true;
	}

	@Override
	public final InputStream getContent() {
		return new ByteArrayInputStream(buf, 0, count);
	}

	@Override
	public final void writeTo(OutputStream out) throws java.io.IOException {
		out.write(buf, 0, count);
		out.flush();
	}

	@Override
	public final boolean isStreaming() {
		return false;
	}
}
