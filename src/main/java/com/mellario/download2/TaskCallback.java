/*
 * A callback that DownloadTask.notifyListener runs synchronously with the updated task.
 */
package com.mellario.download2;

public interface TaskCallback {
	
	public void onTaskUpdated(DownloadTask task);

}
