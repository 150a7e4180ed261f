/*
 * Tracks one download task on top of AppEntity and defines the order of the download queue. Plain
 * accessors hold the task status, the install and exception state, separate APK and data byte
 * counts, zip progress, earlier sizes and the current speed; this class neither checks nor links
 * them. compareTo ranks tasks in four steps. A stalled task (speed 0, status 0) goes first. Next,
 * a task not installed goes before an installed one. Then a smaller status value goes first, and
 * at equal status a larger timestamp goes first. Only getDownloadSize and addZipSize compute
 * anything from the stored values.
 */
package com.drasaza.market.data.entity;

import java.io.Serializable;

public class DownloadEntity extends AppEntity implements Serializable,
		Comparable<DownloadEntity> {

	private static final long serialVersionUID = 1L;

	/**
	 * 任务状态
	 */
	public static final int STATUS_STARTDOWNLOAD = -1;
	/**
	 * The order of these values matters because compareTo puts smaller status values first. After
	 * the stall and install checks, a starting task (-1) comes before a downloading one (0), then
	 * a paused one (1), then a finished one (2).
	 */
	public static final int STATUS_DOWNLOADING = 0;
	public static final int STATUS_PAUSE = 1;
	public static final int STATUS_SUCCESS = 2;

	private int mInstallStatus;// 安装完成状态
	public static final int ZIP_STATUS_ZIPING = 0;
	public static final int ZIP_STATUS_SUCCESS = 1;

	// 排序后的下载队列：按任务状态排，相同状态时间晚的排前面
	@Override
	public int compareTo(DownloadEntity entity) {
		/*
		 * 没有下载速度且状态为正在下载的项排前，对方已安装而自己未安装时排前
		 */
		boolean thisStalled = this.getmCurrentSpeed() == 0 && this.getStatus() == 0;
		boolean otherStalled = entity.getmCurrentSpeed() == 0 && entity.getStatus() == 0;
		// The stall test runs before anything else, so a stalled task leads even a task with a
		// smaller status. With this task at speed 0 and status 0 and the other at speed 1.5, the
		// result is -1.
		if (thisStalled != otherStalled)
			return thisStalled ? -1 : 1;

		if (!this.isInstalled() && entity.isInstalled())
			return -1;

		/*
		 * 已安装排后，其余按任务状态值从小到大
		 */
		if (this.isInstalled() && !entity.isInstalled())
			return 1;
		else if (this.getStatus() - entity.getStatus() > 0)
			return 1;
		else if (this.getStatus() - entity.getStatus() < 0)
			return -1;
		else {
			// 时间戳大在前
			if (this.getTimestamp() - entity.getTimestamp() > 0)
				return -1;
			else if (this.getTimestamp() - entity.getTimestamp() < 0)
				return 1;
		}

		// Reached only when stall state, install flag, status and timestamp all match, so such
		// tasks compare as equal.
		return 0;
	}

	public int getInstallStatus() {
		return mInstallStatus;
	}

	public void setInstallStatus(int mInstallStatus) {
		this.mInstallStatus = mInstallStatus;
	}

	private boolean mDownloading;

	// 错误类型
	private int mExceptionType;
	private boolean mInstalled;
	private long mTimestamp;

	private boolean mCancelZip;

	public int getExceptionType() {
		return mExceptionType;
	}

	public void setExceptionType(int mExceptionType) {
		this.mExceptionType = mExceptionType;
	}

	public boolean isDownloading() {
		return mDownloading;
	}

	public void setDownloading(boolean mDownloading) {
		this.mDownloading = mDownloading;
	}

	public boolean isInstalled() {
		return mInstalled;
	}

	public void setInstalled(boolean mInstalled) {
		this.mInstalled = mInstalled;
	}

	public long getTimestamp() {
		return mTimestamp;
	}

	public void setTimestamp(long mTimestamp) {
		this.mTimestamp = mTimestamp;
	}

	public boolean isCancelZip() {
		return mCancelZip;
	}

	public void setCancelZip(boolean mCancelZip) {
		this.mCancelZip = mCancelZip;
	}

	private int mStatus;
	private long mDataDownloadSize;
	private long mApkDownloadSize;

	public int getStatus() {
		return mStatus;
	}

	public void setStatus(int mStatus) {
		this.mStatus = mStatus;
	}

	public long getDataDownloadSize() {
		return mDataDownloadSize;
	}

	public void setDataDownloadSize(long mDataDownloadSize) {
		this.mDataDownloadSize = mDataDownloadSize;
	}

	public long getApkDownloadSize() {
		return mApkDownloadSize;
	}

	public void setApkDownloadSize(long mApkDownloadSize) {
		this.mApkDownloadSize = mApkDownloadSize;
	}

	/**
	 * Total bytes across both parts: 300 APK bytes plus 700 data bytes gives 1000.
	 */
	public long getDownloadSize() {
		return this.mApkDownloadSize + this.mDataDownloadSize;
	}

	private boolean mZipException;
	private int mZipStatus;
	private long mZipSize;

	public boolean isZipException() {
		return mZipException;
	}

	public void setZipException(boolean mZipException) {
		this.mZipException = mZipException;
	}

	public int getZipStatus() {
		return mZipStatus;
	}

	public void setZipStatus(int mZipStatus) {
		this.mZipStatus = mZipStatus;
	}

	public long getZipSize() {
		return mZipSize;
	}
	
	/**
	 * Adds to the running zip size, whereas setZipSize replaces it: starting from 500,
	 * addZipSize(200) leaves 700.
	 */
	public void addZipSize(long mZipSize) {
		this.mZipSize += mZipSize;
	}

	public void setZipSize(long mZipSize) {
		this.mZipSize = mZipSize;
	}
	
	private long mDownloadBeforeSize;
	private long mZipBeforeSize;

	public long getDownloadBeforeSize() {
		return mDownloadBeforeSize;
	}
	
	public void setDownloadBeforeSize(long mDownloadBeforeSize) {
		this.mDownloadBeforeSize = mDownloadBeforeSize;
	}

	public long getZipBeforeSize() {
		return mZipBeforeSize;
	}
	
	public void setZipBeforeSize(long mZipBeforeSize) {
		this.mZipBeforeSize = mZipBeforeSize;
	}
	
	private float mCurrentSpeed;
	
	/**
	 * A speed of 0 together with status 0 puts this task ahead in compareTo of any task that is
	 * not in that state.
	 */
	public float getmCurrentSpeed() {
		return mCurrentSpeed;
	}
	
	public void setmCurrentSpeed(float mCurrentSpeed) {
		this.mCurrentSpeed = mCurrentSpeed;
	}
}
