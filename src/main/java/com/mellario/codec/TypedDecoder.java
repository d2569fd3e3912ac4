package com.mellario.codec;

public final class TypedDecoder<T> extends BinaryDecoder {
	public final T decode(byte[] source, int offset, int length, Class<T> targetClass) throws IllegalAccessException,
			InstantiationException {
		T o = targetClass.newInstance();
		// length is passed as the absolute end position, so callers must give offset plus byte
		// count.
		decodeInto(source, offset, length, o);
		return o;
	}
}
