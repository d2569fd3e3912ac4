/*
 * A Handler that calls MemoryTaskRegistry.notifyListeners on its looper for every message,
 * whatever its what value. MemoryTaskRegistry binds it to the main looper.
 */
package com.mellario.download2;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class RegistryHandler extends Handler {
	
	final MemoryTaskRegistry owner;
	
	RegistryHandler(MemoryTaskRegistry owner, Looper looper) {
		super(looper);
		this.owner = owner;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		owner.notifyListeners();
	}
	
}
