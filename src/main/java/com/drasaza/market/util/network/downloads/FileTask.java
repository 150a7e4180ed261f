/*
 * Holds the state of one file download: a tag used as the queue key, a file name, the file kind,
 * progress and status. The kind picks the directory under the shared storage path, and setProgress
 * drives the status so the two stay in step.
 */
package com.drasaza.market.util.network.downloads;

import android.content.Context;

import com.drasaza.market.util.app.StorageUtils;
import com.drasaza.market.util.file.FileUtils;

import java.io.File;
import java.io.Serializable;

public class FileTask implements Serializable {
    private static final long serialVersionUID = 1L;

    protected String mTag;
    protected String mFileName;
    private boolean mNeedToken = true;
    private ShowType mShowType = ShowType.NONE;
    private FileTaskStatus mFileTaskStatus = FileTaskStatus.NONE;
    private FileType mFileType = FileType.IMAGE;
    private int mProgress;

    public FileTask() {
    }

    /**
     * The tag must be non-null; the file name is its hash in decimal, e.g. a hash of -17 gives
     * "-17".
     */
    public FileTask(final String tag) {
        this.mTag = tag;
        mFileName = tag.hashCode() + "";
    }

    public boolean isNeedToken() {
        return mNeedToken;
    }

    public void setNeedToken(boolean mNeedToken) {
        this.mNeedToken = mNeedToken;
    }

    public ShowType getShowType() {
        return mShowType;
    }

    public void setShowType(ShowType mShowType) {
        this.mShowType = mShowType;
    }

    public FileTaskStatus getFileTaskStatus() {
        return mFileTaskStatus;
    }

    public void setFileTaskStatus(FileTaskStatus mFileTaskStatus) {
        this.mFileTaskStatus = mFileTaskStatus;
    }

    public FileType getFileType() {
        return mFileType;
    }

    public void setFileType(FileType mFileType) {
        this.mFileType = mFileType;
    }

    public int getProgress() {
        return mProgress;
    }

    /**
     * Values of 100 or more are clamped to 100 and mark the task SUCCESS, e.g. 130 is stored as
     * 100. Anything lower, negatives included, marks it DOWNLOADING.
     */
    public void setProgress(int progress) {
        if(progress >= 100){
            mFileTaskStatus = FileTaskStatus.SUCCESS;
            progress = 100;
        }else{
            mFileTaskStatus = FileTaskStatus.DOWNLOADING;
        }
        this.mProgress = progress;
    }

    public String getTag() {
        return mTag;
    }

    public void setTag(String mTag) {
        this.mTag = mTag;
    }

    public String getFilePath(Context context) {
        // the result is unused and any failure is ignored
        try {
            File f = context.getExternalFilesDir(null);
            f.getPath();
        }catch(Exception e){

        }
        // FileUtils.createFile runs on every path handed out, so asking for a path has a side
        // effect on storage.
        String path = StorageUtils.getStoragePath(context)+getFileDir() + mFileName;
        FileUtils.createFile(path);
        return path;
    }

    protected String getFileDir(){
        String rs = "/Android/data/com.drasaza.market/";
        // AUDIO shares the images directory with IMAGE; only APP files go to apps.
        switch(mFileType){
            case IMAGE:
                rs = "/Android/data/com.drasaza.market/images/";
                break;
            case AUDIO:
                rs = "/Android/data/com.drasaza.market/images/";
                break;
            case APP:
                rs = "/Android/data/com.drasaza.market/apps/";
                break;
        }

        return rs;
    }

    public enum ShowType {
        NONE, TEXT, BAR
    }

    public enum FileTaskStatus{
        NONE, WAITING, DOWNLOADING, SUCCESS, FAIL
    }

    public enum FileType{
        IMAGE, AUDIO, APP
    }
}
