/*
 * Downloads an app's APK and, when it has one, its data pack through HttpManager, keeping progress
 * and status in the task's DownloadEntity. addTask registers the URL in the static sTasks map,
 * checks free space, and then either starts the task or queues it in pendingTasks. startTask
 * launches the data file and then the APK via downloadFile. The progress callbacks decide when
 * both transfers are done and call onDownloadFinished, which stores status 2, broadcasts, may
 * request the daily-download mission and may hand the entity on for install. Cancellation and
 * transfer failure both go through cancelDownload, and they and onDownloadFinished all end in
 * taskEnded, which starts the next queued task once nothing is running.
 */
package com.drasaza.market.util.thread;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.drasaza.market.R;
import com.drasaza.market.common.AppSettings;
import com.drasaza.market.common.DownloadFormatter;
import com.drasaza.market.data.database.DownloadDao;
import com.drasaza.market.data.entity.DownloadEntity;
import com.drasaza.market.data.entity.MissionEntity;
import com.drasaza.market.http.request.DailyDownTaskRequest;
import com.drasaza.market.http.response.DailyDownResponse;
import com.drasaza.market.net.FormParam;
import com.drasaza.market.net.HttpManager;
import com.drasaza.market.net.UiProgressCallback;
import com.drasaza.market.util.tools.NetworkUtils;
import com.drasaza.market.util.broadcast.ActionReceiver;
import com.drasaza.market.util.broadcast.DownloadStarter;
import com.drasaza.market.util.file.FileUtils;
import com.drasaza.market.util.network.downloads.BRTask;
import com.drasaza.market.util.network.http.RequestManager;
import com.drasaza.market.util.queue.TaskQueue;
import com.drasaza.market.util.text.StringUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description: 下载管理类
 */
public class DownloadManager {
    
    /**
     * Shared by every instance. Keys are download URLs, either an APK tag or a data URL, mapped to
     * their task. A key present here means the download is still wanted, and startNext drops
     * queued tasks whose keys are gone.
     */
    private static Map<String, BRTask> sTasks = new HashMap<String, BRTask>(); 
    private Context context;
    /**
     * Tasks waiting while multiTasks is off, keyed by their APK URL; startNext takes them out one
     * at a time.
     */
    private TaskQueue<String, BRTask> pendingTasks = new TaskQueue<String, BRTask>();
    
    /** The apps whose downloads are running. */
    private List<BRTask> tasks = new ArrayList<BRTask>();

    /** Off: one app's download (its APK and its data pack) runs at a time, the others wait in pendingTasks. */
    private boolean multiTasks = true;
    
    /**
     * Keeps the first task registered for a URL; empty targets, null tasks and duplicates are
     * ignored.
     */
    private synchronized void putTask(String target, BRTask task) { 
        if (!StringUtils.isEmpty(target) && null != task) {
            if (!sTasks.containsKey(target)) {
                sTasks.put(target, task); 
            }
        }
    }
    
    /**
     * Static like sTasks, so it can be called without an instance; an empty or unknown target
     * changes nothing.
     */
    public static synchronized void removeTask(String target) {
        if (!StringUtils.isEmpty(target)) {
            if (sTasks.containsKey(target)) {
                sTasks.remove(target);
            }
        }
    }
    
    public DownloadManager(Context context) {
        // Holds the application context rather than the caller's context, so the manager does not
        // keep a shorter-lived context alive.
        this.context = context.getApplicationContext(); 
    }

    /**
     * Switched on, the waiting downloads all start.
     */
    public void setMultiTasks(boolean multiTasks) {
        this.multiTasks = multiTasks;
        // Each startNext call starts at most one queued task, so the loop repeats until the queue
        // is empty. Turning the flag off starts nothing and only affects later addTask calls.
        while (multiTasks && !pendingTasks.isEmpty()) {
            startNext();
        }
    }
    
