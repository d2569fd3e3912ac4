/*
 * A Handler that calls TaskRegistry.notifyListeners on its looper for every message, ignoring
 * what. TaskRegistry binds it to the main looper.
 */
package com.mellario.download2;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class NotifyHandler extends Handler {
	
	final TaskRegistry owner;
	
	NotifyHandler(TaskRegistry owner, Looper looper) {
		super(looper);
		this.owner = owner;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		owner.notifyListeners();
	}
	
}
