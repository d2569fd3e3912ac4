/*
 * Creates the version-4 SQLite schema in a file named after the package plus ".db": appdownlog
 * keeps per-thread resume progress and apk_info keeps app records. An upgrade from an older
 * version drops both tables and recreates them, discarding stored progress and records.
 */
package com.mellario.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * DB操作协助类.
 *
 */
final class DatabaseHelper extends SQLiteOpenHelper {

    /**
     *
     * Instantiates a new database helper.
     *
     */
    DatabaseHelper(final Context context) {
        super(context, context.getPackageName() + ".db", null, 4);
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {

        try {
            // downlocation holds a StorageType ordinal; no constraint keeps appid and threadid
            // unique.
            db.execSQL("CREATE TABLE IF NOT EXISTS appdownlog (id integer primary key autoincrement,"
                    + "appid INTEGER,threadid INTEGER," + " downlength INTEGER ,appsize INTEGER ,"
                    + "downlocation INTEGER ,appversion varchar(100) )");

            // state and versionCode are text columns; the DAOs bind them as strings, so they are
            // stored and compared as text.
            db.execSQL("CREATE TABLE IF NOT EXISTS apk_info("
                    + "id integer primary key autoincrement,aid INTEGER , packageName varchar(200) , "
                    + "appLable varchar(100), fileSize INTEGER , versionName varchar(100), state varchar(100), "
                    + "stars INTEGER ,path varchar(100),downloadurl varchar(100),icon_url varchar(100),"
                    + "appsource INTEGER , versionCode varchar(100))");
            // Tells ApkInfoDao.initialize to import the installed apps into the new table.
            AppDatabase.dbCreated = true;
        } catch (Exception e) {
            e.printStackTrace();
            throw e; // the version is not committed, so the next open creates the tables again
        }
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion,
            final int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS apk_info");
        db.execSQL("DROP TABLE IF EXISTS appdownlog");
        onCreate(db);
    }

}
