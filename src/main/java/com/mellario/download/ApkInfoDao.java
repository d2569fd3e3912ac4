/*
 * Persists app and download records in the apk_info table of the shared AppDatabase and rebuilds
 * the in-memory task registries from it. initialize is the entry point: on a first run it imports
 * each installed package as a state-6 record. Otherwise it loads every row, sends download records
 * to TaskRegistry and installed-app records to MemoryTaskRegistry, then reconciles them with the
 * packages now installed. save, update, removePackage and delete change single records, reopening
 * the database on demand and writing only when it is not read-only. Records are keyed by package
 * name, version name and version code, with an empty version name stored as "1.0" throughout.
 * AppDatabase.context must be set first, which getInstance does.
 */
package com.mellario.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.text.TextUtils;

import com.mellario.MP_Application;
import com.mellario.download2.DownloadTask;
import com.mellario.download2.MemoryTaskRegistry;
import com.mellario.download2.TaskRegistry;
import com.mellario.cache.ItemRegistry;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 保存AppInfo,记录下载进度.
 */
public final class ApkInfoDao {

    /**
     * 单例.
     */
    private static ApkInfoDao instance = null;

    /**
     *
     * Instantiates a new apk info dao.
     */
    private ApkInfoDao() {

        // Only opens the database; all the work is in the static methods, which also reopen it on
        // demand.
        if (AppDatabase.database == null || !AppDatabase.database.isOpen()) {
            AppDatabase.openDatabase();
        }

    }

    /**
     * 单例.
     *
     * @param context
     *            的context
     * @return the single instance of ApkInfoDao
     */
    public static final synchronized ApkInfoDao getInstance(final Context context) {
        // The first non-null context is kept for the process; later calls with another context do
        // not replace it.
        if (AppDatabase.context == null) {
            AppDatabase.context = context;
        }
        if (instance == null) {
            instance = new ApkInfoDao();
        }
        return instance;
    }

