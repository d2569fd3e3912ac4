/*
 * Pairs an annotated field with its annotation and key; the key sets the order of list-flagged
 * fields.
 */
package com.mellario.codec;

import java.lang.reflect.Field;
import java.util.Comparator;

final class FieldBinding {

	static final Comparator<FieldBinding> ORDER_COMPARATOR = new OrderComparator();
	int fieldId;
	Field reflectField;
	BinaryField meta;

	public FieldBinding(int key, Field reflectField, BinaryField meta) {
		this.fieldId = key;
		this.reflectField = reflectField;
		this.meta = meta;
	}
}
