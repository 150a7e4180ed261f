package com.drasaza.market.net;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Progress of one download, delivered on the main thread. The constructor takes the offset the
 * transfer resumes from, so the reported counts cover the whole file: with 1000 bytes already on
 * disk and 500 of a 2000-byte remainder received, it reports 1500 of 3000.
 */
public abstract class UiProgressCallback {

	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	private long start;

	private long lastBytes;

	private long lastTime = SystemClock.elapsedRealtime();

	public UiProgressCallback(long start) {
		this.start = start;
		this.lastBytes = start;
	}

	/**
	 * The offset the transfer resumes from.
	 */
	long start() {
		return start;
	}

	/**
	 * Called by HttpManager when the server ignored the range and sends the file from its first
	 * byte.
	 */
	void restart() {
		start = 0;
		lastBytes = 0;
	}

	/**
	 * Called by HttpManager on its download thread with the bytes received in this transfer and
	 * the length of this transfer, -1 when the server sent none (the total is then -1 and the
	 * progress 0). The speed is in bytes per second since the previous call.
	 */
	void onProgress(long received, long contentLength) {
		final long bytesRead = start + received;
		final long total = contentLength >= 0 ? start + contentLength : -1;
		long now = SystemClock.elapsedRealtime();
		long elapsed = now - lastTime;
		final float speed = elapsed > 0 ? (bytesRead - lastBytes) * 1000f / elapsed : 0f;
		lastTime = now;
		lastBytes = bytesRead;
		final float progress = total > 0 ? (float) bytesRead / total : 0f;
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				onProgressWithSpeedUi(bytesRead, total, progress, speed);
			}
		});
	}

	/**
	 * Called by HttpManager on its download thread when a transfer that was not cancelled fails:
	 * the connection broke or the server answered with a status other than 200 or 206.
	 */
	void onFailure() {
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				onFailureUi();
			}
		});
	}

	public abstract void onProgressWithSpeedUi(long bytesRead, long total, float progress, float speed);

	/**
	 * The failure, on the main thread. Does nothing unless overridden.
	 */
	public void onFailureUi() {
	}
}
