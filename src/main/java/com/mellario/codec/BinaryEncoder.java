/*
 * Turns an annotated object into a ByteWriter in the layout BinaryDecoder reads. List-flagged
 * fields come first as raw fixed-size values in key order, then one record per keyed map field,
 * written with putField. Nested objects and list elements are encoded by recursive calls to
 * encode, and the result becomes the record's payload. An exception on a field is printed and the
 * field is left out of the output.
 */
package com.mellario.codec;

import android.annotation.SuppressLint;

import com.mellario.common.ByteWriter;
import com.mellario.common.CommonUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class BinaryEncoder extends AnnotatedFieldBase {

	/**
	 * mark is the key from the map entry, which equals meta.key(), so the list and nested cases
	 * that write meta.key() use the same key.
	 */
	private void encodeField(int mark, ByteWriter target, Object source, Field f, BinaryField meta) {
		try {
			Class<?> type = f.getType();
			if (type.isPrimitive()) {
				if (type == boolean.class) {
					target.putField(mark, (byte) (f.getBoolean(source) ? 1 : 0));
				} else if (type == byte.class) {
					target.putField(mark, f.getByte(source));
				} else if (type == char.class) {
					target.putField(mark, f.getChar(source));
				} else if (type == short.class) {
					// short is cast to char, the same 2-byte type that char fields write, matching
					// the 2 bytes the decoder reads for short.
					target.putField(mark, (char) f.getShort(source));
				} else if (type == int.class) {
					target.putField(mark, f.getInt(source));
				} else if (type == long.class) {
					target.putField(mark, f.getLong(source));
				}
			} else if (type == byte[].class) {
				byte[] val = (byte[]) f.get(source);
				// A null reference writes no record, so on decode that field keeps whatever value
				// the new object already has.
				if (val != null) {
					target.putField(mark, val);
				}
			} else if (type == String.class) {
				String key = (String) f.get(source);
				if (key != null) {
					target.putField(mark, CommonUtils.toBytes(key));
				}
			} else if (type == ArrayList.class || type == List.class) {
				List<?> vals = (List<?>) f.get(source);
				if (vals != null) {
					// Element records are concatenated into one buffer, which becomes the payload
					// of the list field's own record.
					ByteWriter bw = new ByteWriter();
					for (int i = 0, c = vals.size(); i < c; i++) {
						// Null elements are skipped. Each remaining element goes through a full
						// recursive encode, so its own list-flagged prefix and keyed records stay
						// inside its payload.
						Object vo = vals.get(i);
						if (vo == null) {
							continue;
						}
						ByteWriter bs = encode(vo);
						if (bs == null) {
							continue;
						}
						byte[] bb = bs.toByteArray();
						bs.reset();
						// Each list element is wrapped as its own record keyed by elementKey,
						// and the decoder skips that key when it reads.
						bs.putField(meta.elementKey(), bb);
						bw.put(bs.toByteArray());
					}
					// An empty list, or one with only null elements, still writes the field's
					// record with an empty payload.
					target.putField(meta.key(), bw.toByteArray());
				}
			} else if (type == Byte.class) {
				Byte v = (Byte) f.get(source);
				if (v != null) {
					target.putField(mark, v);
				}
			} else if (type == Character.class) {
				Character v = (Character) f.get(source);
				if (v != null) {
					target.putField(mark, v);
				}
			} else if (type == Short.class) {
				Short v = (Short) f.get(source);
				if (v != null) {
					target.putField(mark, (char) (short) v);
				}
			} else if (type == Integer.class) {
				Integer v = (Integer) f.get(source);
				if (v != null) {
					target.putField(mark, v);
				}
			} else if (type == Long.class) {
				Long v = (Long) f.get(source);
				if (v != null) {
					target.putField(mark, v);
				}
			} else if (type == Boolean.class) {
				Boolean v = (Boolean) f.get(source);
				if (v != null) {
					target.putField(mark, (byte) (v ? 1 : 0));
				}
			} else if (type == Date.class) {
				Date v = (Date) f.get(source);
				if (v != null) {
					target.putField(mark, v.getTime());
				}
			} else {
				// Any other type is encoded recursively as a nested annotated object.
				Object v = f.get(source);
				if (v != null) {
					ByteWriter bw = encode(v);
					if (bw != null) {
						target.putField(meta.key(), bw.toByteArray());
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Indexes the class on first use through the shared static caches, the same lookup that
	 * decodeInto performs.
	 */
	@SuppressLint("UseSparseArrays")
	public final ByteWriter encode(Object source) {
		HashMap<Integer, FieldBinding> fieldMap = null;
		FieldBinding[] fields = null;
		String name = source.getClass().getName();
		if ((fieldMap = fieldMapCache.get(name)) == null) {
			fieldMap = new HashMap<Integer, FieldBinding>();
			fields = indexFields(source, name, fieldMap);
		} else {
			fields = sortedFieldCache.get(name);
		}
		ByteWriter bw = new ByteWriter();
		if (fields != null) {
			for (int i = 0, c = fields.length; i < c; i++) {
				FieldBinding b = fields[i];
				Field f = b.reflectField;
				Class<?> type = f.getType();
				try {
					// Only the fixed-size types that the decoder reads here are written; a null
					// boxed value is written as 0, so later values stay where the decoder reads
					// them.
					if (type.isPrimitive()) {
						if (type == boolean.class) {
							bw.put((byte) (f.getBoolean(source) ? 1 : 0));
						} else if (type == byte.class) {
							bw.put(f.getByte(source));
						} else if (type == char.class) {
							bw.put(f.getChar(source));
						} else if (type == short.class) {
							bw.put((char) f.getShort(source));
						} else if (type == int.class) {
							bw.put(f.getInt(source));
						} else if (type == long.class) {
							bw.put(f.getLong(source));
						}
					} else if (type == Byte.class) {
						Byte v = (Byte) f.get(source);
						bw.put(v != null ? v : (byte) 0);
					} else if (type == Character.class) {
						Character v = (Character) f.get(source);
						bw.put(v != null ? v : (char) 0);
					} else if (type == Short.class) {
						Short v = (Short) f.get(source);
						bw.put((char) (v != null ? v : 0));
					} else if (type == Integer.class) {
						Integer v = (Integer) f.get(source);
						bw.put(v != null ? v : 0);
					} else if (type == Long.class) {
						Long v = (Long) f.get(source);
						bw.put(v != null ? v : 0L);
					} else if (type == Boolean.class) {
						Boolean v = (Boolean) f.get(source);
						bw.put((byte) (v != null && v ? 1 : 0));
					} else if (type == Date.class) {
						// A null Date is written as 0, which the decoder reads back as new Date(0)
						// rather than null.
						Date v = (Date) f.get(source);
						bw.put(v != null ? v.getTime() : 0L);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// fieldMap is a HashMap, so keyed records come out in hash order; the decoder matches them
		// by key and does not rely on their order.
		if (fieldMap != null) {
			Set<Map.Entry<Integer, FieldBinding>> rs = fieldMap.entrySet();
			if (rs != null && rs.size() > 0) {
				for (Map.Entry<Integer, FieldBinding> e : rs) {
					FieldBinding b = e.getValue();
					encodeField(e.getKey(), bw, source, b.reflectField, b.meta);
				}
			}
		}
		return bw;
	}
}
