/*
 * Marks a field for binary encoding, giving its key and whether it is read by position instead of
 * by key.
 */
package com.mellario.codec;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface BinaryField {

	/**
	 * 字段key
	 */
	int key(); 

	/**
	 * 为true时不写key，按key排序后依次读写
	 */
	boolean list() default false;

	/**
	 * 列表元素编码时使用的key
	 */
	int elementKey() default 600;
}
