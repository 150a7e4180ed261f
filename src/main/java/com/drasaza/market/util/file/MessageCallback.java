/*
 * Receives the messages that a WeakHandler delivers on its looper thread.
 */
package com.drasaza.market.util.file;

import android.os.Message;

/**
 * Handler消息回调接口
 * 
 */
public interface MessageCallback {
	public abstract void onHandlerMessage(Message message);
}
