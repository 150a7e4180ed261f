/*
 * Feeds downloaded files to one shared background UnzipWorker. The first download call creates the
 * instance and starts its worker thread. Later calls enqueue a BRTask only when the entity has
 * file data and its data file exists with a nonzero length.
 */
package com.drasaza.market.util.broadcast;

import android.content.Context;

import com.drasaza.market.data.entity.DownloadEntity;
import com.drasaza.market.util.file.FileUtils;
import com.drasaza.market.util.network.downloads.BRTask;
import com.drasaza.market.util.text.StringUtils;
import com.drasaza.market.util.thread.UnzipWorker;

public class DownloadStarter {
	private UnzipWorker worker;
	private static DownloadStarter instance;

	private DownloadStarter(Context context) {
		worker = new UnzipWorker(context);
		worker.start();
	}

	private synchronized static DownloadStarter getInstance(Context context) {
		if (instance == null) {
			instance = new DownloadStarter(context);
		}
		return instance;
	}

	public synchronized static void download(Context context, DownloadEntity downLoad) {
		if (!StringUtils.isEmpty(downLoad.getFileData())) {
			BRTask task = new BRTask(downLoad);
			// fileLength returns 0 for a missing file, so absent and empty data files are both
			// skipped.
			if (FileUtils.fileLength(task.getDataFilePath(context)) > 0) {
				getInstance(context);
				instance.worker.enqueue(task);
			}
		}
	}

}
