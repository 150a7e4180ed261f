/*
 * Keeps the button label and the click handling in step: both read the same download record and
 * installed version code. handleDownload moves a record between statuses, hands the task to the
 * network download manager and then saves the new status. A record takes precedence over the
 * installed version, so an app that has one is labelled and handled by its status first.
 */
package com.drasaza.market.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.drasaza.market.common.DownloadManager;
import com.drasaza.market.data.database.DownloadDao;
import com.drasaza.market.data.entity.AppEntity;
import com.drasaza.market.data.entity.DownloadEntity;
import com.drasaza.market.service.MessageService;
import com.drasaza.market.util.text.StringUtils;

/**
 * Label and click action of an app's download button, both worked out from the app's download
 * record and the version installed on the device. The label always names the next action:
 * downloading (status 0) shows "暂停", paused (status 1) shows "继续", finished (status 2) shows
 * "安装", or "安装中" while its data pack is being unzipped.
 */
public class AppButtonText {

    public static String getButtonText(Context context, AppEntity app) {
        DownloadEntity download = DownloadManager.getDownloadByAppId(context, app.getAppId());
        // A record at -1 (not started, or cleared after an install) labels like no record.
        if (download != null && download.getStatus() != -1) {
            if (download.getStatus() == 0) {
                return "暂停";
            }
            if (download.getStatus() == 1) {
                return "继续";
            }
            // Checked before the installed version, so a data pack still unpacking shows 安装中 even
            // once the apk is installed.
            if (!StringUtils.isEmpty(download.getFileData()) && download.getZipStatus() != 1 && !download.isCancelZip()) {
                return "安装中";
            }
            // Uses the record's package and version, and only equality counts: installed 15
            // against a record of 16 shows 安装.
            if (getInstalledVersionCode(context, download.getPackageName()) == download.getVersionCode()) {
                return "打开";
            }
            return "安装";
        }
        // -1 means not installed; e.g. installed 12 against 15 gives 更新, and 15 or 16 gives 打开.
        int installed = getInstalledVersionCode(context, app.getPackageName());
        if (installed == -1) {
            return "下载";
        }
        if (installed < app.getVersionCode()) {
            return "更新";
        }
        return "打开";
    }

    /**
     * Runs the action the label names: an existing record goes to handleDownload, an app installed
     * at this version or newer is launched, and anything else starts a new download.
     */
    public static void handleClick(Context context, AppEntity app) {
        DownloadEntity download = DownloadManager.getDownloadByAppId(context, app.getAppId());
        int installed = getInstalledVersionCode(context, app.getPackageName());
        // Any record goes to handleDownload, even one at -1 that the label treats as absent.
        if (download != null) {
            handleDownload(context, download);
        } else if (installed != -1 && installed >= app.getVersionCode()) {
            launch(context, app.getPackageName());
        } else {
            startDownload(context, app);
        }
    }

    /**
     * Downloading pauses, paused or not started resumes, finished installs. A record at -1 whose
     * version is already installed launches the app instead; so does a finished one.
     */
    public static void handleDownload(Context context, DownloadEntity download) {
        int installed = getInstalledVersionCode(context, download.getPackageName());
        if (download.getStatus() == 0) {
            // The status is changed first, so the dispatched task and the saved row both carry 1.
            download.setStatus(1);
            com.drasaza.market.util.network.downloads.DownloadManager.dispatchTask(context, download);
            DownloadDao.updateStatus(context, download);
        } else if (download.getStatus() == 2) {
            // Nothing to do while the data pack is still being unzipped.
            if (!StringUtils.isEmpty(download.getFileData()) && download.getZipStatus() != 1 && !download.isCancelZip()) {
                return;
            }
            // Any other installed version, older or newer, opens the installer.
            if (installed == download.getVersionCode()) {
                launch(context, download.getPackageName());
            } else {
                MessageService.startInstall(context, download);
            }
        } else if (download.getStatus() == -1 && installed != -1 && installed >= download.getVersionCode()) {
            launch(context, download.getPackageName());
        } else {
            // Reached for paused records, -1 records whose version is not installed, and any other
            // status: all restart as 0.
            download.setStatus(0);
            com.drasaza.market.util.network.downloads.DownloadManager.enqueueTask(context, download);
            DownloadDao.updateStatus(context, download);
        }
    }

    /**
     * Adds a download record for the app and queues its task. An app that already has a record is
     * left as it is.
     */
    public static void startDownload(Context context, AppEntity app) {
        DownloadManager.addDownload(context, app);
    }

    /**
     * Not found gives -1, which the callers test for before comparing versions with >= or <.
     */
    private static int getInstalledVersionCode(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    private static void launch(Context context, String packageName) {
        // An installed package with no launcher entry gives a null intent, and the click then does
        // nothing.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            context.startActivity(intent);
        }
    }
}
