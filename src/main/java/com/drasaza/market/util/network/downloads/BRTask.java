/*
 * Wraps a DownloadEntity as an app-type file task for the download queue. It names both the
 * package file and a separate data file from string hashes. Both files sit under the shared
 * storage path and are created when their path is asked for.
 */
package com.drasaza.market.util.network.downloads;

import android.content.Context;

import com.drasaza.market.data.entity.DownloadEntity;
import com.drasaza.market.util.app.StorageUtils;
import com.drasaza.market.util.file.FileUtils;
import com.drasaza.market.util.text.StringUtils;

import java.io.Serializable;

public class BRTask extends FileTask implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The Download content
     */
    private DownloadEntity mDownloadEntity;

    /**
     * The url For Download content
     */
    private String mDataUrl = "";

    /**
     * File name derived from the data url's hash
     */
    private String mDataFileName = "";

    /**
     * getFileData() must be non-null, since its hash is taken on every path. The package name uses
     * the file link's hash when there is a link, else the data url's, e.g. a hash of 42 gives
     * "42.apk".
     */
    public BRTask(DownloadEntity task) {
        mDownloadEntity = task;
        mTag = task.getFileLink();
        if(StringUtils.isEmpty(task.getFileLink())){
            mFileName = task.getFileData().hashCode() + ".apk";
        }else{
            mFileName = task.getFileLink().hashCode() + ".apk";
        }

        mDataUrl = task.getFileData();
        mDataFileName = "" + task.getFileData().hashCode();
        setFileType(FileType.APP);
    }

    public String getDataUrl() {
        return mDataUrl;
    }

    public DownloadEntity getInfo() {
        return mDownloadEntity;
    }

    public String getDataFilePath(Context context) {
        String path = StorageUtils.getStoragePath(context) + "/Android/data/com.drasaza.market/datas/" + mDataFileName;
        FileUtils.createFile(path);
        return path;
    }
}
