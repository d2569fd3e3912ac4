/*
 * Builds and caches, per class name, the reflection index that the encoder and decoder share.
 * Keyed fields go in a key-to-binding map, and list-flagged fields go in an array sorted by key.
 */
package com.mellario.codec;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnnotatedFieldBase {
	protected static final Map<String, HashMap<Integer, FieldBinding>> fieldMapCache = new HashMap<String, HashMap<Integer, FieldBinding>>();
	protected static final Map<String, FieldBinding[]> sortedFieldCache = new HashMap<String, FieldBinding[]>();

	/**
	 * Recurses into superclasses first, so a subclass field that reuses a key replaces the
	 * parent's map entry.
	 */
	private void collectFields(Class<?> clazz, HashMap<Integer, FieldBinding> fieldMap, List<FieldBinding> fieldList) {
		if (clazz.getSuperclass() != null) {
			collectFields(clazz.getSuperclass(), fieldMap, fieldList);
		}
		final Field[] declaredFields = clazz.getDeclaredFields();
		for (Field f : declaredFields) {
			f.setAccessible(true);
			BinaryField meta = f.getAnnotation(BinaryField.class);
			if (meta == null) {
				continue;
			}

			FieldBinding binding = new FieldBinding(meta.key(), f, meta);
			if (meta.list()) {
				fieldList.add(binding);
			} else {
				fieldMap.put(meta.key(), binding);
			}
		}
	}

	/**
	 * Returns null, and caches no array, when the class has no list-flagged fields. The map is
	 * cached in every case, and callers take a cached map as the sign that the class is already
	 * indexed.
	 */
	protected final FieldBinding[] indexFields(Object obj, String key, HashMap<Integer, FieldBinding> fieldMap) {
		List<FieldBinding> fields = new ArrayList<FieldBinding>();
		FieldBinding[] result = null;
		collectFields(obj.getClass(), fieldMap, fields);
		if (fields.size() > 0) {
			result = new FieldBinding[fields.size()];
			fields.toArray(result);
			Arrays.sort(result, FieldBinding.ORDER_COMPARATOR);
			sortedFieldCache.put(key, result);
		}
		fieldMapCache.put(key, fieldMap);
		return result;
	}
}
