/*
 * Runs a single background loop that takes queued download tasks one at a time and unpacks each
 * archive under the storage root. enqueue adds a task and wakes the loop, and takeTask waits on
 * the same monitor while the queue is empty. For each task, the loop checks free space, then
 * unzipTask clears the package's obb folder, writes the entries, and adds their byte counts to the
 * task info. Success and failure are reported through broadcasts. A cancel flag on the task info,
 * which can be set while an entry is being written, stops extraction between reads.
 */
package com.drasaza.market.util.thread;

import android.content.Context;
import android.content.Intent;

import com.drasaza.market.R;
import com.drasaza.market.data.database.DownloadDao;
import com.drasaza.market.util.broadcast.ActionReceiver;
import com.drasaza.market.util.file.FileUtils;
import com.drasaza.market.util.network.downloads.BRTask;
import com.drasaza.market.util.queue.TaskQueue;
import com.drasaza.market.util.tools.NetworkUtils;
import com.drasaza.market.util.app.StorageUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

/**
 * Tasks are keyed by their tag in the queue, so a tag can be pending only once at a time.
 */
public class UnzipWorker extends AsyncTask {
    private Context context;
    private TaskQueue<String, BRTask> tasks = new TaskQueue<String, BRTask>();

    public UnzipWorker(Context context) {
        this.context = context;
    }

    @Override
    protected void doInBackground() {
        // Ends only when the thread's interrupt flag is set, including the flag that takeTask sets
        // again after an interrupted wait.
        while (!Thread.interrupted()) {
            // A null result means the wait ended with no task, so the loop simply checks again.
            BRTask task = takeTask();
            if (task != null) {
                //not enough free space: cancel and report
                long freeSpace = NetworkUtils.getFreeSpace(context);
                // The data size is multiplied by 1024 before the comparison, e.g. a size of 2048
                // needs at least 2,097,152 free.
                if (freeSpace < task.getInfo().getDataSize() * 1024L) {
                    task.getInfo().setCancelZip(true);
                    Intent message = new Intent(ActionReceiver.actionFor(context, 6));
                    message.putExtra("extra_object", context.getString(R.string.sd_unzip_prompt));
                    context.sendBroadcast(message);
                } else {
                    //unzip
                    try {
                        unzipTask(task);
                        // A task cancelled during extraction gets no status update and no success
                        // broadcast, but it does not count as an error either.
                        if (!task.getInfo().isCancelZip()) {
                            task.getInfo().setZipStatus(1);
                            DownloadDao.updateStatus(context, task.getInfo());
                            Intent message = new Intent(ActionReceiver.actionFor(context, 5));
                            message.putExtra("extra_object", task.getInfo());
                            context.sendBroadcast(message);
                        }
                    } catch (Exception e) {
                        // Any exception, including IO errors from opening the archive, marks the
                        // task both cancelled and failed so callers can tell it apart from a user
                        // cancel.
                        Intent message = new Intent(ActionReceiver.actionFor(context, 6));
                        message.putExtra("extra_object", context.getString(R.string.sd_unzip_exception_prompt));
                        context.sendBroadcast(message);
                        task.getInfo().setCancelZip(true);
                        task.getInfo().setZipException(true);
                        e.printStackTrace();
                    }

                }
            }
        }
    }


