package com.mellario.cache;

import com.mellario.download2.DownloadTask;
import com.mellario.download2.MemoryTaskRegistry;
import com.mellario.receiver.PackageListener;
import com.mellario.receiver.PackageReciver;

import java.util.HashMap;

/**
 * 下载应用注册器
 */
public final class ItemRegistry implements PackageListener {
    private final static ItemRegistry instance = new ItemRegistry();
    private final static HashMap<String, DownloadTask> items = new HashMap<String, DownloadTask>();
    /**
     * Listener registration is deferred to the first getInstance call and undone by reset.
     */
    private static boolean registered = false;// 是否已经注册

    private ItemRegistry() {
    }

    public static ItemRegistry getInstance() {
        if (!registered) {
            registered = true;
            PackageReciver.addListener(instance);
        }
        return instance;
    }

    /**
     * 登记应用项：若已登记过则返回已登记的项；
     * 否则按本地记录的版本修正其状态后返回该项。
     */
    public static DownloadTask resolve(DownloadTask task) {
        if (task == null)
            return null;

        getInstance();// 注册本地应用更新消息回调

        // An already-registered task wins over the passed one, so every caller shares one object
        // per name and versionCode.
        DownloadTask used = putIfAbsent(task);
        if (used == null) {
            DownloadTask localTask = MemoryTaskRegistry.getInstance().findByName(task.name);
            if (localTask == null)
                return task;
            // 与本地记录比较版本
            if (localTask.versionCode < task.versionCode) {
                if (task.getState() == DownloadTask.STATE_DEFAULT) {
                    task.setState(5);
                }
            } else if (localTask.versionCode == task.versionCode) {
                task.setState(6);
            }
            return task;
        }

        return used;
    }

    /** 添加下载任务 */
    private static synchronized DownloadTask putIfAbsent(DownloadTask task) {
        DownloadTask used = null;

        // App id -1 tasks are never stored, so resolve keeps no shared copy of them.
        if (task.appId == -1)
            return null;
        // The key joins name and ID with a separator, and a null name becomes "null"; "a"+12
        // gives "a_12" and "a1"+2 gives "a1_2".
        String key = String.valueOf(task.name) + "_" + task.versionCode;
        // The method's lock makes the read and the put one step, so two threads cannot both miss.
        synchronized (instance) {
            used = items.get(key);
        }
        if (used == null) {
            synchronized (instance) {
                items.put(key, task);
            }
        }
        return used;
    }

    /** 查找某个下载任务 */
    public static DownloadTask find(String packageName, int customID) {
        String key = String.valueOf(packageName) + "_" + customID;
        synchronized (instance) {
            return items.get(key);
        }
    }

    /** 重置 */
    public static void reset() {
        PackageReciver.removeListener(instance);
        items.clear();
        registered = false;
    }

    @Override
    public final void onPackageInstalled(String packName, int customID) {
        // The instance is final and set at class load, so this check never stops the call.
        if (instance == null)
            return;

        synchronized (instance) {
            DownloadTask task = find(packName, customID);
            if (task == null)
                return;

            task.setState(6);
        }
    }

    @Override
    public final void onPackageRemoved(String packName, int customID, int otherCustomID) {
        if (instance == null)
            return;

        synchronized (instance) {
            DownloadTask task = find(packName, customID);
            if (task == null)
                return;

            // A ready event sets only the task under the first ID; the other ID is ignored here.
            task.setState(DownloadTask.STATE_DEFAULT);
        }
    }

}
