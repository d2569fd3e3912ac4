/*
 * Decoded page of a list response: error code and message, session id, page number and page total,
 * count, server time, timestamp and a list of TaggedItem entries. appInfos carries no BinaryField
 * key, unlike the other fields.
 */
package com.fenneza.appstore.protocol.message;

import com.mellario.codec.BinaryField;
import com.mellario.download2.DownloadTask;

import java.util.List;

/**
 * App列表组件.
 */
public final class AppListResponse {
    @BinaryField(key = 2000)
    public int errorCode;
    @BinaryField(key = 2013)
    public String errorMessage;
    @BinaryField(key = 2002)
    public String sessionId;
    @BinaryField(key = 2004)
    public int pageNo;
    @BinaryField(key = 1605)
    public int totalPages;
    @BinaryField(key = 2006)
    public int count;
    @BinaryField(key = 2017)
    public String serverTime;
    @BinaryField(key = 2018)
    public long timestamp;
    @BinaryField(key = 2505)
    public List<TaggedItem> items;
    
    public List<DownloadTask> appInfos;
}
