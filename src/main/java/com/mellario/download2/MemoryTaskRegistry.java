/*
 * A singleton registry that mirrors its task list in the static map tasksByName, keyed by package
 * name. It posts change notifications to a main-looper RegistryHandler, which calls
 * notifyListeners. A later task with the same name replaces the map entry, while both tasks remain
 * in the list.
 */
package com.mellario.download2;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;

public final class MemoryTaskRegistry extends BaseTaskRegistry {
	private static MemoryTaskRegistry instance;
	private static boolean initialized = false;
	public static final Map<String, DownloadTask> tasksByName = new HashMap<String, DownloadTask>(100);
	private MemoryTaskRegistry() {
		handler = new RegistryHandler(this, Looper.getMainLooper());
	}
	private void postStateChange(int what) {
		final Message msg = Message.obtain(handler, what);
		msg.sendToTarget();
	}
	private Handler handler;
	public static MemoryTaskRegistry getInstance() {
		// This flag is set before the instance exists, so isInitialized reports whether
		// getInstance was ever called.
		initialized  = true;
		if(instance == null) {
			instance = new MemoryTaskRegistry();
		}
		return instance;
	}
	public static final boolean isInitialized() {
		return initialized;
	}
	public final DownloadTask addTaskAndNotify(DownloadTask down,boolean notify) {
		super.addTask(down);
		tasksByName.put(down.name, down);
		if(notify) postStateChange(6);
		return down;
	}
	
	@Override
	public final DownloadTask findByName(String pkgname){
		int size =tasks.size();
		for (int i = 0; i < size; i++) {
			DownloadTask t= tasks.get(i);
			if(t.name.equals(pkgname)){
				return t;
			}
		}
		return null;
	}
	
	@Override
	public final synchronized void clearTasks(){
		super.clearTasks();
		tasksByName.clear();
	}
	
	@Override
	public final void addTask(DownloadTask task){
		super.addTask(task);
		tasksByName.put(task.name, task);
	}
	
	@Override
	public final DownloadTask removeTask(DownloadTask task) {
		// Unlike the base method, this returns task even when it was not in the list. It always
		// posts STATE_DELETED.
		super.removeTask(task);
		tasksByName.remove(task.name);
		postStateChange(DownloadTask.STATE_DELETED);
		return task;
	}
	
	@Override
	public final DownloadTask removeByName(String pkgname){
		// Calls the base removeTask directly, so nothing is posted. A name missing from the map
		// yields null.
		return super.removeTask(tasksByName.remove(pkgname));
	}
	
	@Override
	public final DownloadTask removeByNameAndVersion(String pkg, int versionCode) {
		// versionCode is not used; removal goes by name only.
		return super.removeTask(tasksByName.remove(pkg));
	}
	
}
