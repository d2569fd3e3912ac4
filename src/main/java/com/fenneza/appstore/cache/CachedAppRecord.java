/*
 * Keeps per-app metadata (category, developer, version number, summary, description, origin and a
 * state flag) and saves it to the file cache whenever its download task reports an update.
 * AppItem.toAppInfo attaches an instance as the task's listener and fills it, so every later
 * onTaskUpdated call writes the latest field values. The stored bytes come from BinaryEncoder,
 * which reads the BinaryField keys below, and they are filed under the key from buildKey.
 */
package com.fenneza.appstore.cache;

import com.mellario.MP_Application;
import com.mellario.codec.BinaryEncoder;
import com.mellario.codec.BinaryField;
import com.mellario.cache.FileCache;
import com.mellario.download2.DownloadTask;
import com.mellario.download2.TaskCallback;

import java.io.Serializable;

public class CachedAppRecord implements TaskCallback, Serializable {
    @BinaryField(key = -100)
    public int categoryId;
    @BinaryField(key = -101)
    public String developer;
    @BinaryField(key = -102)
    public int versionNumber;
    @BinaryField(key = -103)
    public String summary;
    @BinaryField(key = -104)
    public String description;
    @BinaryField(key = -105)
    public String origin;   
    
    @BinaryField(key = -106)
    public int state = -3;
    
    /**
     * Builds the key as "ex_" + name + "_" + versionCode, for example "ex_com.a" + 12 gives
     * "ex_com.a_12". The separator keeps pairs such as "com.a" + 12 and "com.a1" + 2 apart.
     */
    public static String buildKey(final DownloadTask task) {
        StringBuilder cacheKey = new StringBuilder("ex");
        cacheKey.append('_')
                .append(task.name)
                .append('_')
                .append(task.versionCode);
        return cacheKey.toString();
    }
    
    @Override
    public final void onTaskUpdated(final DownloadTask task) {
        // The cache is looked up from the application context on each update. The record is
        // encoded and put under the task's key, and then that same key is committed, so nothing is
        // committed before the put.
        FileCache cache = FileCache.getInstance(MP_Application.context);
        String cacheKey = buildKey(task);
        cache.put(cacheKey,
                new BinaryEncoder().encode(this).toByteArray(), null);
        cache.commit(cacheKey);
    }
}
