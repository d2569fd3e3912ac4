/*
 * Decoded category entry: code, label, size and a one-byte flag, each under its own key.
 */
package com.fenneza.appstore.protocol.message;

import com.mellario.codec.BinaryField;

public final class CategoryInfo {
    @BinaryField(key = 1500)
    public int code;
    @BinaryField(key = 1501)
    public String label;
    @BinaryField(key = 1509)
    public int size;
    @BinaryField(key = 1547)
    public byte flag;
}
