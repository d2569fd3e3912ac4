/*
 * Handles package install and removal broadcasts. On install it reads the package's PackageInfo,
 * finds the matching DownloadTask or builds one, and marks it state 6. It then deletes the APK
 * unless the user preference is off, pushes the task into MemoryTaskRegistry when that registry is
 * initialized, and saves it through ApkInfoDao. On removal it ignores the app's own package, drops
 * the package from the memory registry and the DAO, then notifies. Listeners live in one static
 * list shared by every instance; the receiver's own hooks run before the registered ones, and
 * onPackageAction runs last for subclasses.
 */
package com.mellario.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.mellario.cache.ItemRegistry;
import com.mellario.download.ApkFiles;
import com.mellario.download.ApkInfoDao;
import com.mellario.download2.DownloadTask;
import com.mellario.download2.MemoryTaskRegistry;

import java.io.File;
import java.util.ArrayList;

/**
 * 安装或卸载包的广播接收器.
 * 
 * <p>
 * 收到安装或卸载广播后更新任务记录,并通知已注册的监听器.
 */
public class PackageReciver extends BroadcastReceiver implements PackageListener {
    
    /**
     * Shared across all receiver instances; every shown access synchronizes on this list, so
     * adding, removing and notifying never interleave.
     */
    private static final ArrayList<PackageListener> listeners = new ArrayList<PackageListener>(10);
    
    /**
     * Type 0 means installed and 1 means removed; any other value notifies nobody. The receiver's
     * own hook runs first, then each listener in registration order, all while the lock is held.
     * Removals always pass scope -1.
     */
    private void notifyListeners(int type, String packageName, int version) {
        synchronized (listeners) {
            if (type == 0) {
                onPackageInstalled(packageName, version);
                int size = listeners.size();
                for (int i = 0; i < size; i++) {
                    listeners.get(i).onPackageInstalled(packageName, version);
                }
            }
            else if (type == 1) {
                onPackageRemoved(packageName, version, -1);
                int size = listeners.size();
                for (int i = 0; i < size; i++) {
                    listeners.get(i).onPackageRemoved(packageName, version, -1);
                }
            }
        }
    }
    
    public static void removeListener(PackageListener listener) {
        if (listener != null) {
            synchronized (listeners) {
                int index = listeners.indexOf(listener);
                if (index != -1) {
                    listeners.remove(index);
                }
            }
        }
    }
    
    /**
     * Null and already-registered listeners are ignored, so each listener is called at most once
     * per event.
     */
    public static void addListener(PackageListener listener) {
        if (listener != null) {
            synchronized (listeners) {
                if (!listeners.contains(listener)) {
                    listeners.add(listener);
                }
            }
        }
    }
    
    /**
     * Subclass hook, called at the end of onReceive with the raw broadcast action.
     */
    protected void onPackageAction(Context context, String action) {
        
    }
    
    /**
     * 新的APK安装或替换
     */
    @Override
    public void onPackageInstalled(String packageName, int version) {
        
    }
    
    /**
     * 安装的APK卸载或替换
     */
    @Override
    public void onPackageRemoved(String packageName, int version, int scope) {
        
    }
    
    @Override
    public final void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
            // 去掉 "package:" 前缀
            final String packageName = intent.getDataString().substring(8);
            
            PackageManager pm = context.getPackageManager();
            PackageInfo info = null;
            final int version;
            
            try {
                // Any failure here, such as a package that cannot be found, is logged and returns
                // early, so no task is saved, no listener is called, and onPackageAction is
                // skipped.
                info = pm.getPackageInfo(packageName, 0);
                version = info.versionCode;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            
            // The returned instance is not kept; the lookup by name and version goes through the
            // static find.
            ItemRegistry.getInstance();
            DownloadTask task = ItemRegistry.find(packageName, version);
            // With no match, a task is built from the installed package. appId is set to -1, and
            // fileSize is the installed APK's length at sourceDir, cast to int.
            if (task == null) {
                task = new DownloadTask();
                task.appId = -1;
                task.name = packageName;
                task.versionCode = info.versionCode;
                task.version = info.versionName;
                task.fileSize = (int) new File(info.applicationInfo.sourceDir).length();
                task.appName = info.applicationInfo.loadLabel(pm).toString();
            }
            // Found and newly built tasks alike move to state 6 before they are saved.
            task.setState(6);
            // The preference defaults to true, so the APK is deleted unless the user has turned
            // this off.
            if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_delete_apk_after_install", true))
                ApkFiles.deleteApkFile(task);
            
            // The memory registry is updated only once it is initialized, but the DAO save below
            // always happens.
            if (MemoryTaskRegistry.isInitialized()) {
                MemoryTaskRegistry.getInstance().addTaskAndNotify(task, true);
            }
            
            ApkInfoDao.getInstance(context.getApplicationContext());
            ApkInfoDao.save(task);
            
            notifyListeners(0, packageName, task.versionCode);
            
        }
        else if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
            // 去掉 "package:" 前缀
            final String packageName = intent.getDataString().substring(8);
            
            // The app's own removal is ignored completely, including onPackageAction.
            if (packageName.equals(context.getPackageName())) {
                return;
            }
            
            int versionCode = 0;
            // tasksByName is read even when the registry is not initialized. With no task of that
            // name, listeners receive version 0.
            DownloadTask task = MemoryTaskRegistry.tasksByName.get(packageName);
            if (task != null) {
                versionCode = task.versionCode;
                if (MemoryTaskRegistry.isInitialized()) {
                    MemoryTaskRegistry.getInstance().removeByName(packageName);
                }
            }
            
            ApkInfoDao.getInstance(context.getApplicationContext());
            ApkInfoDao.removePackage(packageName);
            
            notifyListeners(1, packageName, versionCode);
        }
        
        // Also reached for every other action, and after both package branches unless they
        // returned early.
        onPackageAction(context, action);
    }
    
}
