package com.mellario.download2;

public interface DownloadListener {
	
	public void onTasksChanged();
	
}
