package com.mellario.codec;

public final class TypedDecoder<T> extends BinaryDecoder {
	public final T decode(byte[] source, int offset, int end, Class<T> targetClass) throws IllegalAccessException,
			InstantiationException {
		T o = targetClass.newInstance();
		// end is an absolute position, so callers must give offset plus byte
		// count.
		decodeInto(source, offset, end, o);
		return o;
	}
}
