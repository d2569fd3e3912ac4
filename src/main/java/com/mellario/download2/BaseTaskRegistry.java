/*
 * Keeps an in-memory list of download tasks and a list of change listeners for subclasses to build
 * on. Task methods synchronize on the registry, and listener methods also lock the listener list.
 * Lookups compare DownloadTask.name, and findTask compares the version as well. Each lookup
 * returns the first match in insertion order. Both package callbacks do nothing here.
 */
package com.mellario.download2;

import com.mellario.receiver.PackageListener;

import java.util.ArrayList;

public class BaseTaskRegistry implements PackageListener{
	protected final ArrayList<DownloadTask> tasks = new ArrayList<DownloadTask>();// 任务列表
	private final ArrayList<TaskListListener> listeners = new ArrayList<TaskListListener>(10);
	private synchronized DownloadTask findTask(String pkg, int versionCode){
		int size =tasks.size();
		for (int i = 0; i < size; i++) {
			DownloadTask t= tasks.get(i);
			if(t.name.equals(pkg) && t.versionCode ==versionCode){
				return t;
			}
		}
		return null;
	}
	public synchronized DownloadTask findByName(String pkgname){
		int size =tasks.size();
		for (int i = 0; i < size; i++) {
			DownloadTask t= tasks.get(i);
			if(t.name.equals(pkgname)){
				return t;
			}
		}
		return null;
	}
	public synchronized void clearTasks(){
		tasks.clear();
	}
	public final synchronized void addListener(TaskListListener listener){
		if(listener!=null){
			synchronized(this.listeners){
				if(!this.listeners.contains(listener))
					this.listeners.add(listener);
			}
		}
	}
	public synchronized void addTask(DownloadTask down){
		// contains uses equals, which neither DownloadItem nor DownloadTask overrides. Only the
		// same object therefore counts as a duplicate.
		if (!tasks.contains(down)) {
			tasks.add(down);
		}
	}
	@Override
	public void onPackageInstalled(String pkg, int versionCode) {
		
	}
	@Override
	public final void onPackageRemoved(String pkg, int versionCode, int scope) {
	}
	
	/**
	 * Returns the task only if it was in the list; otherwise returns null. A null argument that
	 * matches nothing also gives null.
	 */
	protected synchronized DownloadTask removeTask(DownloadTask task){
		if (tasks.remove(task)) {
			return task;
		}
		return null;
	}
	public synchronized DownloadTask removeByName(String pkgname){
		int size =tasks.size();
		for (int i = 0; i < size; i++) {
			DownloadTask t= tasks.get(i);
			if(t.name.equals(pkgname)){
				// Goes through removeTask, so a subclass override of removeTask applies here.
				return removeTask(t);
			}
		}
		return null;
	}
	public synchronized  DownloadTask removeByNameAndVersion(String pkg,int versionCode) {
		return removeTask(findTask(pkg, versionCode));
	}
	public final synchronized ArrayList<DownloadTask> getTasks() {
		// Returns the internal list itself, so callers see later changes to it.
		return tasks;
	}
	public final synchronized void removeListener(TaskListListener listener) {
		if(listener!=null){
			synchronized(this.listeners){
				if(this.listeners.contains(listener))
					this.listeners.remove(listener);
			}
		}
	}
	protected final synchronized void notifyListeners(){
		// An exception from one listener ends the loop, and the listeners after it are not called.
		// The exception is printed and swallowed.
		try { 
			synchronized (listeners) {
				for (TaskListListener callback : listeners) {//通知list列表
					callback.onTasksChanged();
				}
			}
		} catch (final Exception err) {
			err.printStackTrace();
		}
	}

	public final synchronized int taskCount(){
		return ( tasks == null)? 0: tasks.size();
	}
}
