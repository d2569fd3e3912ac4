/*
 * Runs on the main looper and applies download results to task state. For what 1000, arg1 picks
 * the outcome. Cases 1, 2 and 4 persist finished, failed or paused through ApkInfoDao. Case 3
 * removes the task from the registry, log and DAO and resets its state from the installed version,
 * and case 5 moves a queued task to downloading. Cases 1 to 4 also drop the job from
 * DownloadManager's executor and taskMap. Every message is then forwarded to DownloadManager's
 * listeners, and after a 1000 message CacheCleaner.clean runs when DownloadManager.isIdle.
 */
package com.mellario.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mellario.common.CacheCleaner;
import com.mellario.download2.DownloadTask;
import com.mellario.download2.MemoryTaskRegistry;
import com.mellario.download2.TaskRegistry;

final class DownloadHandler extends Handler {
	
	Context context;
	long lastActivityTime = System.currentTimeMillis();
	
    public DownloadHandler(Context context) {
		super(Looper.getMainLooper());
		this.context = context;
	}
    
    @Override
    public final void handleMessage(Message msg) {
    	DownloadTask info = (DownloadTask) msg.obj;
    	if (info == null) return;
    	
        int what = msg.what;
        // This key has to match the taskMap key that DownloadManager.startTask builds: name
        // followed by versionCode, with no separator.
        String key = info.name + info.versionCode;
        switch (what) {
            case 1000:
                int action = msg.arg1;
                switch (action) {
                    case 1:
                        info.setState(DownloadTask.STATE_FINISHED);
                        // getInstance is called for its effect before each static DAO call; its
                        // result is not used.
                        ApkInfoDao.getInstance(context);
                        ApkInfoDao.update(info);
                        DownloadManager.downloader.remove(DownloadManager.taskMap.get(key));
                        DownloadManager.taskMap.remove(key);
                        break;
                    case 2:
                        info.setState(DownloadTask.STATE_FAILED);
                        ApkInfoDao.getInstance(context);
                        ApkInfoDao.update(info);
                        DownloadManager.downloader.remove(DownloadManager.taskMap.get(key));
                        DownloadManager.taskMap.remove(key);
                        break;
                    case 3:
                        // Drop every record of the download, then fall back to the installed state
                        TaskRegistry.getInstance().removeByNameAndVersion(info.name, info.versionCode);
                        DownloadLogDao.getInstance(context);
                        DownloadLogDao.deleteLog(info.appId);
                        ApkInfoDao.getInstance(context);
                        ApkInfoDao.delete(info.name, info.version, info.versionCode);
                        
                        TaskRegistry.getInstance().updateTaskState(info, true);
                        DownloadManager.applyInstalledState(info,
                                MemoryTaskRegistry.getInstance().findByName(info.name));
                        DownloadManager.downloader.remove(DownloadManager.taskMap.get(key));
                        DownloadManager.taskMap.remove(key);
                        break;
                    case 4:
                        info.setState(DownloadTask.STATE_PAUSED);
                        ApkInfoDao.getInstance(context);
                        ApkInfoDao.update(info);
                        DownloadManager.downloader.remove(DownloadManager.taskMap.get(key));
                        DownloadManager.taskMap.remove(key);
                        break;
                    case 5:
                        // Only a task still in state 0, which startTask sets when queueing it,
                        // moves to downloading here.
                        if (info.getState() == 0) {
                            info.setState(DownloadTask.STATE_DOWNLOADING);
                            ApkInfoDao.getInstance(context);
                            ApkInfoDao.update(info);
                        }
                        break;
                    default:
                        break;
                }

                // Case 3 already updated the registry inside its own branch.
                if (action != 3) {
                    TaskRegistry.getInstance().updateTaskState(info, true);
                }
                DownloadManager.dispatchMessage(msg);
                if (DownloadManager.isIdle()) CacheCleaner.clean();
                break;
            default:
            	lastActivityTime = System.currentTimeMillis();
                DownloadManager.dispatchMessage(msg);
                break;
        }
    }

}
