/*
 * Turns app-internal broadcasts into Message objects for a MessageListener. Each numeric id is
 * registered as the package name plus the id. onReceive parses that id back into what, fills arg1,
 * arg2 and obj from extras, and posts the message through a WeakHandler, whose callback forwards
 * it to the current listener.
 */
package com.drasaza.market.util.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Message;

import com.drasaza.market.util.file.MessageCallback;
import com.drasaza.market.util.file.WeakHandler;
import com.drasaza.market.util.text.StringUtils;

/**
 * 广播消息接收
 * 
 */
public class ActionReceiver implements MessageCallback {
	private MessageListener listener;

	// 监听事件，扩展信息extra_arg1、extra_arg2、extra_object
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent action) {
			// An action of "<package>7" gives what 7; a non-numeric remainder makes parseInt
			// throw.
			int what = Integer.parseInt(action.getAction().replaceFirst(context.getPackageName(), ""));
			Message message = new Message();
			message.what = what;
			message.arg1 = action.getIntExtra("extra_arg1", 0);
			message.arg2 = action.getIntExtra("extra_arg2", 0);
			String aName = action.getStringExtra("aName");
			// obj holds the "pName" string only for package removed or replaced events; otherwise,
			// including when aName is missing, it holds "extra_object".
			if (StringUtils.isEmpty(aName)
					|| !(aName.equals("android.intent.action.PACKAGE_REMOVED") || aName
							.equals("android.intent.action.PACKAGE_REPLACED"))) {
				message.obj = action.getSerializableExtra("extra_object");
			} else {
				message.obj = action.getStringExtra("pName");
			}
			handler.sendMessage(message);
		}
	};

	private Context context;

	private WeakHandler<MessageCallback> handler;

	// 设置监听
	public void setListener(MessageListener listener) {
		this.listener = listener;
	}

	public ActionReceiver(Context context, int[] actionIds) {
		this.context = context;
		this.handler = new WeakHandler<MessageCallback>(this);
		IntentFilter filter = new IntentFilter();
		for (int i = 0; i < actionIds.length; i++) {
			filter.addAction(actionFor(context, actionIds[i]));
		}
		// From Android 13 the receiver is registered as not exported, so only broadcasts from
		// within this app reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter);
		}
	}

	public void unregister() {
		try {
			context.unregisterReceiver(receiver);
		} catch (Exception e) { // ignore exception
		}
		// Clearing the listener also drops any messages still queued in the handler.
		this.listener = null;
	}

	public static String actionFor(Context context, int event) {
		return context.getPackageName() + event;
	}

	@Override
	public void onHandlerMessage(Message message) {
		if (listener != null) {
			listener.onMessage(message);
		}
	}

}
