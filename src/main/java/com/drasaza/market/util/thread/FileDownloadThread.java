/*
 * Worker thread that downloads queued FileTask URLs one after another with HttpURLConnection,
 * writes each to the task's file path and broadcasts its state through action 2. enqueue adds a
 * task and wakes the thread. doInBackground loops on takeTask, which waits on this object while
 * the queue is empty. A failure marks the task FAIL and deletes the partial file, and an interrupt
 * ends the loop.
 */
package com.drasaza.market.util.thread;

import android.content.Context;
import android.content.Intent;

import com.drasaza.market.util.broadcast.ActionReceiver;
import com.drasaza.market.util.file.FileUtils;
import com.drasaza.market.util.network.downloads.FileTask;
import com.drasaza.market.util.network.downloads.FileTask.FileTaskStatus;
import com.drasaza.market.util.network.downloads.FileTask.ShowType;
import com.drasaza.market.util.tools.NetworkUtils;
import com.drasaza.market.util.queue.TaskQueue;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloadThread extends AsyncTask {

    private Context                    context    = null;
    // 下载任务队列
    private TaskQueue<String, FileTask> fileTasks = new TaskQueue<String, FileTask>();


    public FileDownloadThread(Context context) {

        this.context = context.getApplicationContext();
    }


    @Override
    protected void doInBackground() {
        OutputStream output = null;
        // Thread.interrupted() clears the flag as it reads it; the loop exits on the first
        // interrupt it sees.
        while (!Thread.interrupted()) {
            FileTask task = takeTask();
            // A null task means takeTask woke from wait without work, through a notify or an
            // interrupt, so the loop just checks again.
            if (task != null) {
                if (!NetworkUtils.isNetworkConnected(context)) {
                    task.setFileTaskStatus(FileTaskStatus.FAIL);
                    notifyTask(task);
                    continue;
                }
                InputStream input = null;
                HttpURLConnection client = null;
                // 文件下载
                try {
                    // 连接服务器
                    String file = task.getTag();
                    URL url = new URL(file);
                    client = (HttpURLConnection) url.openConnection();
                    client.setConnectTimeout(30000);
                    client.setReadTimeout(30000);
                    // Redirects are not followed. Any code other than 200 is thrown as an
                    // IOException, which sends the task to the failure path below.
                    client.setInstanceFollowRedirects(false);
                    client.connect();
                    if (HttpURLConnection.HTTP_OK != client.getResponseCode()) {
                        throw new IOException();
                    }
                    // 服务器文件长度
                    int contentLength = client.getContentLength();
                    // Without a positive Content-Length no progress can be computed, so the task
                    // fails. The continue still runs the finally block, which disconnects.
                    if (contentLength <= 0) {
                        task.setFileTaskStatus(FileTaskStatus.FAIL);
                        notifyTask(task);
                        continue;
                    }
                    // 下载文件
                    input = client.getInputStream();
                    output = new FileOutputStream(task.getFilePath(context)); 
                    int totalRead = 0;
                    byte[] buffer = new byte[1024];
                    int read = 0;
                    while (!Thread.interrupted() && (read = input.read(buffer)) != -1) {
                        totalRead += read;
                        output.write(buffer, 0, read);
                        // Multiplying by 100L in long arithmetic keeps the product from
                        // overflowing int before the division. For example, 30,000,000 of
                        // 60,000,000 bytes gives 50.
                        int progress = (int) (totalRead * 100L / contentLength);
                        // 回调更新进度
                        task.setProgress(progress); 
                    }
                    // read is not -1 only when the loop stopped on an interrupt. The flag, cleared
                    // by Thread.interrupted(), is set again so the outer loop ends. The
                    // IOException sends the task to the failure path, which deletes the partial
                    // file.
                    if (read != -1) {
                        Thread.currentThread().interrupt();
                        throw new IOException();
                    }
                    // 通知文件下载成功
                    notifyTask(task);
                    continue;
                } catch (Exception e) {
                    // Any exception, the interrupt case included, deletes the partial file; the
                    // task is then marked FAIL after the finally block.
                    FileUtils.deleteFile(task.getFilePath(context));
                    e.printStackTrace();
                } finally {
                    if (input != null) {
                        try {
                            input.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (output != null) {
                        try {
                            output.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (client != null) {
                        client.disconnect();
                    }
                }
                // 下载失败
                task.setFileTaskStatus(FileTaskStatus.FAIL);
                notifyTask(task);
            }
        }

    }


    // 通知任务进度
    private void notifyTask(FileTask task) {

        // Tasks with a show type other than NONE are broadcast on every call; tasks with
        // ShowType.NONE are announced only on SUCCESS or FAIL.
        if (task.getShowType() != ShowType.NONE || task.getFileTaskStatus() == FileTaskStatus.SUCCESS || task.getFileTaskStatus() == FileTaskStatus.FAIL) {
            Intent intent = new Intent(ActionReceiver.actionFor(context, 2));
            intent.putExtra("extra_object", task);
            context.sendBroadcast(intent);
        }
    }


    // 向任务队列中加入任务
    private synchronized boolean offerTask(FileTask task) {

        return fileTasks.addTask(task.getTag(), task);
    }


    // 从任务队列中获取任务
    private synchronized FileTask takeTask() {

        FileTask task = fileTasks.pollTask();
        // Waits on this thread object until enqueue calls notifyAll, then returns null so the
        // caller polls again. An interrupt during the wait becomes the interrupt flag again, which
        // the caller's loop condition reads.
        if (task == null) {
            try {
                wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return task;
    }


    // 判断任务队列是否为空
    private synchronized boolean isQueueEmpty() {

        return fileTasks.size() <= 0;
    }


    // 任务加入到队列
    public synchronized void enqueue(FileTask task) {

        boolean success = offerTask(task);
        // When addTask reports false, the task is marked WAITING and broadcast instead.
        if (!success) {
            task.setFileTaskStatus(FileTaskStatus.WAITING);
            notifyTask(task);
        }

        // Wakes the worker waiting in takeTask. Both methods hold this object's lock, so the task
        // is already in the queue when the worker polls again.
        if (!isQueueEmpty()) {
            notifyAll();

        }
    }

}
