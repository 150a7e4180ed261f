package com.drasaza.market.util.broadcast;

import android.os.Message;

/**
 * 自定义广播消息接收接口
 * 
 */
public interface MessageListener {
	// 消息接收事件
	public void onMessage(Message message);
}
