/*
 * Coordinates downloads through static state: a handler and a bounded executor created lazily by
 * initDependencies, taskMap holding one DownloadJob per name+versionCode key, and a listener list.
 * startTask and startTasks decide from a task's state whether to queue, resume, pause or delete
 * it. They record it in TaskRegistry and ApkInfoDao and hand a new DownloadJob to the executor,
 * and DownloadHandler later removes ended jobs from taskMap. Messages reach listeners
 * synchronously through dispatchMessage. createMessage and deleteTask use handler, so
 * initDependencies must have run; startTask and startTasks call it first.
 */
package com.mellario.download;

import android.content.Context;
import android.os.Message;
import android.preference.PreferenceManager;

import com.mellario.MP_Application;
import com.mellario.common.CommonUtils;
import com.mellario.download2.DownloadTask;
import com.mellario.download2.TaskRegistry;
import com.mellario.net2.HttpUtil;
import com.mellario.threadpool.BoundedExecutor;
import com.mellario.threadpool.ThreadPools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public final class DownloadManager {

    static DownloadHandler handler;
    /**
     * An entry means a job is queued or running for that task, and it blocks a second start of the
     * same task.
     */
    static ConcurrentMap<String, DownloadJob> taskMap = new ConcurrentHashMap<String, DownloadJob>(3);
    static BoundedExecutor downloader;

    private final static ArrayList<DownloadListener> listeners = new ArrayList<DownloadListener>();

    private static Message createMessage(int arg, DownloadTask task) {
        Message msg = handler.obtainMessage(arg);
        msg.obj = task;
        return msg;
    }

    /**
     * This hashed name_versionCode key is not the key used in taskMap.
     */
    public static String buildTaskKey(DownloadTask task) {
        if (task == null) return null;

        String key = task.name + "_" + task.versionCode;
        return CommonUtils.hash(key);
    }

    /** true when downloads are set to Wi-Fi only and the network is not Wi-Fi. */
    private static boolean wifiOnlyBlocks() {
        // The preference defaults to true, so with no stored value a download needs networkMode 2.
        return HttpUtil.networkMode != 2 && PreferenceManager.getDefaultSharedPreferences(MP_Application.context)
                .getBoolean("pref_only_wifi_download", true);
    }

    private static void initDependencies(Context context) {
        if (handler == null) {
            handler = new DownloadHandler(context);
        }
        if (downloader == null) {
            downloader = ThreadPools.createDownloadPool();
        }
    }

    public static void startTask(Context context, DownloadTask task) {
        initDependencies(context);

        if (task == null) return;

        boolean isNewTask = false;
        // Same format as DownloadHandler's key, so the handler can find and remove this job.
        String key = task.name + task.versionCode;

        int state = task.getState();
        switch (state) {
            case DownloadTask.STATE_DOWNLOADING:
            case 0:
            case 6:
                isNewTask = false;
                break;
            case DownloadTask.STATE_DEFAULT:
            case 5:
                isNewTask = true;
                // New tasks record their starting state in weight before it is overwritten with 0
                // below.
                task.weight = task.getState();
                break;
            case DownloadTask.STATE_PAUSED: {
                // Only a task that is already running has to be stopped
                task.previousState = task.currentState;
                DownloadJob runner = taskMap.get(key);
                if (runner != null && runner.isRunning()) {
                    runner.cancel();
                }
                return;
            }
            case DownloadTask.STATE_DELETED: {
                // A running task is stopped first; otherwise it is dropped and deleted
                task.previousState = task.currentState;
                DownloadJob runner = taskMap.get(key);
                if (runner != null) {
                    if (runner.isRunning()) {
                        runner.cancel();
                        return;
                    }
                    taskMap.remove(key);
                    deleteTask(task);
                    downloader.remove(runner);
                    return;
                }
                // With no job in taskMap, the task is deleted right away.
                deleteTask(task);
                return;
            }
            default:
                return;
        }
        if (wifiOnlyBlocks()) return;

        // A task already in taskMap is left alone, so repeated calls do not start a second job. A
        // new task is added to TaskRegistry and announced as 1002, while a resumed one is updated
        // and announced as 1001, before the job is queued.
        if(!taskMap.containsKey(key)) {
            task.previousState = task.currentState;
            task.setState(0);
            if (isNewTask) {
                TaskRegistry.getInstance().addTaskAndNotify(task, true);
                dispatchMessage(createMessage(1002, task));
            } else {
                TaskRegistry.getInstance().updateTaskState(task, false);
                dispatchMessage(createMessage(1001, task));
            }
            ApkInfoDao.getInstance(context);
            ApkInfoDao.save(task);
            DownloadJob runnable = new DownloadJob(context, task);
            taskMap.put(key, runnable);
            downloader.execute(runnable);
        }
    }

    public static void dispatchMessage(Message msg) {
        synchronized (listeners) {
            for (DownloadListener dl : listeners) {
                dl.onMessage(msg);
            }
        }
    }

    /**
     * Sets the task's state from the version of the installed package, if there is one.
     */
    static void applyInstalledState(DownloadTask task, DownloadTask installed) {
        if (installed != null) {
            // For task versionCode 12 against installed 10 the state becomes 5; for 10 against 10
            // it becomes 6; for 9, or with no installed record, it becomes STATE_DEFAULT.
            if (task.versionCode > installed.versionCode) {
                task.setState(5);
            } else if (task.versionCode == installed.versionCode) {
                task.setState(6);
            } else {
                task.setState(DownloadTask.STATE_DEFAULT);
            }
        } else {
            task.setState(DownloadTask.STATE_DEFAULT);
        }
    }

    /**
     * @return true if no download is queued or running
     */
    public static boolean isIdle() {
        boolean isEmpty;
        if (downloader == null) {
            isEmpty = true;
        } else {
            if (downloader != null) {
                // Both the queue size and the active count must be zero, so a job that has left
                // the queue but is still running keeps this false.
                isEmpty = downloader.getQueue().size() == 0 && downloader.getActiveCount() == 0;
            } else {
                isEmpty = true;
            }
        }
        return isEmpty;
    }

    /**
     * Unlike startTask, this treats state 6 as new and STATE_FAILED as resumable, skips every
     * other state, sends no messages and does not set previousState. It returns true whenever the
     * list is non-empty and Wi-Fi is allowed, even if no task was started.
     */
    public static boolean startTasks(Context context, List<DownloadTask> tasks) {
        initDependencies(context);
        if (tasks == null || tasks.size() == 0) return false;
        if (wifiOnlyBlocks()) return false;

        int size = tasks.size();
        boolean isNewTask = false;
        for (int i = 0; i < size; i++) {
            DownloadTask task = tasks.get(i);
            String key = task.name + task.versionCode;
            int state = task.getState();
            switch (state) {
                case DownloadTask.STATE_DEFAULT:
                case 5:
                case 6:
                    isNewTask = true;
                    break;
                case DownloadTask.STATE_PAUSED:
                case DownloadTask.STATE_FAILED:
                    isNewTask = false;
                    break;
                default:
                    continue;
            }
            if (!taskMap.containsKey(key)) {
                task.setState(0);
                DownloadJob runnable = new DownloadJob(context, task);
                taskMap.put(key, runnable);
                TaskRegistry.getInstance().addTaskAndNotify(task, false);
                if (isNewTask) {
                    ApkInfoDao.getInstance(context);
                    ApkInfoDao.save(task);
                }
                downloader.execute(runnable);
            }
        }
        return true;
    }

    public static void cancelAll() {
        if (downloader != null) {
            // ConcurrentHashMap iterators tolerate removal during the loop. Every task is marked
            // paused; running jobs are cancelled and keep their entry, while queued ones are
            // removed from the executor and the map.
            for (Map.Entry<String, DownloadJob> entry : taskMap.entrySet()) {
                DownloadJob next = entry.getValue();
                next.getInfo().setState(DownloadTask.STATE_PAUSED);
                if (next.isRunning()) {
                    next.cancel();
                } else {
                    downloader.remove(next);
                    taskMap.remove(entry.getKey());
                }
            }
        }
    }

    public static void removeListener(DownloadListener listener) {
        if (listener != null) {
            synchronized (listeners) {
                int index = listeners.indexOf(listener);
                if (index != -1) {
                    listeners.remove(index);
                }
            }
        }

    }

    public static void addListener(DownloadListener listener) {
        if (listener != null) {
            synchronized (listeners) {
                // Duplicates, judged by equals, are not added, and null is ignored.
                if (!listeners.contains(listener)) {
                    listeners.add(listener);
                }
            }
        }
    }

    private static void deleteTask(DownloadTask info) {
        if (info != null) {
            ApkFiles.deleteApkFile(info);
            info.resetListener();
            // The handler finishes the deletion on the main thread
            Message message = handler.obtainMessage(1000);
            message.obj = info;
            message.arg1 = 3;
            handler.sendMessage(message);
        }
    }

}