    @SuppressWarnings({"rawtypes", "unchecked"})
    private void unzipTask(BRTask task) throws IOException {
        // Entry names are decoded as GBK, so non-ASCII names in archives built with that charset
        // keep their characters.
        ZipFile zipFile = new ZipFile(task.getDataFilePath(context), "GBK");
        Enumeration entries = (Enumeration) zipFile.getEntries();
        String packageName = task.getInfo().getPackageName();
        // Files under the package's obb folder are deleted before extraction so old data is not
        // mixed with the new archive.
        File clearFile = new File(StorageUtils.getRootPath(context) + "/Android/obb/" + packageName + "/");
        if (clearFile.exists()) {
            clearDirectory(clearFile, true);
        }
        File rootDir = new File(StorageUtils.getRootPath(context));

        // The cancel flag is checked before each entry, so a cancel stops the loop after the
        // current entry.
        while (entries.hasMoreElements() && !task.getInfo().isCancelZip()) {
            ZipEntry entry = (ZipEntry) entries.nextElement();
            String zipEntryName = entry.getName();
            String outPathString = StorageUtils.getRootPath(context) + "/" + zipEntryName;
            // Entries whose canonical path leaves the storage root are skipped, such as a name
            // starting with "../".
            if (!isInsideDirectory(rootDir, new File(outPathString))) {
                continue;
            }

            if (entry.isDirectory()) {
                // Get the directory of the unzipped file
                File filepath = new File(outPathString);
                // If the directory does not exist, it is generated
                if (!filepath.exists()) {
                    filepath.mkdirs();
                }
                continue;
            } else {
                // For "a/b.obb" the parent becomes root + "/a"; for a top-level "x.apk" it becomes
                // the root itself.
                String parentPath = outPathString.substring(0, outPathString.lastIndexOf("/"));
                // Get the directory of the unzipped file
                File filepath = new File(parentPath);
                // If the directory does not exist, it is generated
                if (!filepath.exists()) {
                    filepath.mkdirs();
                }
            }
            File unzipDir;
            // Top-level APK entries go to the task's own file path, while every other entry maps
            // onto the storage root.
            if (zipEntryName.toLowerCase().endsWith(".apk")) {
                unzipDir = new File(task.getFilePath(context));
            } else if (zipEntryName.toLowerCase().endsWith(".obb")) {
                unzipDir = new File(outPathString);
            } else {
                unzipDir = new File(outPathString);
            }
            // Skip entries that were already extracted completely
            if (FileUtils.fileLength(unzipDir) == entry.getSize()) {
                task.getInfo().addZipSize(entry.getSize());
                continue;
            }
            // Entries inside folders are written under the storage root. Top-level entries are
            // written only when they are APKs, and any other top-level file is skipped.
            if (zipEntryName.contains("/")) {
                BufferedOutputStream dest = new BufferedOutputStream(
                        new FileOutputStream(StorageUtils.getRootPath(context) + "/" + zipEntryName));
                // Gets the input stream for the compression entry
                BufferedInputStream is = new BufferedInputStream(zipFile.getInputStream(entry));
                // Unzip the output of the current file

                byte[] buffer = new byte[1024];
                int size = is.read(buffer);
                while (size != -1) {
                    dest.write(buffer, 0, size);
                    task.getInfo().addZipSize(size);
                    size = is.read(buffer);
                    // Checked after each 1 KB read, so a cancel can leave a partly written file.
                    // That file is rewritten next time because its length will not match the entry
                    // size.
                    if (task.getInfo().isCancelZip()) {
                        break;
                    }
                }
                dest.close();
            } else if (zipEntryName.length() > 4 && ".apk".equalsIgnoreCase(zipEntryName.substring(zipEntryName.length() - 4, zipEntryName.length()))) {
                // A top-level APK is always written to the task's file path, whatever its name
                // inside the archive.
                String apkAbsolutePath = task.getFilePath(context);

                BufferedOutputStream dest = new BufferedOutputStream(
                        new FileOutputStream(apkAbsolutePath));
                // Gets the input stream for the compression entry
                BufferedInputStream is = new BufferedInputStream(zipFile.getInputStream(entry));
                // Unzip the output of the current file

                byte[] buffer = new byte[1024];
                int size = is.read(buffer);
                while (size != -1) {
                    dest.write(buffer, 0, size);
                    task.getInfo().addZipSize(size);
                    size = is.read(buffer);
                    if (task.getInfo().isCancelZip()) {
                        break;
                    }
                }
                dest.close();

            }
        }
        zipFile.close();
    }

    /**
     * Compares canonical paths against the base plus a separator, so "/sdcard2/a" does not count
     * as inside "/sdcard".
     */
    private static boolean isInsideDirectory(File base, File target) throws IOException {
        String basePath = base.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return targetPath.equals(basePath) || targetPath.startsWith(prefix);
    }

    /**
     * When onlyClearContent is true, the flag is passed down the recursion, so files at every
     * depth are deleted while all directories, nested ones included, are kept.
     */
    private void clearDirectory(File lFile, boolean onlyClearContent) {
        if (lFile.isDirectory()) {
            File[] files = lFile.listFiles();
            for (int i = 0; i < files.length; i++) {
                clearDirectory(files[i], onlyClearContent);
            }
            if (!onlyClearContent) {
                lFile.delete();
            }
        } else {
            if (lFile.exists()) lFile.delete();
        }
    }

    private synchronized boolean putTask(BRTask task) {
        return tasks.addTask(task.getTag(), task);
    }

    /**
     * Must run while holding the monitor: wait releases it so enqueue can add a task and call
     * notifyAll.
     */
    private synchronized BRTask takeTask() {
        BRTask task = tasks.pollTask();
        if (task == null) {
            try {
                // An interrupt ends the wait, and the handler sets the flag again so the
                // doInBackground loop sees it and exits.
                wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return task;
    }

    private synchronized boolean isEmpty() {
        return !(tasks.size() > 0);
    }

    /**
     * Add tasks
     */
    public synchronized void enqueue(BRTask task) {
        // A task whose tag is already queued is dropped silently, and no notify happens.
        if (tasks.hasTask(task.getTag())) {
            return;
        }
        putTask(task);
        // The queue holds at least the new task here, so the sleeping worker in takeTask is woken.
        if (!isEmpty()) {
            notifyAll();
        }
    }
}
