/*
 * Serves bitmaps for ImageTask requests from one lazily built singleton: a synchronous look in an
 * LRU cache, then background work whose result is announced by broadcast under action 1. A miss
 * goes either to the download queue or to a thread that reads the file. A finished download
 * returns as message 2 through the ActionReceiver and is read by a second thread with its cache
 * off, and both threads report to one callback.
 */
package com.drasaza.market.util.network.downloads.image;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Message;

import com.drasaza.market.common.AppSettings;
import com.drasaza.market.util.tools.NetworkUtils;
import com.drasaza.market.util.broadcast.ActionReceiver;
import com.drasaza.market.util.broadcast.MessageListener;
import com.drasaza.market.util.file.BitmapUtils;
import com.drasaza.market.util.file.FileUtils;
import com.drasaza.market.util.network.downloads.DownloadQueue;
import com.drasaza.market.util.network.downloads.FileTask;
import com.drasaza.market.util.thread.ImageLoadThread;

public class ImageLoader implements MessageListener {
    private static ImageLoader instance;

    private Context context;
    /**
     * used for loading image from file or internet
     */
    private ImageLoadThread networkThread;

    /**
     * used for loading images whose download has finished
     */
    private ImageLoadThread localThread;

    private ActionReceiver receiver;

    private BitmapCache<String> bitmapCache;

    /**
     * A null bitmap on the first attempt of an internet task sends the task to the download queue.
     * Any other result, a null bitmap included, is broadcast, while putToCache ignores the null.
     */
    private ImageLoadThread.ImageLoadCallback listener = new ImageLoadThread.ImageLoadCallback() {
        @Override
        public void onImageLoaded(boolean bFirst, ImageTask task, Bitmap bitmap) {
            if (bitmap == null && bFirst && task.getGetType() == ImageTask.GetType.INTERNET) {
                DownloadQueue.submitTask(context, task);
            }else{
                putToCache(task, bitmap);
                broadcastResult(task);
            }

        }
    };

    private ImageLoader(Context context) {
        this.context = context.getApplicationContext();
        bitmapCache = new BitmapCache<>(this.context);
        initHandler();

        networkThread = new ImageLoadThread(this.context);
        networkThread.setListener(listener);
        networkThread.start();

        // the loader for images whose download has finished
        localThread = new ImageLoadThread(this.context);
        localThread.setCacheEnabled(false);
        localThread.setListener(listener);
        localThread.start();
    }

    private void initHandler() {
        if (receiver == null) {
            receiver = new ActionReceiver(context, new int[]{2});
            receiver.setListener(this);
        }
    }

    private static synchronized ImageLoader getInstance(Context context) {
        if (instance == null)
            instance = new ImageLoader(context);
        return instance;
    }

    /**
     * Returns the cached bitmap, or null while work starts in the background; the final result
     * arrives later by broadcast, not through this return value.
     */
    public static Bitmap load(Context context, ImageTask image) {
        Bitmap bitmap = null;

        if (context != null) {
            if (image == null) {
                return bitmap;
            }
            // With the saved setting on and no Wi-Fi, an internet task is changed to FILE, so only
            // a file already on disk is read and no download starts. The caller's own task object
            // is changed.
            if(AppSettings.isNdisplayImage(context) && !NetworkUtils.isWifiConnected(context) && image.getGetType() == ImageTask.GetType.INTERNET){
                image.setGetType(ImageTask.GetType.FILE);
            }

            getInstance(context);

            // A reload starts a download but still falls through to the cache, so the old bitmap
            // can be returned now and replaced when the download ends.
            if (image.isReload()) {
                // 如果是强制加载则从网络加载
                DownloadQueue.submitTask(context, image);
            }

            bitmap = instance.getFromCache(image);
            if (bitmap == null) {
                if (image.getGetType() == ImageTask.GetType.RAM) {
                    return bitmap;
                }

                // 如果文件不存在
                if (FileUtils.isMissingOrEmpty(image.getFilePath(context)) && image.getGetType() == ImageTask.GetType.INTERNET) {
                    DownloadQueue.submitTask(context, image);
                } else {
                    instance.networkThread.enqueue(image);
                }
            }
        }
        return bitmap;
    }

