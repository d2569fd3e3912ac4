package com.fenneza.appstore.protocol.message;

import com.mellario.codec.BinaryField;
import com.mellario.download2.DownloadItem;

/**
 * Download item whose URL always comes from the imageUrl field.
 */
public final class TaggedItem extends DownloadItem {
    @BinaryField(key = 2506)
    public String imageUrl;
    
    /**
     * Copies imageUrl into the URL first, so the decoded URL never reflects a URL set earlier.
     */
    @Override
    public final String getDecodedUrl() {
        setUrl(imageUrl);
        
        return super.getDecodedUrl();
    }
    
    /**
     * Same override as above: a null imageUrl replaces any URL set through setUrl.
     */
    @Override
    public final String getUrl() {
        setUrl(imageUrl);
        
        return super.getUrl();
    }
}
