/*
 * Shared static database state for the download package: the context, the one SQLiteDatabase used
 * by the DAOs, and the dbCreated flag that DatabaseHelper.onCreate sets and ApkInfoDao.initialize
 * clears.
 */
package com.mellario.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * 数据库管理.
 */
public final class AppDatabase {

    /**
     * app是否包含系统app.
     */
    public static boolean includeSystemApps = false;

    /**
     * context.
     */
    static Context context;

    /**
     * 数据库对象.
     */
    static SQLiteDatabase database;

    /**
     * db是否创建.
     */
    static boolean dbCreated = false;

    /**
     * 打开数据库.
     */
    static synchronized void openDatabase() {
        if (database == null || !database.isOpen()) {
            DatabaseHelper dbHelper = new DatabaseHelper(context);
            try {
                // If the first open fails, the database file is deleted and opened once more; a
                // second failure propagates to the caller.
                dbHelper.getWritableDatabase();
            } catch (Exception e) {
                context.deleteDatabase(context.getPackageName() + ".db");
                dbHelper = new DatabaseHelper(context);
            }
            database = dbHelper.getWritableDatabase();
        }
    }
}
