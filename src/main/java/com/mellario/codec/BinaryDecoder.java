/*
 * Fills an existing object from bytes in two phases. First the list-flagged fields are read back
 * to back in key order, with no key or length. Then come tagged records, each a 4-byte key, a
 * 4-byte length and a payload, and each is dispatched by key to its field. decodeField converts
 * one value by the field's declared type and recurses into decodeInto for nested objects and list
 * elements. A failing field is logged and returns 0 rather than aborting the decode.
 */
package com.mellario.codec;

import android.annotation.SuppressLint;

import com.mellario.common.ByteUtils;
import com.mellario.common.CommonUtils;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class BinaryDecoder extends AnnotatedFieldBase {

	// 只有定长类型返回占用的字节数，其余情况返回0
	@SuppressWarnings("deprecation")
	private int decodeField(int mark, byte[] source, int length, Object target, Field f) {
		// length is used only by the byte array, String, list and nested cases. The fixed-size
		// cases read from mark alone, which is why the prefix loop can pass 0.
		int dataLen = 0;
		try {
			Class<?> type = f.getType();
			if (type.isPrimitive()) {
				if (type == boolean.class) {
					dataLen = 1;
					f.set(target, source[mark] == 0 ? false : true);
				} else if (type == byte.class) {
					dataLen = 1;
					f.set(target, source[mark]);
				} else if (type == char.class) {
					dataLen = 2;
					f.set(target, ByteUtils.readChar(source, mark));
				} else if (type == short.class) {
					dataLen = 2;
					f.set(target, ByteUtils.readShort(source, mark));
				} else if (type == int.class) {
					dataLen = 4;
					f.set(target, ByteUtils.readInt(source, mark));
				} else if (type == long.class) {
					dataLen = 8;
					f.set(target, ByteUtils.readLong(source, mark));
				}
			} else if (type == Byte[].class || type == byte[].class) {
				byte[] val = new byte[length];
				System.arraycopy(source, mark, val, 0, length);
				f.set(target, val);
			} else if (type == String.class) {
				f.set(target, ByteUtils.readString(source, mark, length));
			} else if (type == ArrayList.class || type == List.class) {
				// The payload is a run of element records, each decoded into a new instance of the
				// list's type argument. Decoded elements are appended to any list already in the
				// field.
				int end = mark + length;
				ParameterizedType listType = (ParameterizedType) f.getGenericType();
				Class<?> retClass = (Class<?>) listType.getActualTypeArguments()[0];
				ArrayList vals = (ArrayList) f.get(target);
				if (vals == null) {
					vals = new ArrayList();
					f.set(target, vals);
				}
				while (mark < end) {
					if (end - mark < 8) {
						break;
					}
					// 跳过元素key，读取元素长度
					int len = ByteUtils.readInt(source, mark += 4);
					// The read above already moved mark past the element key to the length, and
					// this step moves past the length. With mark at 100, the length is read at 104
					// and the payload starts at 108.
					mark = mark + 4;
					if (len < 0 || len > end - mark) {
						break;
					}
					Object o = retClass.newInstance();
					decodeInto(source, mark, mark + len, o);
					mark = mark + len;
					vals.add(o);
				}
			} else if (type == Date.class) {
				dataLen = 8;
				f.set(target, new Date(ByteUtils.readLong(source, mark)));
			} else if (type == Boolean.class) {
				dataLen = 1;
				f.set(target, source[mark] == 0 ? false : true);
			} else if (type == Byte.class) {
				dataLen = 1;
				f.set(target, source[mark]);
			} else if (type == Character.class) {
				dataLen = 2;
				f.set(target, ByteUtils.readChar(source, mark));
			} else if (type == Short.class) {
				dataLen = 2;
				f.set(target, ByteUtils.readShort(source, mark));
			} else if (type == Integer.class) {
				dataLen = 4;
				f.set(target, ByteUtils.readInt(source, mark));
			} else if (type == Long.class) {
				dataLen = 8;
				f.set(target, ByteUtils.readLong(source, mark));
			} else {
				// Any other type is treated as a nested annotated object, reusing an existing
				// instance if there is one. The position that decodeInto returns is discarded
				// because the caller advances by length.
				Object v = f.get(target);
				if (v == null) {
					v = f.getType().newInstance();
				}
				mark = decodeInto(source, mark, mark + length, v);
				f.set(target, v);
			}
		} catch (Exception e) {
			e.printStackTrace();
			CommonUtils.logError("Field:" + f.getName() + " setValue Failure");
			dataLen = 0;
		}
		return dataLen;
	}

	/**
	 * A cached map means the class is already indexed, so a null array then only means it has no
	 * list-flagged fields.
	 */
	@SuppressLint("UseSparseArrays")
	final int decodeInto(byte[] source, int mark, int end, Object target) {
		HashMap<Integer, FieldBinding> fieldMap = null;
		FieldBinding[] fields = null;
		String name = target.getClass().getName();
		if ((fieldMap = fieldMapCache.get(name)) == null) {
			fieldMap = new HashMap<Integer, FieldBinding>();
			fields = indexFields(target, name, fieldMap);
		} else {
			fields = sortedFieldCache.get(name);
		}
		if (fields != null) {
			for (int i = 0, c = fields.length; i < c; i++) {
				FieldBinding b = fields[i];
				// Only fixed-size types move mark here; other types in this prefix return 0 and
				// leave the position where it was.
				mark += decodeField(mark, source, 0, target, b.reflectField);
			}
		}
		if (end > source.length) {
			end = source.length;
		}
		while (mark < end) {
			if (end - mark < 8) {
				break;
			}
			int key = ByteUtils.readInt(source, mark);
			mark += 4;
			int len = ByteUtils.readInt(source, mark);
			mark += 4;
			// A negative or overlong length ends the loop instead of reading past end, and unknown
			// keys are skipped by their length.
			if (len < 0 || len > end - mark) {
				break;
			}
			FieldBinding bs = fieldMap.get(key);
			if (bs == null || bs.reflectField == null) {
				mark += len;
				continue;
			}
			decodeField(mark, source, len, target, bs.reflectField);
			mark += len;
		}
		return mark;
	}
}
