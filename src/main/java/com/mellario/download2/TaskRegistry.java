/*
 * A singleton registry that, besides the base task list, splits tasks into the static lists
 * activeTasks and finishedTasks by their state. On the first getInstance call it registers itself
 * with PackageReciver, so onPackageInstalled drops the task with the installed package name and
 * version. Changes are posted to a main-looper NotifyHandler, which calls notifyListeners. The
 * message's what carries the task state, but nothing reads it.
 */
package com.mellario.download2;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mellario.receiver.PackageReciver;

import java.util.ArrayList;

public final class TaskRegistry extends BaseTaskRegistry {
	private static TaskRegistry instance;
	private static boolean initialized;
	public static final ArrayList<DownloadTask> activeTasks = new ArrayList<DownloadTask>(50);
	public static final ArrayList<DownloadTask> finishedTasks = new ArrayList<DownloadTask>(50);
	private TaskRegistry() {
		if(handler == null) {
			handler = new NotifyHandler(this, Looper.getMainLooper());
		}
	}
	private void postStateChange(int what) {
		if(handler != null) {
			final Message msg = Message.obtain(handler, what);
			msg.sendToTarget();
		}
	}
	private Handler handler;
	public static TaskRegistry getInstance() {
		if(instance == null) {
			instance = new TaskRegistry();
		}
		if(!initialized) {
			PackageReciver.addListener(instance);
			initialized = true;
		}
		return instance;
	}
	public final DownloadTask addTaskAndNotify(DownloadTask down,boolean notify) {
		super.addTask(down);
		// Only STATE_FINISHED goes to finishedTasks. Every other state, including DEFAULT and
		// DELETED, goes to activeTasks.
		if(down.getState() ==DownloadTask.STATE_FINISHED){
			if(!finishedTasks.contains(down)){
				finishedTasks.add(down);
			}
		}else{
			if(!activeTasks.contains(down)){
				activeTasks.add(down);
			}
		}
		if(notify) postStateChange(down.getState());
		return down;
	}
	@Override
	public final void clearTasks(){
		super.clearTasks();
		activeTasks.clear();
		finishedTasks.clear();
	}
	@Override
	public final void onPackageInstalled(String pkg, int versionCode){
		removeByNameAndVersion(pkg, versionCode);
	}
	@Override
	public final DownloadTask removeByName(String pkgname){
		DownloadTask t = super.removeByName(pkgname);
		// The static lists are cleaned only when the base list held the task.
		if(t != null){
			finishedTasks.remove(t);
			activeTasks.remove(t);
		}
		return t;
	}
	@Override
	public final DownloadTask removeByNameAndVersion(String pkg,int versionCode){
		DownloadTask t = super.removeByNameAndVersion(pkg, versionCode);
		if(t != null){
			finishedTasks.remove(t);
			activeTasks.remove(t);
		}
		return t;
	}
	
	public final void updateTaskState(DownloadTask task, boolean post){
		int state = task.getState();
		// A deleted task is looked up in finishedTasks first, and in activeTasks only if it was
		// absent there. It then leaves the base list.
		if(state == DownloadTask.STATE_DELETED){//移除
			if(!finishedTasks.remove(task)){
				activeTasks.remove(task);
			}
			super.removeTask(task);
		}else{
			boolean f = finishedTasks.contains(task);
			boolean a = activeTasks.contains(task);
			if(state == DownloadTask.STATE_FINISHED){//结束
				if(!f){
					finishedTasks.add(task);
				}
				if(a){
					activeTasks.remove(task);
				}
			}else{
				if(f){finishedTasks.remove(task);}
				// Example: a task in finishedTasks set to PAUSED (2) leaves finishedTasks and
				// joins activeTasks. A task set to DEFAULT (1) leaves both lists but stays in the
				// base list.
				if(state ==DownloadTask.STATE_FAILED
						||state ==DownloadTask.STATE_PAUSED
						|| state == 0
						|| state == DownloadTask.STATE_DOWNLOADING){
					if(!a){activeTasks.add(task);}
				}else if(a){
					activeTasks.remove(task);
				}
			}
		}
		if(post){
			postStateChange(task.getState());
		}
	}
	
	public final DownloadTask addTaskSilently(DownloadTask task) {
		// Files the task the same way as addTaskAndNotify, but never posts.
		super.addTask(task);
		if(task.getState() ==DownloadTask.STATE_FINISHED){
			if(!finishedTasks.contains(task)){
				finishedTasks.add(task);
			}
		}else{
			if(!activeTasks.contains(task)){
				activeTasks.add(task);
			}
		}
		return task;
	}
	
}
