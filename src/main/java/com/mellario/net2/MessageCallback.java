/*
 * Receives ImageLoader's finish messages; arg1 holds the item position.
 */
package com.mellario.net2;

import android.os.Message;

public interface MessageCallback {

	// 收到消息时调用此方法，在主线程中执行
	public void onMessage(Message msg);

}
