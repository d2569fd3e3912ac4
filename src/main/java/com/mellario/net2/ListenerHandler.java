/*
 * Forwards each message to the owner's listener at delivery time, so a later setListener takes
 * effect; messages are dropped while it is null.
 */
package com.mellario.net2;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class ListenerHandler extends Handler {
	final ImageLoader owner;

	ListenerHandler(ImageLoader owner, Looper looper) {
		super(looper);
		this.owner = owner;
	}

	@Override
	public final void handleMessage(Message msg) {
		if (this.owner.listener != null) {
			owner.listener.onMessage(msg);
		}
	}
}
