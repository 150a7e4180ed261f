package com.drasaza.market.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Message;

import com.drasaza.market.data.entity.DownloadEntity;
import com.drasaza.market.util.broadcast.ActionReceiver;
import com.drasaza.market.util.broadcast.MessageListener;
import com.drasaza.market.util.network.downloads.BRTask;
import com.drasaza.market.util.toast.ToastUtil;
import com.drasaza.market.util.tools.ApkInstaller;

/**
 * The background service the home screens, BootReceiver and AuxiliaryService keep running, and the
 * install step for a finished download. While it runs it shows the text of message 6 (download and
 * unpack results) as a toast.
 */
public class MessageService extends Service implements MessageListener {

	private ActionReceiver receiver;

	@Override
	public void onCreate() {
		super.onCreate();
		receiver = new ActionReceiver(this, new int[]{ 6 });
		receiver.setListener(this);
	}

	@Override
	public void onDestroy() {
		receiver.unregister();
		super.onDestroy();
	}

	@Override
	public void onMessage(Message message) {
		ToastUtil.showToast(this, (String) message.obj);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	/**
	 * Hands the downloaded APK to the installer. The file is the one the download task wrote
	 * (BRTask names it after the file link, or the data link when there is none).
	 */
	public static void startInstall(Context context, DownloadEntity download) {
		ApkInstaller.install(context, new BRTask(download).getFilePath(context));
	}
}
