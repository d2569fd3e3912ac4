/*
 * Orders bindings by ascending key, which is the positional read and write order.
 */
package com.mellario.codec;

import java.util.Comparator;

final class OrderComparator implements Comparator {
	public final int compare(Object c1, Object c2) {
		FieldBinding f1 = (FieldBinding) c1;
		FieldBinding f2 = (FieldBinding) c2;
		return f1.fieldId - f2.fieldId;
	}
}
