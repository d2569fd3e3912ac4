/*
 * Base download item for decoded resources, adding a byte type and label2. AppItem sets type to 1.
 */
package com.fenneza.appstore.protocol.message;

import com.mellario.codec.BinaryField;
import com.mellario.download2.DownloadItem;

public class ResourceItem extends DownloadItem {
    @BinaryField(key = 1507)
    public byte type;
    /**
     * 来源名称
     */
    @BinaryField(key = 2600)
    public String label2;
}
