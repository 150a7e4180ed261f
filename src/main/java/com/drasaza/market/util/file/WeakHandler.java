/*
 * Handler that holds its callback only weakly, so queued messages don't keep the callback alive;
 * once it is collected, handleMessage silently drops messages.
 */
package com.drasaza.market.util.file;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 弱应用消息传递
 * 
 */
public class WeakHandler<T extends MessageCallback> extends Handler {

	private WeakReference<T> callbackRef;

	public WeakHandler(T callback) {
		callbackRef = new WeakReference<T>(callback);
	}

	@Override
	public void handleMessage(Message message) {
		T t = callbackRef.get();
		if (t != null && message != null) {
			t.onHandlerMessage(message);
		}
	}
}
