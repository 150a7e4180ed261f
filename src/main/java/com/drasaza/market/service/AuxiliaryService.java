/*
 * Background service that starts MessageService whenever it is not running. On creation it posts
 * message 1 to a WeakHandler; handling that message checks for MessageService, starts it if
 * absent, and reposts itself one second later, so the check repeats every second. onBind returns
 * null, so clients cannot bind to it.
 */
package com.drasaza.market.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Message;

import com.drasaza.market.util.app.StorageUtils;
import com.drasaza.market.util.broadcast.MessageListener;
import com.drasaza.market.util.file.MessageCallback;
import com.drasaza.market.util.file.WeakHandler;

public class AuxiliaryService extends Service implements MessageCallback,
		MessageListener {

	protected WeakHandler<MessageCallback> handler;

	@Override
	public void onCreate() {
		super.onCreate();
		handler = new WeakHandler<MessageCallback>(this);
		// Clearing pending copies first means only one message-1 loop is queued.
		handler.removeMessages(1);
		handler.sendEmptyMessage(1);
	}

	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onHandlerMessage(Message message) {
		switch (message.what) {
		case 1:
			// Keep MessageService alive, re-checking every second
			if (!StorageUtils.isServiceRunning(AuxiliaryService.this,
					MessageService.class.getCanonicalName())) {
				startService(new Intent(AuxiliaryService.this,
						MessageService.class));
			}
			handler.removeMessages(1);
			handler.sendEmptyMessageDelayed(1, 1000l);
			break;
		}
	};

	@Override
	public void onMessage(Message message) {

	}

}
