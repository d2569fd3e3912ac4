/*
 * Stand-in for the store server that can't be had: the stub's own writer and reader of the store's
 * binary records [int key][int length][value] (big-endian, strings UTF-8, a list's elements each a
 * record of key 600). It shares no code with the client's codec, so a fault there shows.
 */
package stub;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Wire {
	static final Charset UTF8 = Charset.forName("UTF-8");
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();

	/** The 12-byte answer header: itself a record [1][4][status]. */
	static Wire header(int status) {
		return new Wire().num(1, status);
	}

	Wire raw(byte[] b) {
		out.write(b, 0, b.length);
		return this;
	}

	Wire int4(int v) {
		out.write(v >>> 24);
		out.write(v >>> 16);
		out.write(v >>> 8);
		out.write(v);
		return this;
	}

	Wire rec(int key, byte[] value) {
		return int4(key).int4(value.length).raw(value);
	}

	Wire num(int key, int v) {
		return rec(key, new Wire().int4(v).bytes());
	}

	Wire b(int key, int v) {
		return rec(key, new byte[] { (byte) v });
	}

	Wire lng(int key, long v) {
		return rec(key, new Wire().int4((int) (v >>> 32)).int4((int) v).bytes());
	}

	Wire str(int key, String s) {
		return s == null ? this : rec(key, s.getBytes(UTF8));
	}

	Wire list(int key, List<Wire> elements) {
		Wire w = new Wire();
		for (Wire e : elements) {
			w.rec(600, e.bytes());
		}
		return rec(key, w.bytes());
	}

	byte[] bytes() {
		return out.toByteArray();
	}

	/** Records of b by key (a later one wins); a truncated record ends the read. */
	static Map<Integer, byte[]> parse(byte[] b) {
		Map<Integer, byte[]> m = new HashMap<Integer, byte[]>();
		for (byte[][] r : records(b)) {
			m.put(readInt(r[0], 0), r[1]);
		}
		return m;
	}

	/** The elements of a list value, each parsed by key. */
	static List<Map<Integer, byte[]>> parseList(byte[] b) {
		List<Map<Integer, byte[]>> l = new ArrayList<Map<Integer, byte[]>>();
		for (byte[][] r : records(b)) {
			l.add(parse(r[1]));
		}
		return l;
	}

	private static List<byte[][]> records(byte[] b) {
		List<byte[][]> l = new ArrayList<byte[][]>();
		int p = 0;
		while (b != null && b.length - p >= 8) {
			int len = readInt(b, p + 4);
			if (len < 0 || len > b.length - p - 8) {
				break;
			}
			byte[] v = new byte[len];
			System.arraycopy(b, p + 8, v, 0, len);
			l.add(new byte[][] { new byte[] { b[p], b[p + 1], b[p + 2], b[p + 3] }, v });
			p += 8 + len;
		}
		return l;
	}

	static int readInt(byte[] b, int p) {
		return (b[p] & 0xff) << 24 | (b[p + 1] & 0xff) << 16 | (b[p + 2] & 0xff) << 8 | (b[p + 3] & 0xff);
	}

	/** A number record of 1, 2, 4 or 8 bytes, or def when absent. */
	static int num(Map<Integer, byte[]> m, int key, int def) {
		byte[] v = m.get(key);
		if (v == null || v.length == 0) {
			return def;
		}
		if (v.length >= 8) {
			return readInt(v, 4);
		}
		if (v.length >= 4) {
			return readInt(v, 0);
		}
		return v.length == 2 ? (short) ((v[0] & 0xff) << 8 | (v[1] & 0xff)) : v[0];
	}

	static String str(Map<Integer, byte[]> m, int key) {
		byte[] v = m.get(key);
		return v == null ? null : new String(v, UTF8);
	}
}
