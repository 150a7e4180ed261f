/*
 * Describes one image request on top of FileTask: where to get it (RAM cache only, a file, or the
 * internet), what shape to produce, and the numbers that shaping uses. Two tasks are equal when
 * their tags match.
 */
package com.drasaza.market.util.network.downloads.image;

import android.content.Context;

import com.drasaza.market.util.network.downloads.FileTask;

import java.io.Serializable;

public class ImageTask extends FileTask implements Serializable{
    private static final long serialVersionUID = 1L;

    /**
     * Property specified if this task to get image from ram, file or internet
     */
    private GetType mGetType = GetType.INTERNET;

    /**
     * Property determined whether the image to process is normal, round or of fixed width
     */
    private ImageType mImageType = ImageType.NORMAL;

    /**
     * Used when making the round copy of the image
     */
    private float mAngle = 0.04f;

    /**
     * If it need to reload
     */
    private boolean mReload = false;

    private float mThumbnailWidth = 150f;
    private float mThumbnailHeight = 150f;

    /**
     * The fixed width.
     */
    private int mFixWidth;

    private boolean mRotate;

    private boolean mLocal = false;

    public ImageTask() {

    }

    public ImageTask(String tag) {
        super(tag);
    }

    public GetType getGetType() {
        return mGetType;
    }

    public void setGetType(GetType mGetType) {
        this.mGetType = mGetType;
    }

    public boolean isRotate() {
        return mRotate;
    }

    public void setRotate(boolean rotate) {
        this.mRotate = rotate;
    }

    public int getFixWidth() {
        return mFixWidth;
    }

    public void setFixWidth(int fixWidth) {
        this.mFixWidth = fixWidth;
    }

    public ImageType getImageType() {
        return mImageType;
    }

    public void setImageType(ImageType imageType) {
        this.mImageType = imageType;
    }

    public boolean isReload() {
        return mReload;
    }

    public void setReload(boolean reload) {
        this.mReload = reload;
    }

    public float getThumbnailWidth() {
        return mThumbnailWidth;
    }

    public void setThumbnailWidth(float thumbnailWidth) {
        this.mThumbnailWidth = thumbnailWidth;
    }

    public float getThumbnailHeight() {
        return mThumbnailHeight;
    }

    public void setThumbnailHeight(float thumbnailHeight) {
        this.mThumbnailHeight = thumbnailHeight;
    }

    public float getAngle() {
        return mAngle;
    }

    public void setAngle(float angle) {
        this.mAngle = angle;
    }

    @Override
    public String getFilePath(Context context) {
        String path = null;
        // A local task treats its tag as the file path and creates nothing. Otherwise the FileTask
        // path is built and its file created, in the images directory for the default IMAGE type.
        if(mLocal){
            path = mTag;
        }else{
            path = super.getFilePath(context);
        }
        return path;
    }

    @Override
    public boolean equals(Object o) {
        // Only the tag is compared, and the other task's tag must be non-null; image type, source
        // and size settings play no part.
        if(o != null && o instanceof ImageTask){
            return ((ImageTask)o).getTag().equals(mTag);
        }else {
            return false;
        }
    }

    public static enum ImageType{
        NORMAL,
        ROUND,
        FIXWIDTH
    }

    public static enum GetType{
        RAM,
        FILE,
        INTERNET
    }

    /**
     * Copies the task's settings into a new task.
     */
    public ImageTask copy(){
        // Settings are copied through setters one by one, so a field added to the class must also
        // be added here to be copied.
        ImageTask it = new ImageTask();
        it.setTag(getTag());
        it.setAngle(getAngle());
        it.setFileTaskStatus(getFileTaskStatus());
        it.setFileType(getFileType());
        it.setGetType(getGetType());
        // setProgress rewrites the status copied just above: progress below 100 leaves the copy
        // DOWNLOADING and 100 leaves it SUCCESS, whatever the source's status was.
        it.setProgress(getProgress());
        it.setReload(isReload());
        it.setThumbnailHeight(getThumbnailHeight());
        it.setThumbnailWidth(getThumbnailWidth());
        it.setImageType(getImageType());
        it.setNeedToken(isNeedToken());
        it.setShowType(getShowType());
        it.setFixWidth(getFixWidth());
        it.setRotate(isRotate());
        return it;
    }

}
