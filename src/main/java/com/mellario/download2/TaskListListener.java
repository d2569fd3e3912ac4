/*
 * Notified by a registry's notifyListeners whenever its task list changes.
 */
package com.mellario.download2;

public interface TaskListListener {
	
	public void onTasksChanged();
	
}
