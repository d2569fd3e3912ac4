/*
 * Keeps resume progress for multi-threaded downloads in appdownlog, one row per app id and thread
 * id, holding the bytes done, total size, storage type and version. saveLog inserts the rows,
 * updateLog rewrites their lengths, getLog rebuilds a ResumeInfo, getDownloadedLength sums the
 * lengths and deleteLog clears them. All methods are static and reopen the shared AppDatabase on
 * demand, so getInstance serves only to record the context and open the database when none is set
 * yet.
 */
package com.mellario.download;

import android.content.Context;
import android.database.Cursor;

import java.util.Map;

final class DownloadLogDao {

    /**
     * 单例.
     */
    private static DownloadLogDao instance = null;

    /**
     * Instantiates a new download log dao.
     *
     */
    private DownloadLogDao() {
        if (AppDatabase.database == null || !AppDatabase.database.isOpen()) {
            AppDatabase.openDatabase();
        }
    }

    /**
     * 单例.
     *
     * @param context
     *            context.
     * @return the single instance of DownloadLogDao
     */
    public static final synchronized DownloadLogDao getInstance(final Context context) {
        // The first non-null context stays; it is shared with ApkInfoDao through AppDatabase.
        if (AppDatabase.context == null) {
            AppDatabase.context = context;
        }
        if (instance == null) {
            instance = new DownloadLogDao();
        }
        return instance;
    }

    /**
     * 获取已下载的长度.
     *
     * @param appId
     *            appId
     * @return 已下载的长度
     */
    public static int getDownloadedLength(final int appId) {
        // Sums every thread's length for the app, e.g. rows of 300 and 200 give 500; returns 0
        // when there are no rows or the database is read-only.
        int downlength = 0;
        if (AppDatabase.database == null || !AppDatabase.database.isOpen()) {
            AppDatabase.openDatabase();
        }

        boolean writable = !AppDatabase.database.isReadOnly();
        writable = writable && AppDatabase.database.isOpen();

        if (writable) {
            Cursor cursor = AppDatabase.database.rawQuery("select downlength"
                    + " from appdownlog where appid=?", new String[] { Integer
                    .toString(appId) });
            while (cursor.moveToNext()) {
                downlength += cursor.getInt(0);
            }
            cursor.close();
        }

        return downlength;
    }

    /**
     *
     * 删除日志.
     *
     * @param appId
     *            appId
     */
    public static void deleteLog(final int appId) {
        if (AppDatabase.database == null || !AppDatabase.database.isOpen()) {
            AppDatabase.openDatabase();
        }

        boolean writable = !AppDatabase.database.isReadOnly();
        writable = writable && AppDatabase.database.isOpen();

        if (writable) {
            // Removes every thread row of the app, so the next getLog returns an empty ResumeInfo.
            AppDatabase.database.execSQL(
                    "delete from appdownlog where appid=?", new Object[] {
                            appId });
        }
    }

    /**
     * 读取断点日志; 没有记录时返回空的 ResumeInfo.
     */
    public static ResumeInfo getLog(final int appId) {
        // With no rows the result stays empty with rowCount 0; unlike the other readers, this one
        // skips the read-only check.
        ResumeInfo info = new ResumeInfo();
        if (AppDatabase.database == null || !AppDatabase.database.isOpen()) {
            AppDatabase.openDatabase();
        }
        Cursor cursor = AppDatabase.database.rawQuery("select threadid,downlength,appsize,downlocation,appversion"
                + " from appdownlog where appid=?", new String[] { Integer.toString(appId) });
        while (cursor.moveToNext()) {
            // For thread 0 with 100 bytes and thread 1 with 250, threadProgress gets both entries,
            // downloadedBytes becomes 350 and rowCount 2; appSize, location and version come from
            // the last row read.
            info.threadProgress.put(cursor.getInt(0), cursor.getInt(1));
            info.downloadedBytes += cursor.getInt(1);
            info.appSize = cursor.getInt(2);
            info.location = cursor.getInt(3);
            info.version = cursor.getString(4);
            info.rowCount++;
        }
        cursor.close();
        return info;
    }

    /**
     * 保存每个线程的断点日志.
     */
    public static void saveLog(final int appId, final Map<Integer, Integer> progress, final int appSize,
            final String version, final StorageType type) {
        if (AppDatabase.database == null || !AppDatabase.database.isOpen()) {
            AppDatabase.openDatabase();
        }
        if (!AppDatabase.database.isReadOnly()) {
            // Rows are only inserted, never replaced, so a thread id saved twice gets two rows.
            for (Map.Entry<Integer, Integer> e : progress.entrySet()) {
                // The storage type is stored as its ordinal, so reordering the StorageType
                // constants changes what saved rows mean.
                AppDatabase.database.execSQL("insert into appdownlog(appid,threadid,downlength,appsize,downlocation,appversion)"
                        + " values (?,?,?,?,?,?)", new Object[] { appId, e.getKey(), e.getValue(), appSize,
                        type.ordinal(), version });
            }
        }
    }

    /**
     * 更新每个线程已下载的长度.
     */
    public static synchronized void updateLog(final int appId, final Map<Integer, Integer> progress, final String version,
            final StorageType type) {
        // Only rows created by saveLog change; a thread id with no row is not recorded. Calls are
        // serialized on the class.
        if (AppDatabase.database == null || !AppDatabase.database.isOpen()) {
            AppDatabase.openDatabase();
        }
        if (!AppDatabase.database.isReadOnly()) {
            for (Map.Entry<Integer, Integer> e : progress.entrySet()) {
                AppDatabase.database.execSQL("update appdownlog set downlength=?,downlocation=?,appversion=?"
                        + " where appid=? and threadid=?", new Object[] { e.getValue(), type.ordinal(), version,
                        appId, e.getKey() });
            }
        }
    }
}
