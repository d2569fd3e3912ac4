package com.mellario.download;

import android.content.Context;
import android.database.Cursor;

/**
 * Reads and clears per-thread download progress held in the appdownlog table.
 */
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
        // As in ApkInfoDao, the first context stored in AppDatabase wins.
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
                // One row per download thread; the result is the sum of their lengths. If no rows
                // exist or the database is read-only, it returns 0.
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
            AppDatabase.database.execSQL(
                    "delete from appdownlog where appid=?", new Object[] {
                            appId });
        }
    }
}
