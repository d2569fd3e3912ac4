/*
 * ResourceItem subtype that adds an index, title, author, version and image URL, each under its
 * own binary key.
 */
package com.fenneza.appstore.protocol.message;

import com.mellario.codec.BinaryField;

public class DetailItem extends ResourceItem {
    @BinaryField(key = 1500)
    public int index;
    @BinaryField(key = 1504)
    public String title;
    @BinaryField(key = 1598)
    public String author;
    @BinaryField(key = 1600)
    public String version;
    /**
     * Uses key 2506, the same key as TaggedItem.imageUrl.
     */
    @BinaryField(key = 2506)
    public String imageUrl;
}
