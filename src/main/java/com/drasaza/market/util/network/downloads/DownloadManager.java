/*
 * Keeps one lazily built download queue from the thread package, held in a static field and set up
 * from the saved several-downloads setting. Entities become BRTask objects registered by key,
 * while cancelling goes straight to the queue and is skipped when the queue was never built.
 */
package com.drasaza.market.util.network.downloads;

import android.content.Context;

import com.drasaza.market.common.AppSettings;
import com.drasaza.market.data.entity.DownloadEntity;
import com.drasaza.market.util.text.StringUtils;

public class DownloadManager {


    private static DownloadManager instance;
    private static com.drasaza.market.util.thread.DownloadManager taskQueue;

    private DownloadManager(Context context) {
        taskQueue = new com.drasaza.market.util.thread.DownloadManager(context);
        taskQueue.setMultiTasks(AppSettings.isDownloadMultasks(context));
    }

    private static synchronized DownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadManager(context);
        }
        return instance;
    }

    /**
     * The task is added under its data url and again under its file link when both are non-empty,
     * so one entity can sit under two keys. With both empty, nothing is queued.
     */
    public static synchronized void addTask(Context context, DownloadEntity downloadEntity) {
        if (context != null) {
            BRTask task = new BRTask(downloadEntity);

            getInstance(context);

            if (!StringUtils.isEmpty(task.getDataUrl())) {
                instance.taskQueue.addTask(task.getDataUrl(), task);
            }
            if (!StringUtils.isEmpty(task.getTag())) {
                instance.taskQueue.addTask(task.getTag(), task);
            }
        }
    }

    /**
     * Unlike the other entry points this neither synchronizes nor builds the singleton, so before
     * the first add or init it does nothing.
     */
    public static void dispatchTask(Context context, DownloadEntity downloadEntity) {
        if(context!= null && downloadEntity != null) {
            if (instance != null && taskQueue != null) {
                instance.taskQueue.cancelDownload(context, downloadEntity);
            }
        }
    }

    public static synchronized void enqueueTask(Context context, DownloadEntity downloadEntity) {
        if (context != null) {
            DownloadManager.addTask(context, downloadEntity);
        }
    }

    public static synchronized void init(Context context){
        getInstance(context);
    }

    /**
     * Hands the saved several-downloads switch to the download queue.
     */
    public static synchronized void applySettings(Context context) {
        getInstance(context);
        taskQueue.setMultiTasks(AppSettings.isDownloadMultasks(context));
    }
}
