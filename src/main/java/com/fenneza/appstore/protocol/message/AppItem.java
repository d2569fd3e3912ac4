/*
 * Holds one decoded app entry and turns it into a DownloadTask. toAppInfo resolves the task
 * through ItemRegistry by package name and version code. It then copies only the server values
 * that are present onto that task and onto its CachedAppRecord listener. Because that record is
 * the task's listener, these values are what the record writes to the file cache on the task's
 * next update. The constructor sets the inherited type to 1.
 */
package com.fenneza.appstore.protocol.message;

import android.text.TextUtils;

import com.fenneza.appstore.cache.CachedAppRecord;
import com.mellario.codec.BinaryField;
import com.mellario.cache.ItemRegistry;
import com.mellario.download2.DownloadTask;

/**
 * 每一个App在解析之后的信息
 */
public class AppItem extends ResourceItem {
    @BinaryField(key = 1)
    public int kind;
    @BinaryField(key = 2000)
    public int appId;
    @BinaryField(key = 2003)
    public String packageName;
    @BinaryField(key = 1533)
    public int categoryId;
    @BinaryField(key = 1539)
    public String categoryName;
    @BinaryField(key = 2013)
    public String appName;
    @BinaryField(key = 2022)
    public String screenshotUrl;
    @BinaryField(key = 2039)
    public String summary;
    @BinaryField(key = 2040)
    public String description;
    @BinaryField(key = 1605)
    public int versionNumber;
    @BinaryField(key = 2002)
    public String versionName;  
    @BinaryField(key = 2001)
    public int versionCode;    
    @BinaryField(key = 2004)
    public int fileSize;
    @BinaryField(key = 2006)
    public int rating;
    @BinaryField(key = 1601)
    public String developer;
    @BinaryField(key = 2033)
    public int downloadCount;

    @BinaryField(key = 2008)
    public int status2;

    public AppItem() {
        type = 1;
    }

    /**
     * 转换为下载任务，并补全其缓存记录.
     */
    public static DownloadTask toAppInfo(AppItem appItem) {
        DownloadTask task = new DownloadTask();
        
        task.name = appItem.packageName;
        task.versionCode = appItem.versionCode;
        
        ItemRegistry.getInstance();
        // resolve may return a different task instance, and every write below goes to the returned
        // one.
        task = ItemRegistry.resolve(task);
        
        // Expects any listener already attached to be a CachedAppRecord. When there is none, a new
        // record is attached so the fields below have somewhere to go.
        CachedAppRecord appRecord = (CachedAppRecord) task.getListener();
        if (appRecord == null) {
            appRecord = new CachedAppRecord();
            task.setListener(appRecord);
        }
        
        // The positive and non-empty checks from here on leave the resolved task's existing values
        // in place when the item lacks them. For example, an appId of 0 keeps whatever appId the
        // task already had.
        if (appItem.appId > 0) {
            task.appId = appItem.appId;
        }
        
        if (appItem.fileSize > 0) {
            task.fileSize = appItem.fileSize;
        }
        
        task.autoStart = true;
        
        if (!TextUtils.isEmpty(appItem.categoryName)) {
            task.shortLink = appItem.categoryName;
        }
        
        if (!TextUtils.isEmpty(appItem.appName)) {
            task.appName = appItem.appName;
        }
        
        if (!TextUtils.isEmpty(appItem.versionName)) {
            task.version = appItem.versionName;
        }
        
        if (!TextUtils.isEmpty(appItem.getUrl())) {
            task.setUrl(appItem.getUrl());
        }
        
        // versionCode was set before resolve. It is set again on the resolved task only when
        // positive.
        if (appItem.versionCode > 0) {
            task.versionCode = appItem.versionCode;
        }
        
        // Always overwritten, zero included: the download count is stored in errorCode.
        task.errorCode = appItem.downloadCount;
        
        if (appItem.rating > 0) {
            task.sequence = appItem.rating;
        }
        
        if (appItem.status2 > 0) {
            // Keeps only the low byte, for example 300 becomes 300 - 256 = 44.
            task.mode = (byte) appItem.status2;
        }
        
        // Only runs when the screenshot URL is empty, so extra can only be set to null or "".
        if (TextUtils.isEmpty(appItem.screenshotUrl)) {
            task.extra = appItem.screenshotUrl;
        }
        
        // categoryId and versionNumber are copied without a check, so a 0 from the server replaces
        // the stored value.
        appRecord.categoryId = appItem.categoryId;
        
        if (!TextUtils.isEmpty(appItem.developer)) {
            appRecord.developer = appItem.developer;
        }
        
        appRecord.versionNumber = appItem.versionNumber;
        
        if (!TextUtils.isEmpty(appItem.summary)) {
            appRecord.summary = appItem.summary;
        }
        
        if (!TextUtils.isEmpty(appItem.description)) {
            appRecord.description = appItem.description;
        }
        
        // Copies the inherited label2 into the record's origin.
        if (!TextUtils.isEmpty(appItem.label2)) {
            appRecord.origin = appItem.label2;
        }
        
        return task;
    }
}
