/*
 * A started service that downloads a new APK over HTTP on a background thread, shows progress in
 * an ongoing notification, and at the end either opens the system installer on the file or shows a
 * failure toast, then stops itself. onStartCommand creates the channel and the notification and
 * starts the thread. download writes the file and posts every notification change, and the final
 * step, to the main thread through mainHandler. The builder and notificationManager fields are
 * shared between those posted runnables.
 */
package com.drasaza.market.util.ui;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import com.drasaza.market.R;
import com.drasaza.market.util.app.StorageUtils;
import com.drasaza.market.util.toast.ToastUtil;
import com.drasaza.market.util.tools.ApkInstaller;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a new client APK (extras downurl and, optionally, app_name) with its progress in a
 * notification, then hands the file to the installer and stops.
 */
public class UpdateServer extends Service {
	private static final String CHANNEL_ID = "update";
	private static final int NOTIFICATION_ID = 1001;

	private NotificationManager notificationManager;
	private NotificationCompat.Builder builder;
	/**
	 * Carries work from the download thread to the main thread; both the progress updates and the
	 * install step run there.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	@Override
	public IBinder onBind(Intent intent) {
		// The service cannot be bound; it runs only when started.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final String url = intent.getStringExtra("downurl");
		String appName = intent.getStringExtra("app_name");
		if (appName == null) {
			appName = getString(R.string.app_name);
		}
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification channels exist from API 26 on. IMPORTANCE_LOW shows progress without a
		// sound.
		if (Build.VERSION.SDK_INT >= 26) {
			notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, appName, NotificationManager.IMPORTANCE_LOW));
		}
		builder = new NotificationCompat.Builder(this, CHANNEL_ID)
				.setSmallIcon(android.R.drawable.stat_sys_download)
				.setContentTitle(appName)
				.setContentText("正在下载 0%")
				.setProgress(100, 0, false)
				.setOngoing(true);
		notificationManager.notify(NOTIFICATION_ID, builder.build());
		// Every run writes to the same update.apk under the market's folder on the storage path,
		// replacing any earlier download.
		final File apk = new File(StorageUtils.getStoragePath(this) + "/Android/data/com.drasaza.market/apps/update.apk");
		new Thread(new Runnable() {
			@Override
			public void run() {
				download(url, apk);
			}
		}).start();
		// NOT_STICKY: if the process is killed, the service is not restarted, so a download cut
		// off this way is not resumed.
		return START_NOT_STICKY;
	}

	private void download(String url, final File apk) {
		boolean done = false;
		try {
			// Creates the apps folder the first time. mkdirs returns false when the folder already
			// exists, and that return value is ignored.
			apk.getParentFile().mkdirs();
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(30000);
			// getContentLength is -1 when the server sends no length. total then stays
			// non-positive, and the progress bar stays at 0 for the whole download.
			long total = connection.getContentLength();
			InputStream input = connection.getInputStream();
			FileOutputStream output = new FileOutputStream(apk);
			byte[] buffer = new byte[8192];
			long read = 0;
			int lastPercent = 0;
			int n;
			while ((n = input.read(buffer)) > 0) {
				output.write(buffer, 0, n);
				read += n;
				if (total > 0) {
					// The multiplication is done in long so it cannot overflow: 3,000,000 bytes
					// read out of 12,000,000 gives 25.
					final int percent = (int) (read * 100 / total);
					// The notification is redrawn only when the whole percent changes.
					if (percent != lastPercent) {
						lastPercent = percent;
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								builder.setProgress(100, percent, false).setContentText("正在下载 " + percent + "%");
								notificationManager.notify(NOTIFICATION_ID, builder.build());
							}
						});
					}
				}
			}
			output.close();
			input.close();
			connection.disconnect();
			// done becomes true only after every stream has closed without an exception. Any
			// failure leaves it false, and the toast is shown instead of the installer.
			done = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The result is copied into a final variable so the anonymous Runnable can read it.
		final boolean success = done;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				notificationManager.cancel(NOTIFICATION_ID);
				if (success) {
					ApkInstaller.install(UpdateServer.this, apk.getAbsolutePath());
				} else {
					ToastUtil.showToast(UpdateServer.this, "下载失败，请稍后重试");
				}
				// The service stops in both cases, after its notification has been removed.
				stopSelf();
			}
		});
	}
}
