/*
 * Worker thread that turns queued ImageTask files into thumbnails. enqueue adds a task and wakes
 * the loop, and takeTask waits on this object while the queue is empty. doInBackground decodes
 * each file and passes the result to the listener on this background thread. A missing or empty
 * file yields a null bitmap.
 */
package com.drasaza.market.util.thread;

import android.content.Context;
import android.graphics.Bitmap;

import com.drasaza.market.util.file.BitmapUtils;
import com.drasaza.market.util.file.FileUtils;
import com.drasaza.market.util.network.downloads.image.ImageTask;
import com.drasaza.market.util.queue.TaskQueue;

public class ImageLoadThread extends AsyncTask { 

	public interface ImageLoadCallback {
		public void onImageLoaded(boolean immediately, ImageTask task, Bitmap bitmap);
	}

	private Context context = null;
	private ImageLoadCallback listener = null;
	private TaskQueue<String, ImageTask> imageTasks = new TaskQueue<String, ImageTask>();
	private boolean cacheEnabled = true;

	public ImageLoadThread(Context context) {
		this.context = context.getApplicationContext();
	}

	public void setCacheEnabled(boolean cacheEnabled) {
		this.cacheEnabled = cacheEnabled;
	}

	public void setListener(ImageLoadCallback listener) {
		this.listener = listener;
	}

	@Override
	protected void doInBackground() {
		while (!Thread.interrupted()) {
			ImageTask task = takeTask();
			if (task != null) {
				Bitmap bitmap = null;
				boolean isMissingOrEmpty = FileUtils.isMissingOrEmpty(task
						.getFilePath(context));
				if (!isMissingOrEmpty) {
					bitmap = BitmapUtils.decodeThumbnail(task
							.getFilePath(context), task.getThumbnailWidth(),
							task.getThumbnailHeight());
					// With rotation requested, a landscape thumbnail is turned by -90 degrees and
					// the original is recycled; square and portrait ones are kept.
					if (bitmap != null && task.isRotate()
							&& bitmap.getWidth() > bitmap.getHeight()) {
						Bitmap rotateBitmap = BitmapUtils.rotateBitmap(
								bitmap, -90);
						bitmap.recycle();
						bitmap = rotateBitmap;
					}
				}
				if (listener != null && !Thread.interrupted()) {
					// cacheEnabled is passed as the callback's immediately argument; the callback
					// is skipped once the thread is interrupted.
					listener.onImageLoaded(cacheEnabled, task, bitmap);
				}
			}
		}
	}

	private synchronized void offerTask(ImageTask task) {
		imageTasks.addTask(task.getTag(), task);
	}

	private synchronized ImageTask takeTask() {
		ImageTask task = imageTasks.pollTask();
		if (task == null) {
			try {
				// Returns null after waking; the interrupt is restored so the loop condition ends
				// the thread.
				wait();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		return task;
	}

	private synchronized boolean isQueueEmpty() {
		return imageTasks.size() <= 0;
	}

	public synchronized void enqueue(ImageTask task) {
		offerTask(task);
		if (!isQueueEmpty()) {
			notifyAll();
		}
	}
}
