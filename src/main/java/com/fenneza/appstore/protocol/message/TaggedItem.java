package com.fenneza.appstore.protocol.message;

import com.mellario.codec.BinaryField;
import com.mellario.download2.DownloadItem;

/**
 * Download item whose URL always comes from the extra2 field.
 */
public final class TaggedItem extends DownloadItem {
    @BinaryField(key = 2506)
    public String extra2;
    
    /**
     * Copies extra2 into the URL first, so the decoded URL never reflects a URL set earlier.
     */
    @Override
    public final String getDecodedUrl() {
        setUrl(extra2);
        
        return super.getDecodedUrl();
    }
    
    /**
     * Same override as above: a null extra2 replaces any URL set through setUrl.
     */
    @Override
    public final String getUrl() {
        setUrl(extra2);
        
        return super.getUrl();
    }
}