    /**
     * get the bitmap from cache
     *
     * @return the Bitmap if it is in the cache or generated from
     * pre-exists copy
     */
    public synchronized Bitmap getFromCache(final ImageTask image) {
        Bitmap bitmap = null;
        if (image != null) {
            // Keys join the tag and the enum name, e.g. tag "a.png" with ROUND gives "a.pngROUND".
            // This reads the instance field, so getInstance must have run first.
            if (instance.bitmapCache.contains(image.getTag() + image.getImageType())) {
                bitmap = instance.bitmapCache.get(image.getTag() + image.getImageType());
                if (bitmap != null) {
                    return bitmap;
                } else {
                    // the entry holds no bitmap, drop it
                    instance.bitmapCache.remove(image.getTag() + image.getImageType());
                }
            } else if (image.getImageType() == ImageTask.ImageType.ROUND) {

                // not exist round copy, but normal
                if (instance.bitmapCache.contains(image.getTag() + ImageTask.ImageType.NORMAL)) {
                    // A missing ROUND or FIXWIDTH copy is derived from the NORMAL copy of the same
                    // tag and cached under its own key; a recycled normal copy is skipped.
                    Bitmap normal = instance.bitmapCache.get(image.getTag() + ImageTask.ImageType.NORMAL);
                    if (normal != null && !normal.isRecycled()) {
                        bitmap = BitmapUtils.toRoundBitmap(normal, image.getAngle());
                        bitmapCache.put(image.getTag() + ImageTask.ImageType.ROUND, bitmap);
                    }
                }
            } else if (image.getImageType() == ImageTask.ImageType.FIXWIDTH) {

                if (instance.bitmapCache.contains(image.getTag() + ImageTask.ImageType.NORMAL)) {
                    Bitmap normal = instance.bitmapCache.get(image.getTag() + ImageTask.ImageType.NORMAL);
                    if (normal != null && !normal.isRecycled()) {
                        bitmap = BitmapUtils.scaleToWidth(normal, image.getFixWidth());
                        bitmapCache.put(image.getTag() + ImageTask.ImageType.FIXWIDTH, bitmap);
                    }
                }
            }
        }
        return bitmap;
    }

    /**
     * add the new bitmap into cache, overwrite the old one
     */
    public synchronized void putToCache(ImageTask image, Bitmap bitmap) {
        if (image != null && bitmap != null) {

            if (bitmapCache.contains(image.getTag() + image.getImageType())) {
                // The replaced bitmap is left to the garbage collector: views and colour pickers
                // handed it from the cache may still be using it.
                bitmapCache.remove(image.getTag() + image.getImageType());
            }
            // The new bitmap is stored under the NORMAL key whatever the task's image type, so
            // getFromCache rebuilds shaped copies from it.
            bitmapCache.put(image.getTag() + ImageTask.ImageType.NORMAL, bitmap);

        }
    }

    private void broadcastResult(ImageTask image) {
        Intent intent = new Intent(ActionReceiver.actionFor(instance.context,
                1));
        intent.putExtra("extra_object", image);
        instance.context.sendBroadcast(intent);
    }

    @Override
    public void onMessage(Message msg) {
        switch (msg.what) {
            case 2:
                if (msg.obj instanceof ImageTask) {
                    ImageTask image = (ImageTask) msg.obj;
                    // Only SUCCESS and FAIL are acted on; other statuses are ignored.
                    if (image.getFileTaskStatus() == FileTask.FileTaskStatus.SUCCESS) {
                        instance.localThread.enqueue(image);
                    } else if (image.getFileTaskStatus() == FileTask.FileTaskStatus.FAIL) {
                        broadcastResult(image);
                    }
                }
                break;
        }
    }
}