    public void addTask(String sign, final BRTask task) {
        if (null != task && !StringUtils.isEmpty(sign)) {
            // A sign already in sTasks means that download is running or queued, so a repeat call
            // does nothing.
            if (!sTasks.containsKey(sign)) { 
                
                putTask(sign, task);
                // Clears the error marker left by an earlier failed attempt; onFailureUi sets it
                // to 1.
                task.getInfo().setExceptionType(0);
                
                // 所需的空间
                long reqSpace = task.getInfo().getSize() * 1024L - FileUtils.fileLength(task.getFilePath(context)) - FileUtils.fileLength(task.getDataFilePath(context));  
                // With a data pack, only internal space counts. Without one, the check fails only
                // when both internal space and getFreeSpace are short.
                if (!StringUtils.isEmpty(task.getDataFilePath(context))) {
                    long internalSpace = NetworkUtils.getInternalSpace(context);  
                    if (internalSpace < reqSpace) {
                        // 空间不足，无法下载。 
                        int sdsPath = AppSettings.getSdsPath(context);
                        Intent intent = new Intent(ActionReceiver.actionFor(context, 6));
                        if (sdsPath > 0) {
                            intent.putExtra("extra_object", context.getString(R.string.sd_download_prompt_sd));
                        } else {
                            intent.putExtra("extra_object", context.getString(R.string.sd_download_prompt));
                        } 
                        context.sendBroadcast(intent);
                        removeTask(sign);
                        return;
                    } 
                } else {
                    long internalSpace = NetworkUtils.getInternalSpace(context); 
                    long externalSpace = NetworkUtils.getFreeSpace(context);
                    if (internalSpace < reqSpace && externalSpace < reqSpace) {
                        int sdsPath = AppSettings.getSdsPath(context);
                        Intent intent = new Intent(ActionReceiver.actionFor(context, 6));
                        if (sdsPath > 0) {
                            intent.putExtra("extra_object", context.getString(R.string.sd_download_prompt_sd));
                        } else {
                            intent.putExtra("extra_object", context.getString(R.string.sd_download_prompt));
                        } 
                        context.sendBroadcast(intent);
                        removeTask(sign);
                        return;
                    } 
                }
                
                // A task is queued only when multiTasks is off and another download is running; a
                // task already in the running list is started again instead.
                if (!multiTasks && !tasks.isEmpty() && !tasks.contains(task)) {
                    pendingTasks.addTask(task.getTag(), task);
                    return;
                }
                startTask(task);
            }
        }
    }

    /**
     * Adds the task to the running list once, then starts its transfers. downloadFile itself
     * refuses to start when the entity status is not 0.
     */
    private void startTask(BRTask task) {
        if (!tasks.contains(task)) {
            tasks.add(task);
        }
        // The data file is started before the main file. Both report into the same entity,
        // and the one that completes last calls onDownloadFinished.
        if (!StringUtils.isEmpty(task.getDataUrl())) {
            downloadFile(task.getDataUrl(), context, task.getDataFilePath(context), true, task);
        }  
        
        if (!StringUtils.isEmpty(task.getTag())) {
            downloadFile(task.getTag(), context, task.getFilePath(context), false, task);
        }
    }

    /**
     * Starts the next waiting download that was not cancelled meanwhile.
     */
    private void startNext() {
        // Entries cancelled while queued are polled and discarded; at most one task is started per
        // call.
        while (!pendingTasks.isEmpty()) {
            BRTask next = pendingTasks.pollTask();
            if (sTasks.containsKey(next.getTag()) || sTasks.containsKey(next.getDataUrl())) {
                startTask(next);
                return;
            }
        }
    }

    /**
     * One app's download ended (finished or cancelled): with several downloads off the next one starts.
     */
    private void taskEnded(BRTask task) {
        // Matches on tag and data URL rather than identity, because cancelDownload passes a fresh
        // BRTask built from the entity. Breaking right after remove stops the for-each before it
        // moves on over the changed list.
        for (BRTask running : tasks) {
            if (TextUtils.equals(task.getTag(), running.getTag()) && TextUtils.equals(task.getDataUrl(), running.getDataUrl())) {
                tasks.remove(running);
                break;
            }
        }
        // A queued task starts only when nothing is running. While multiTasks is on, addTask
        // queues nothing, so this finds an empty queue.
        if (tasks.isEmpty()) {
            startNext();
        }
    }
    
    /**
     * 取消下载
     */
    public boolean cancelDownload(Context context, DownloadEntity entity) {
        
        // A new BRTask wrapping the entity supplies the two URLs. Both transfers are cancelled and
        // unregistered, and taskEnded lets the next queued download start. The method returns true
        // in every case.
        BRTask task = new BRTask(entity);  
         
        if (!StringUtils.isEmpty(task.getDataUrl())) {
            HttpManager.getInstance(context).cancel(task.getDataUrl());
            removeTask(task.getDataUrl());
        }
        if (!StringUtils.isEmpty(task.getTag())) {
            HttpManager.getInstance(context).cancel(task.getTag());
            removeTask(task.getTag());
        } 
        taskEnded(task);
        
        return true;
    }
    