    /**
     * 查询apk记录.
     *
     * @param pkg
     *            包名
     * @param version
     *            版本
     * @param vcode
     *            VCODE
     * @return DownloadTask对象
     */
    private static DownloadTask queryApk(final String pkg, final String version,
            final int vcode) {
        DownloadTask target = null;
        Cursor cursor = null;

        try {
            String realVersion = version;
            // The same "1.0" fallback is used by insert, updateRow and delete, so a task with an
            // empty version name still finds its row.
            if (TextUtils.isEmpty(version)) {
                realVersion = "1.0";
            }

            cursor = AppDatabase.database.rawQuery("select aid,appLable,fileSize,state,stars,path,downloadurl,appsource,icon_url"
                    + " from apk_info where packageName = ? and versionName = ?"
                    + " and versionCode = ?", new String[] { pkg, realVersion,
                    Integer.toString(vcode) });

            // Returns null when no row matches; if several rows share the key, the values of the
            // last row read win.
            while (cursor != null && cursor.moveToNext()) {
                if (target == null) {
                    target = new DownloadTask();
                    target.name = pkg;
                    target.version = realVersion;
                    target.versionCode = vcode;
                }

                target.appId = cursor.getInt(0);
                target.appName = cursor.getString(1);
                target.fileSize = cursor.getInt(2);
                target.setState(cursor.getInt(3));
                target.stars = (byte) cursor.getInt(4);
                // The path column is read into extra, downloadurl into shortLink and icon_url
                // through setUrl; insert and updateRow write them back the same way.
                target.extra = cursor.getString(5);
                target.shortLink = cursor.getString(6);
                target.appSource = cursor.getInt(7);
                target.setUrl(cursor.getString(8));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return target;
    }

    /**
     * 同步在安装的app.
     *
     * @param context
     *            context
     * @param registry
     *            registry
     */
    private static void syncInstalledApps(final Context context,
            final MemoryTaskRegistry registry) {
        // Reconciles the registry and table with the packages now installed. It adds a state-6
        // record for each included package not yet known by name, then removes every registry task
        // whose package is not in the included set.
        PackageManager pm = context.getPackageManager();
        String ownPkg = context.getPackageName();
        List<PackageInfo> pkgs = pm.getInstalledPackages(0);
        Map<String, PackageInfo> ipkgs = new HashMap<String, PackageInfo>();

        for (PackageInfo pkg : pkgs) {
            String name = pkg.packageName;
            // With includeSystemApps false, packages flagged FLAG_SYSTEM are skipped; the app's
            // own package is always skipped.
            boolean included = (AppDatabase.includeSystemApps ? true
                    : ((pkg.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0));

            if (included && !ownPkg.equals(name)) {
                ipkgs.put(name, pkg);

                // Packages already present in tasksByName keep their existing record and state.
                if (!MemoryTaskRegistry.tasksByName.containsKey(name)) {
                    DownloadTask task = new DownloadTask();
                    File apkFile = new File(pkg.applicationInfo.sourceDir);
                    // File.length yields 0 when the APK cannot be read, and the size check below
                    // then skips the package.
                    task.fileSize = (int) apkFile.length();

                    if (task.fileSize > 0) {
                        // appId -1 and state 6 mark a record for an installed app rather than a
                        // download; initialize and deleteByPackage rely on these values.
                        task.appId = -1;
                        task.appName = pkg.applicationInfo.loadLabel(pm).toString();
                        task.version = pkg.versionName;
                        task.versionCode = pkg.versionCode;
                        task.name = pkg.packageName;
                        task.setState(6);

                        registry.addTaskAndNotify(task, false);
                        insert(task);
                    }
                }
            }
        }

        MemoryTaskRegistry mr = MemoryTaskRegistry.getInstance();
        List<DownloadTask> tasks = mr.getTasks();
        List<String> uninstalledApps = new ArrayList<String>();

        // Any task whose package is absent from the included set is dropped, which also covers
        // excluded system packages and the app's own package.
        for (DownloadTask t : tasks) {
            String pname = t.name;
            if (!ipkgs.containsKey(pname)) {
                uninstalledApps.add(pname);
            }
        }

        for (String desc : uninstalledApps) {
            registry.removeByName(desc);
            // In the table, only the package's state-6 rows are deleted; its download rows stay.
            deleteByPackage(desc);
        }
    }

    /**
     * 保存task.
     *
     * @param task
     *            task
     */
    public static void save(final DownloadTask task) {

        // Saves the task as an upsert: inside one transaction, queryApk checks whether a row with
        // the same key exists, and then updateRow or insert runs.
        if (AppDatabase.database == null || !AppDatabase.database.isOpen()) {
            AppDatabase.openDatabase();
        }

        boolean writable = !AppDatabase.database.isReadOnly();
        writable = writable && AppDatabase.database.isOpen();

        if (writable) {
            AppDatabase.database.beginTransaction();
            try {
                DownloadTask old = queryApk(task.name, task.version, task.versionCode);
                if (old != null) {
                    updateRow(task);
                } else {
                    insert(task);
                }
                AppDatabase.database.setTransactionSuccessful();
            } finally {
                AppDatabase.database.endTransaction();
            }
        }
    }

    /**
     * 移除app.
     *
     * @param packageName
     *            包名
     *
     */
    public static void removePackage(final String packageName) {
        // Removes only the installed-app (state 6) rows of the package, inside a transaction.
        if (AppDatabase.database == null || !AppDatabase.database.isOpen()) {
            AppDatabase.openDatabase();
        }

        boolean writable = !AppDatabase.database.isReadOnly();
        writable = writable && AppDatabase.database.isOpen();

        if (writable) {
            AppDatabase.database.beginTransaction();
            try {
                deleteByPackage(packageName);
                AppDatabase.database.setTransactionSuccessful();
            } finally {
                AppDatabase.database.endTransaction();
            }
        }
    }

    /**
     * 初始化.
     *
     * @return true, if successful
     */
    public static boolean initialize() {

        // Returns true only when the database is writable, no exception is thrown and
        // endTransaction succeeds; every other path returns false.
        Cursor cursor = null;
        try {
            if (AppDatabase.database == null || !AppDatabase.database.isOpen()) {
                AppDatabase.openDatabase();
            }

            boolean writable = !AppDatabase.database.isReadOnly();
            writable = writable && AppDatabase.database.isOpen();

            if (writable) {
                TaskRegistry tr = TaskRegistry.getInstance();
                MemoryTaskRegistry mr = MemoryTaskRegistry.getInstance();

                // clear all
                tr.clearTasks();
                // Both registries are emptied first, so calling initialize again rebuilds them
                // instead of adding duplicates.
                mr.clearTasks();

                // Everything below runs in one transaction that commits only if
                // setTransactionSuccessful is reached.
                AppDatabase.database.beginTransaction();

                String ownPkg = AppDatabase.context.getPackageName();

                SharedPreferences prefs = AppDatabase.context.getSharedPreferences(
                        "INSTALL", 0);
                boolean initialized = prefs.getBoolean("init", false);

                // The import branch runs when DatabaseHelper.onCreate has just built the tables or
                // the "init" flag is missing. Clearing dbCreated sends a later call in the same
                // process to the load branch.
                if (AppDatabase.dbCreated || !initialized) {
                    AppDatabase.dbCreated = false;

                    // 首次初始化, 导入已安装的app
                    Context context = AppDatabase.context;
                    PackageManager pm = context.getPackageManager();
                    List<PackageInfo> pkgs = pm.getInstalledPackages(0);
                    String selfPkg = context.getPackageName();

                    for (PackageInfo pkg : pkgs) {
                        boolean included = (AppDatabase.includeSystemApps ? true
                                : ((pkg.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0));

                        if (included && !selfPkg.equals(pkg.packageName)) {
                            DownloadTask task = new DownloadTask();
                            File apkFile = new File(pkg.applicationInfo.sourceDir);
                            task.fileSize = (int) apkFile.length();

                            if (task.fileSize > 0) {
                                task.appId = -1;
                                task.appName = pkg.applicationInfo.loadLabel(pm).toString();
                                task.version = pkg.versionName;
                                task.versionCode = pkg.versionCode;
                                task.name = pkg.packageName;
                                task.setState(6);

                                mr.addTaskAndNotify(task, false);
                                insert(task);
                            }
                        }
                    }

                    // commit writes the flag synchronously, so the next start takes the load
                    // branch.
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("init", true);
                    editor.commit();

                } else {

                    cursor = AppDatabase.database
                            .rawQuery(
                                    "select packageName,appLable,fileSize,versionCode ,versionName,aid,state,stars,"
                                            + "path,downloadurl,appsource,icon_url from apk_info",
                                    new String[0]);

                    while (cursor != null && cursor.moveToNext()) {
                        DownloadTask task = new DownloadTask();
                        task.name = cursor.getString(0);
                        task.appName = cursor.getString(1);
                        task.fileSize = cursor.getInt(2);
                        task.versionCode = cursor.getInt(3);
                        task.version = cursor.getString(4);
                        task.appId = cursor.getInt(5);
                        task.setState(cursor.getInt(6));
                        task.stars = (byte) cursor.getInt(7);
                        task.extra = cursor.getString(8);
                        task.shortLink = cursor.getString(9);
                        task.appSource = cursor.getInt(10);
                        task.setUrl(cursor.getString(11));

                        // Rows that are neither imported installed apps (appId -1) nor in state 6
                        // are download records for TaskRegistry; the rest go to
                        // MemoryTaskRegistry.
                        if (task.appId != -1 && task.getState() != 6) {
                            switch (task.getState()) {
                                // Downloading, 0, paused and failed all come back as paused, with
                                // downloadedSize set to the sum of this app's per-thread lengths
                                // in appdownlog.
                                case DownloadTask.STATE_DOWNLOADING:
                                case 0:
                                case DownloadTask.STATE_PAUSED:
                                case DownloadTask.STATE_FAILED:
                                    task.setState(DownloadTask.STATE_PAUSED);
                                    // Makes sure the DownloadLogDao singleton exists, with the
                                    // context recorded, before its static query runs.
                                    DownloadLogDao.getInstance(AppDatabase.context);
                                    task.downloadedSize = DownloadLogDao.getDownloadedLength(task.appId);
                                    break;
                                case DownloadTask.STATE_FINISHED:
                                    task.setState(DownloadTask.STATE_FINISHED);
                                    break;
                                default:
                                    break;
                            }

                            // A record for this app's own package is kept only when it offers a
                            // newer version: with selfVersionCode 10, a row with versionCode 12 is
                            // added and one with 10 is skipped.
                            if (!task.name.equals(MP_Application.selfPackageName)
                                    || task.versionCode > MP_Application.selfVersionCode) {
                                ItemRegistry r = ItemRegistry.getInstance();
                                // The object returned by ItemRegistry.resolve, not the freshly
                                // read task, is the one registered.
                                tr.addTaskSilently(r.resolve(task));
                            }
                        } else {
                            // Imported rows carry appId -1 and are not resolved; only positive ids
                            // are looked up in ItemRegistry.
                            if (task.appId > 0) {
                                ItemRegistry r = ItemRegistry.getInstance();
                                task = r.resolve(task);
                            }

                            // The own package is never shown as an installed app.
                            if (!task.name.equals(ownPkg)) {
                                mr.addTaskAndNotify(task, false);
                            }
                        }
                    }

                    // Runs inside the same transaction, so its inserts and deletes commit or roll
                    // back together with the load.
                    syncInstalledApps(AppDatabase.context, mr);
                }

                AppDatabase.database.setTransactionSuccessful();
                return true;
            }
        } catch (Exception e) {
            // Any exception is printed and the method returns false; without
            // setTransactionSuccessful, the transaction's changes roll back.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            try {
                // Also reached when no transaction was begun; an exception here makes the result
                // false even after the return true above.
                AppDatabase.database.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    /**
     * 更新记录.
     *
     * @param task
     *            the task
     */
    public static void update(final DownloadTask task) {
        // A null task is ignored. Only an existing row with the same key changes; unlike save,
        // nothing is inserted when no row matches.
        if (task == null) {
            return;
        }
        if (AppDatabase.database == null || !AppDatabase.database.isOpen()) {
            AppDatabase.openDatabase();
        }

        boolean writable = !AppDatabase.database.isReadOnly();
        writable = writable && AppDatabase.database.isOpen();

        if (writable) {
            AppDatabase.database.beginTransaction();
            try {
                updateRow(task);
                AppDatabase.database.setTransactionSuccessful();
            } finally {
                AppDatabase.database.endTransaction();
            }
        }
    }

    /**
     * 删除包.
     *
     * @param pkg
     *            包名
     */
    private static void deleteByPackage(final String pkg) {
        // Only rows in state 6 are deleted, so download records of the same package remain. No
        // open or read-only check is made here; both callers reach it with the database already
        // open.
        AppDatabase.database.execSQL("delete from apk_info where "
                + "packageName = ? and state = ? ", new String[] { pkg,
                Integer.toString(6) });
    }

    /**
     * 插入记录.
     *
     * @param task
     *            task
     */
    private static void insert(final DownloadTask task) {
        // Every value is bound as a string, and an empty version name falls back to "1.0" as in
        // queryApk.
        String realVersion = task.version;

        if (TextUtils.isEmpty(task.version)) {
            realVersion = "1.0";
        }
        AppDatabase.database
                .execSQL(
                        "insert into apk_info(packageName,aid,appLable,fileSize,versionCode,state,stars,"
                                + "versionName,path,downloadurl,appsource,icon_url) "
                                + "values (?,?,?,?,?,?,?,?,?,?,?,?)",
                        new String[] {
                                task.name,
                                Integer.toString(task.appId),
                                task.appName,
                                Integer.toString(task.fileSize),
                                Integer.toString(task.versionCode),
                                Integer.toString(task.getState()),
                                Integer.toString(task.stars),
                                realVersion,
                                task.extra,
                                task.shortLink,
                                Integer.toString(task.appSource),
                                task.getUrl(),
                                });
    }

    /**
     * 更新.
     *
     * @param task
     *            task
     */
    private static void updateRow(final DownloadTask task) {
        String realVersion = task.version;

        if (TextUtils.isEmpty(task.version)) {
            realVersion = "1.0";
        }

        // Rows are matched by versionCode, packageName and versionName; these key columns are not
        // changed, so a task whose key differs from every row updates nothing.
        AppDatabase.database
                .execSQL(
                        "update apk_info set appLable = ?,fileSize = ?,state =?,aid = ? ,path = ? ,"
                                + "downloadurl = ? ,appsource = ? ,icon_url = ? ,stars = ? where "
                                + "versionCode = ? and packageName = ? and versionName = ?",
                        new String[] { task.appName, Integer.toString(task.fileSize),
                                Integer.toString(task.getState()),
                                Integer.toString(task.appId), task.extra, task.shortLink,
                                Integer.toString(task.appSource), task.getUrl(),
                                Integer.toString(task.stars),
                                Integer.toString(task.versionCode),
                                task.name, realVersion });
    }

    /**
     * 删除一条apk记录.
     */
    public static void delete(final String pkg, final String versionName, final int versionCode) {
        if (AppDatabase.database == null || !AppDatabase.database.isOpen()) {
            AppDatabase.openDatabase();
        }
        // Removes the row with this exact key in any state, without a transaction; nothing happens
        // when the database is read-only.
        String realVersion = TextUtils.isEmpty(versionName) ? "1.0" : versionName;
        if (!AppDatabase.database.isReadOnly()) {
            AppDatabase.database.execSQL("delete from apk_info where packageName = ? and versionName = ?"
                    + " and versionCode = ?", new String[] { pkg, realVersion, Integer.toString(versionCode) });
        }
    }

}
