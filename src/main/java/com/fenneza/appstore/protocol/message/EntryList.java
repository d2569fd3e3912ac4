/*
 * Decoded wrapper for a list of CategoryInfo entries, under key 1505.
 */
package com.fenneza.appstore.protocol.message;

import com.mellario.codec.BinaryField;

import java.util.List;

public final class EntryList {
    @BinaryField(key = 1505)
    public List<CategoryInfo> entries;
}
