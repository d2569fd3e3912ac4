/*
 * Extends DownloadItem with app metadata, progress fields, a synchronized state and a single
 * TaskCallback. TaskRegistry reads getState to file the task as active or finished. currentState
 * is a separate snapshot set by refreshState, markPaused and markRemoved. When a name is present,
 * getDecodedUrl builds its key from the package name and version code instead of the URL.
 */
package com.mellario.download2;

import android.text.TextUtils;

import com.mellario.codec.BinaryField;

import java.text.DecimalFormat;

public final class DownloadTask extends DownloadItem {
	
	
	/**
	 * In TaskRegistry.updateTaskState, FAILED, PAUSED, DOWNLOADING and 0 keep a task in
	 * activeTasks. FINISHED moves it to finishedTasks, and DELETED removes it. DEFAULT is dropped
	 * from activeTasks there, although addTaskSilently files it as active.
	 */
	public static final int STATE_DEFAULT= 1;
	public static final int STATE_PAUSED = 2;
	public static final int STATE_FAILED = 3;
	public static final int STATE_FINISHED = 4; // 下载结束
	public static final int STATE_DOWNLOADING = -1;
	public static final int STATE_DELETED  = 8; // 删除
	
	public boolean installed;
	
	protected static final DecimalFormat SIZE_FORMAT = new DecimalFormat("######.##");
	
	
	public byte mode;
	
	public int weight = 1;
	
	@BinaryField(key = 2000)
	public int appId;
	
	@BinaryField(key = 2001)
	public int versionCode;
	
	@BinaryField(key = 2002)
	public String version;
	
	@BinaryField(key = 2004)
	public int fileSize;
	
	public int errorCode = -1;
	
	@BinaryField(key = 2022)
	public String appName;
	
	public int sequence; // 顺序
	
	public int downloadedSize;
	
	public byte stars;
	
	public int appSource; // 来源: 3 MM, 4 天翼
	
	public String extraInfo;
	
	public boolean autoStart;
	
	public int previousState; // 下载管理改变状态前记下的状态
	
	public int currentState; // 下载结束时记下的状态
	
	@BinaryField(key = 1539)
	public String shortLink;
	
	public String remoteId;
	
	private int state = STATE_DEFAULT; // 任务状态
	
	private TaskCallback listener; // 任务更新监听器
	
	
	@Override
	public String getDecodedUrl() {
		// Without a package name, the URL hash from DownloadItem is used.
		if(TextUtils.isEmpty(name)) {
			return super.getDecodedUrl();
		}
		// The key is built once and reused, even if name or versionCode change later.
		if(decodedUrl == null) {
			StringBuilder sb;
			// Example: name com.a, versionCode 5 and appId 10 give HTTPcom.a5. The HTTP prefix is
			// left off only when appId is -1 and the URL does not start with http.
			if(appId == -1 && !isHttpUrl()) {
				sb = new StringBuilder();
			} else {
				sb = new StringBuilder("HTTP");
			}
			if(name != null) sb.append(name);
			decodedUrl = sb.append(versionCode).toString();
		}
		return decodedUrl;
	}
	
	public final synchronized void setState(int state) {
		this.state = state;
	}
	public final synchronized int getState() {
		return state;
	}
	
	public final void refreshState() {
		// Copies the synchronized state into currentState without changing state itself.
		currentState = getState();
	}
	
	public final void markPaused() {
		currentState = STATE_PAUSED;
	}
	
	public final void markRemoved() {
		currentState = STATE_DELETED;
	}
	
	public final void setListener(TaskCallback listener) {
		this.listener = listener;
	}
	
	public final TaskCallback getListener() {
		return listener;
	}
	
	public final void notifyListener() {
		// Runs the callback on the calling thread.
		if(listener != null) listener.onTaskUpdated(this);
	}
	
	public final void prepareListener() {
		if(listener != null) { TaskCallback callback = listener; }
	}
	
	public final void checkListener() {
		if(listener != null) { TaskCallback callback = listener; }
	}
	
	public final void resetListener() {
		if(listener != null) { TaskCallback callback = listener; }
	}
	
	public final void releaseListener() {
		if(listener !=null ) { TaskCallback callback = listener; }
	}
	
	@Override
	public final String toString(){
		StringBuffer buf = new StringBuffer();
			buf.append(appId).append(":");
			buf.append(name).append(":");
			buf.append(versionCode).append(":");
			buf.append(version).append(":");
			buf.append(state);
		return buf.toString();
	}
	
}
