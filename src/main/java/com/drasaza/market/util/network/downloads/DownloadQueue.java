/*
 * Lazily starts one FileDownloadThread on the first submission and hands each task to it; a null
 * context or null task is dropped without building the singleton.
 */
package com.drasaza.market.util.network.downloads;

import android.content.Context;

import com.drasaza.market.util.thread.FileDownloadThread;

public class DownloadQueue {
    private FileDownloadThread worker;

    private static DownloadQueue instance;

    /**
     * The worker starts here, before the first task is enqueued.
     */
    private DownloadQueue(Context context) {
        worker = new FileDownloadThread(context);
        worker.start();
    }

    private static synchronized DownloadQueue getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadQueue(context);
        }
        return instance;
    }

    public static synchronized void submitTask(Context context, FileTask task) {
        if (context != null) {
            if (task == null) {
                return;
            }

            getInstance(context);

            instance.worker.enqueue(task);
        }
    }

}