    private boolean downloadFile(final String target, final Context context, final String path, final boolean isData, final BRTask task) {
        // Only an entity with status 0 starts a transfer; onFailureUi sets 1 and
        // onDownloadFinished sets 2.
        if (task.getInfo().getStatus() != 0) {
            return false;
        }
        
        // Resumes from what is already on disk. For example, a 5000-byte partial file sends RANGE:
        // bytes=5000- and gives UiProgressCallback 5000 as its start. With 0 bytes on disk the
        // range entry is null.
        long start = FileUtils.fileLength(path);
        FormParam rangeParam = start > 0 ? new FormParam("RANGE", "bytes=" + start + "-") : null;  
        FormParam[] otherParams = new FormParam[] { rangeParam, new FormParam("User-Agent", "netdisk;5.2.7;PC;PC-Windows;6.2.9200;WindowsBaiduYunGuanJia") };
        HttpManager.getInstance(context).download(target, path, otherParams, new UiProgressCallback(start) { 
                    @Override
                    public void onProgressWithSpeedUi(long bytesReaded, long sumLength, float progress, float speed) {
                        // Each file writes its own size field, but both share one speed field. A
                        // transfer counts as done only when progress has reached 1 and the byte
                        // count equals the total. It is then dropped from HttpManager, and
                        // onDownloadFinished runs only if the other file is no longer downloading.
                        if (isData) {
                            task.getInfo().setDataDownloadSize(bytesReaded);
                            task.getInfo().setmCurrentSpeed(speed);
                            if (progress >= 1f && bytesReaded == sumLength) {
                                HttpManager.getInstance(context).remove(target);  
                                if (!HttpManager.getInstance(context).isDownloading(task.getTag())) {
                                    onDownloadFinished(context, task);
                                }
                            }
                        } else {
                            task.getInfo().setApkDownloadSize(bytesReaded);
                            task.getInfo().setmCurrentSpeed(speed);
                            if (progress >= 1f && bytesReaded == sumLength) {
                                HttpManager.getInstance(context).remove(target);
                                if (!HttpManager.getInstance(context).isDownloading(task.getDataUrl())) {
                                    onDownloadFinished(context, task);
                                }
                            }
                        }
                    } 

                    @Override
                    public void onFailureUi() {
                        // A failed transfer shows as paused with the network error, ready for a retry.
                        task.getInfo().setStatus(1);
                        task.getInfo().setExceptionType(1);
                        task.getInfo().setmCurrentSpeed(0);
                        // Stores the paused state before cancelDownload, which cancels both files,
                        // unregisters them and lets the next queued task start.
                        DownloadDao.updateStatus(context, task.getInfo());
                        cancelDownload(context, task.getInfo());
                    }
                });
        
        return true;
    }
    
    private void onDownloadFinished(Context context, BRTask task) {
        // Status 2 is stored before the tag is unregistered and the running list is updated;
        // removeTask here is given the tag only.
        task.getInfo().setDownloading(false);
        task.getInfo().setStatus(2);
        task.getInfo().setmCurrentSpeed(0);
        DownloadDao.updateStatus(context, task.getInfo());   
        removeTask(task.getTag());  
        taskEnded(task);

        Intent intent = new Intent(ActionReceiver.actionFor(context, 6));
        intent.putExtra("extra_object", context.getString(R.string.download_success, task.getInfo().getTitle()));
        context.sendBroadcast(intent);

        // When a user id is stored, the daily-download mission request is sent in two cases: no
        // time is stored, or the stored time falls on an earlier calendar day. A stored time from
        // earlier today sends nothing.
        if (!StringUtils.isEmpty(AppSettings.getUserId(context))) { 
            String task_time = AppSettings.getDailyDownload(context);
            if (StringUtils.isEmpty(task_time)) { 
                RequestManager.execute(context, new DailyDownTaskRequest(MissionEntity.class, AppSettings.getUserId(context), DownloadFormatter.getVersionCode(context)), new DailyDownResponse());
            } else { 
                // The stored value must match yyyy-MM-dd HH:mm. A value that fails to parse is
                // only logged, and no request is sent.
                DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                try {
                    Date datePre = format.parse(task_time);  
                    Date datePost = new Date(System.currentTimeMillis()); 

                    Calendar calendarPre = Calendar.getInstance();
                    Calendar calendarPost = Calendar.getInstance(); 
                    calendarPre.setTime(datePre);
                    calendarPost.setTime(datePost); 
                    int year1 = calendarPre.get(Calendar.YEAR);
                    int month1 = calendarPre.get(Calendar.MONTH);
                    int day1 = calendarPre.get(Calendar.DAY_OF_MONTH);
                    int year2 = calendarPost.get(Calendar.YEAR);
                    int month2 = calendarPost.get(Calendar.MONTH);
                    int day2 = calendarPost.get(Calendar.DAY_OF_MONTH);
                    // Compares year, month and day in the default time zone, so a stored 23:50 and
                    // a current 00:05 on the next day count as different days.
                    if (year1 != year2 || month1 != month2 || day1 != day2) { 
                        RequestManager.execute(context, new DailyDownTaskRequest(MissionEntity.class, AppSettings.getUserId(context), DownloadFormatter.getVersionCode(context)), new DailyDownResponse());                        
                    }
                } catch (ParseException e) { 
                    e.printStackTrace();
                }  
            }
        }
        
        // When isAutoInstallRemind is true, a task with a data pack goes to DownloadStarter with
        // its entity, followed by an action-4 broadcast. A task with only an APK is announced by
        // an action-5 broadcast carrying the entity.
        if (AppSettings.isAutoInstallRemind(context)) {
            if (!StringUtils.isEmpty(task.getDataUrl())) {
                DownloadStarter.download(context, task.getInfo());  
                intent = new Intent(ActionReceiver.actionFor(context, 4));
                context.sendBroadcast(intent);
            } else {
                intent = new Intent(ActionReceiver.actionFor(context, 5));
                intent.putExtra("extra_object", task.getInfo());
                context.sendBroadcast(intent);
            }
        }
    }
    
}
